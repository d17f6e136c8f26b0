/*
 * Presents a list of Contact objects as ContactListItem rows for an Android list view.
 * setContactsList keeps the list by reference, and getCount, getItem and getView read it on every
 * call. getView reuses a recycled row when the list view hands one in and refills it through
 * showContact.
 */
package mobi.mellaria.hmp.views.contacts.adapters;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.HashMap;
import java.util.List;

import mobi.mellaria.hmp.model.contact.Contact;
import mobi.mellaria.hmp.utils.Logs;
import mobi.mellaria.hmp.views.contacts.ContactListItem;

import org.androidannotations.annotations.EBean;

@EBean
public class ContactsListAdapter extends BaseAdapter {
    private static final String TAG = "[ContactsListAdapter]";
    private Context context = null;
    private List<Contact> contacts = null;
    private HashMap<String, BitmapDrawable> contactPhotoMap = null;

    /**
     * Constructor
     */
    public ContactsListAdapter(Context ctxt) {
        context = ctxt;
        contactPhotoMap = new HashMap<>();
    }

    public void setContactsList(List<Contact> _contacts) {
        contacts = _contacts;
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
        // The position serves as the id, so position 0 has id 0.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ContactListItem view;
        // With no list set, a warning is logged and null is returned; in that state getCount
        // reports 0 rows.
        if (contacts == null) {
            Logs.warn(TAG, "[getView] no contacts list yet.");
            view = null;
        } else {
            final Contact contact = contacts.get(position);
            if (convertView == null) {
                view = new ContactListItem(context);
            } else {
                // The cast relies on recycled rows coming from this adapter, which creates only
                // ContactListItem rows.
                view = (ContactListItem) convertView;
            }
            view.showContact(contact);
        }
        return view;
    }
}
