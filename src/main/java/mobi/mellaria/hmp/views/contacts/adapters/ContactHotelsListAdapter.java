/*
 * Feeds a list of Contact objects to an Android list view, one ContactHotelListItem row per
 * contact. setContactList stores the list, and getCount, getItem and getView read it on each call.
 * getView reuses a recycled row when the list view passes one in and fills it through showContact.
 */
package mobi.mellaria.hmp.views.contacts.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

import mobi.mellaria.hmp.model.contact.Contact;
import mobi.mellaria.hmp.utils.Logs;
import mobi.mellaria.hmp.views.contacts.ContactHotelListItem;

import org.androidannotations.annotations.EBean;

@EBean
public class ContactHotelsListAdapter extends BaseAdapter {
    private static final String TAG = "[ContactHotelsListAdapter]";
    /**
     * Kept from construction and used only when getView has to create a new row.
     */
    private Context context = null;
    private List<Contact> contacts = null;

    /**
     * Constructor
     */
    public ContactHotelsListAdapter(Context ctxt) {
        context = ctxt;
    }

    /**
     * Set contact list
     * @param ctsList
     */
    public void setContactList(List<Contact> ctsList) {
        // Stores the reference only; no change notification is sent from here.
        contacts = ctsList;
    }

    @Override
    public int getCount() {
        // no contacts list yet: nothing to show
        if (contacts == null) {
            return 0;
        }
        return contacts.size();
    }

    @Override
    public Object getItem(int position) {
        return contacts.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position is used as the id, so the row at position 3 has id 3.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ContactHotelListItem view = null;
        if (contacts == null) {
            Logs.warn(TAG, "[getView] no contacts list yet.");
        } else {
            final Contact contact = contacts.get(position);
            // Any exception while casting a recycled row or filling it is logged, not thrown. The
            // method then returns the row if it was obtained, or null if the cast failed.
            try {
                if (convertView == null) {
                    view = new ContactHotelListItem(context);
                } else {
                    view = (ContactHotelListItem) convertView;
                }
                view.showContact(contact);
            } catch (Exception ex) {
                Logs.error(TAG, "[getView] Exception: "+ex.getMessage());
            }
        }
        return view;
    }
}
