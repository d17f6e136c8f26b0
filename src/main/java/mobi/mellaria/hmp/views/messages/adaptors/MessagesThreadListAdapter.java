/*
 * Shows an SMS thread as one list row per message. Each row is built fresh with
 * MessageThreadListItem_.build and is given its Sms and the contact's native id. The list is kept
 * in a field rather than handed to ArrayAdapter's super, so getCount and getMessages both read
 * that field.
 */
package mobi.mellaria.hmp.views.messages.adaptors;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import java.util.List;

import mobi.mellaria.hmp.R;
import mobi.mellaria.hmp.model.sms.Sms;
import mobi.mellaria.hmp.views.messages.MessageThreadListItem;
import mobi.mellaria.hmp.views.messages.MessageThreadListItem_;

public class MessagesThreadListAdapter extends ArrayAdapter<Sms> {

    private List<Sms> messages=null;
    private Context context;
    private String contactNativeId = "";


    public MessagesThreadListAdapter(Context context, List<Sms> smsList, String contactNativeId) {
        super(context, R.layout.itm_lst_messages_thread);
        this.context = context;
        this.messages = smsList;
        this.contactNativeId = contactNativeId;
    }

    @Override
    public int getCount() {
        return messages.size();
    }

    public List<Sms> getMessages() {
        return messages;
    }

    @Override
    public View getView(final int pos, View convertView, ViewGroup parent) {
        Sms sms = messages.get(pos);
        // A new row view is built on every call, and convertView is never reused.
        MessageThreadListItem itm = MessageThreadListItem_.build(context);
        itm.setSms(sms);
        itm.setNativeId(contactNativeId);
        return itm;
    }

}
