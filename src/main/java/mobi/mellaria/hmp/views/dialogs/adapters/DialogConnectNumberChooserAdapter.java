/*
 * An adapter that feeds a contact's phones to the number-chooser list, showing one
 * DialogConnectNumberChooserListItem per phone. The list is held by reference, so any change to it
 * needs notifyDataSetChanged before the list will show it.
 */
package mobi.mellaria.hmp.views.dialogs.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

import mobi.mellaria.hmp.model.contact.ContactPhone;
import mobi.mellaria.hmp.views.dialogs.DialogConnectNumberChooserListItem;

/**
 * Lists a contact's phones. Rows are built with new, since the row inflates itself.
 */
public class DialogConnectNumberChooserAdapter extends BaseAdapter
{
    private static final String TAG = "[DialogConnectNumberChooserAdapter]";

    private Context context;
    private List<ContactPhone> phones = null;

    public DialogConnectNumberChooserAdapter(final Context context, final List<ContactPhone> phones)
    {
        this.context = context;
        // phones must be non-null, because getCount calls size on it without a check.
        this.phones = phones;
    }

    public int getCount()
    {
        return phones.size();
    }

    /**
     * The ContactPhone itself; the dialogs cast it back.
     */
    public Object getItem(int position)
    {
        return phones.get(position);
    }

    public long getItemId(int position)
    {
        // The position doubles as the id, so ids stay stable only while the list is unchanged.
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent)
    {
        // A recycled convertView is cast back to the row type. This holds because the adapter
        // keeps BaseAdapter's single view type, so the list only hands back rows made here.
        DialogConnectNumberChooserListItem view = (convertView == null) ? new DialogConnectNumberChooserListItem(context) : (DialogConnectNumberChooserListItem) convertView;
        view.showContactPhone(phones.get(position));
        return view;
    }
}
