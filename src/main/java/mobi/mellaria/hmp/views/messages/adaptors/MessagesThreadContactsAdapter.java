/*
 * Backs a list of contacts that a case-insensitive substring match on each contact's full name can
 * narrow. The constructor stores one list as both the shown list and the backup, and the filter
 * always searches the backup, so narrowing never shrinks the source being searched. getFilter
 * lazily makes a single filter. That filter calls the listener's start hook inside
 * performFiltering and its end hook after publishResults has swapped the shown list and notified
 * observers.
 */
package mobi.mellaria.hmp.views.messages.adaptors;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import mobi.mellaria.hmp.model.contact.Contact;
import mobi.mellaria.hmp.utils.Logs;

public class MessagesThreadContactsAdapter extends BaseAdapter implements Filterable {

    /**
     * Callbacks around one filter run: onFilterStart fires from performFiltering, on the Filter's
     * worker thread, and onFilterEnd fires from publishResults once results are handled.
     */
    public interface FilterListener {

        void onFilterStart();

        void onFilterEnd();
    }

    private Context context;
    private List<Contact> contacts;
    /**
     * Every filter pass searches this list. It starts as the same object as contacts and is never
     * reassigned, so an empty query brings the full list back.
     */
    private List<Contact> contactsBackup;
    private ConnectContactAdapterFilter adapterFilter;
    private FilterListener filterListener;

    public MessagesThreadContactsAdapter(final Context context, List<Contact> contacts, final FilterListener filterListener) {
        this.context = context;
        this.contacts = contacts;
        this.contactsBackup = contacts;
        this.filterListener = filterListener;
    }

    @Override
    public int getCount() {
        // Counts the list currently shown, which after filtering is the matching subset.
        return contacts.size();
    }

    @Override
    public View getView(final int pos, final View convertView, final ViewGroup viewGroup) {
        final Contact contact = contacts.get(pos);
        return null;
    }

    @Override
    public long getItemId(int pos) {
        // The id is just the position, so the id of a contact changes whenever filtering changes
        // the shown list.
        return pos;
    }

    @Override
    public Object getItem(int pos) {
        return contacts.get(pos);
    }

    @Override
    public Filter getFilter() {
        // Created on the first request and reused, so every caller shares one Filter.
        if (adapterFilter == null) {
            adapterFilter = new ConnectContactAdapterFilter();
        }
        return adapterFilter;
    }

    private class ConnectContactAdapterFilter extends Filter {

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults results = new FilterResults();
            filterListener.onFilterStart();
            // A null or empty query publishes the whole backup. Otherwise both sides are
            // lowercased in the default locale, so "an" matches "Anna" and "Dan".
            if (constraint != null && constraint.length() != 0) {
                Logs.debug("Constraint");
                String term = constraint.toString().toLowerCase(Locale.getDefault());
                ArrayList<Contact> filteredList = new ArrayList<>();
                for (final Contact contact : contactsBackup) {
                    if (contact.fullName.toLowerCase(Locale.getDefault()).contains(term)) {
                        filteredList.add(contact);
                    }
                }
                results.values = filteredList;
                results.count = filteredList.size();
            } else {
                Logs.debug("No constraint");
                results.values = contactsBackup;
                results.count = contactsBackup.size();
            }
            return results;
        }

        @SuppressWarnings("unchecked")
        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // With zero matches, contacts keeps its previous content and only
            // notifyDataSetInvalidated is sent.
            if (results.count == 0) {
                Logs.debug("Nothing to publish");
                notifyDataSetInvalidated();
            } else {
                Logs.debug(results.count+ " results published");
                // Swaps in the matches, or the backup for an empty query, as the shown list.
                contacts = (List<Contact>) results.values;
                notifyDataSetChanged();
            }

            // Runs on both branches, after observers have been notified.
            filterListener.onFilterEnd();
        }
    }
}
