/*
 * List adapter that shows contacts in order and tracks which of them are selected, each with the
 * phone number chosen for it. Each row is a DialogLetThemKnowChooserListItem that renders a
 * contact together with its selected flag. Callers add and remove selections by contact id and
 * read the resulting map to send.
 */
package mobi.mellaria.hmp.views.dialogs.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.HashMap;
import java.util.List;

import mobi.mellaria.hmp.model.contact.Contact;
import mobi.mellaria.hmp.utils.Logs;
import mobi.mellaria.hmp.views.dialogs.DialogLetThemKnowChooserListItem;

public class DialogLetThemKnowChooserAdapter extends BaseAdapter
{
    private static final String TAG = "[DialogLetThemKnowChooserAdapter]";

    // #region overriden methods

    /**
     * Constructor
     * 
     * @param context
     *            context
     * @param contacts
     *            contacts
     */
    public DialogLetThemKnowChooserAdapter(final Context context, final List<Contact> contacts)
    {
        this.context = context;
        this.contacts = contacts;

        // selected contacts, keyed by contact id
        letThemKnowToSend = new HashMap<String, String>();
    }

    public int getCount()
    {
        return contacts.size();
    }

    public Object getItem(int position)
    {
        return contacts.get(position);
    }

    public long getItemId(int position)
    {
        // Ids are simply positions, so the same contact gets a different id if the list order
        // changes.
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent)
    {
        DialogLetThemKnowChooserListItem view = null;

        Contact contact = contacts.get(position);

        // Recycled rows are cast back without a check, so the list must only hand back views this
        // adapter created.
        view = (convertView == null) ? new DialogLetThemKnowChooserListItem(context) : (DialogLetThemKnowChooserListItem) convertView;

        if (contact != null)
        {
            view.showContact(contact, isContactSelected(contact.id));
        }

        return view;
    }

    // #endregion

    // #region class methods

    public void addContactToSelection(final String contactId, final String phoneNumber)
    {
        Logs.debug(TAG, "[addContactToSelection] contactId: " + contactId + ", phoneNumber: " + phoneNumber);

        // Adding an id that is already selected replaces its phone number, so each contact keeps
        // exactly one number.
        letThemKnowToSend.put(contactId, phoneNumber);
    }

    public void removeContactFromSelection(final String contactId)
    {
        Logs.debug(TAG, "[removeContactFromSelection] contactId: " + contactId);

        // Removing an id that is not selected does nothing.
        letThemKnowToSend.remove(contactId);
    }

    public boolean isContactSelected(final String contactId)
    {
        return letThemKnowToSend.containsKey(contactId);
    }

    public HashMap getContactsMapToSend()
    {
        Logs.debug(TAG, "[getContactsMapToSend]");
        // Returns the adapter's own map, not a copy, so changes the caller makes alter the
        // selection shown on the rows.
        return letThemKnowToSend;
    }

    // #endregion

    // #region fields

    private Context context;
    private List<Contact> contacts = null;
    /**
     * Key is the contact id and value is the phone number to send to; a contact counts as selected
     * while its id is a key.
     */
    private HashMap<String, String> letThemKnowToSend = null;

    // #endregion
}
