/*
 * Conversation summaries are loaded on a background AsyncTask on bind and on every SMS event, and
 * each load swaps a fresh ThreadsAdapter into the list. For each thread from
 * SmsRepository.getThreads, the loader takes the contact's display name, falling back to the phone
 * number. It counts unread messages only for threads tied to a contact. A tap on a row and the
 * new-message button both open MessagingActivity_ through a ReplaceActivityEvent. The extras
 * choose either the contact chooser or the conversation to show.
 */
package mobi.mellaria.hmp.views.messages;

import android.content.Intent;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

import mobi.mellaria.hmp.R;
import mobi.mellaria.hmp.injects.base.BaseFragment;
import mobi.mellaria.hmp.model.contact.Contact;
import mobi.mellaria.hmp.model.contact.repositories.ContactRepository;
import mobi.mellaria.hmp.model.sms.Sms;
import mobi.mellaria.hmp.model.sms.repositories.SmsRepository;
import mobi.mellaria.hmp.sync.messages.events.SmsClearEvent;
import mobi.mellaria.hmp.sync.messages.events.SmsDeletedEvent;
import mobi.mellaria.hmp.sync.messages.events.SmsReceivedEvent;
import mobi.mellaria.hmp.sync.messages.events.SmsSentEvent;
import mobi.mellaria.hmp.utils.Analytics;
import mobi.mellaria.hmp.utils.Logs;
import mobi.mellaria.hmp.utils.StringUtils;
import mobi.mellaria.hmp.views.MessagingActivity;
import mobi.mellaria.hmp.views.MessagingActivity_;
import mobi.mellaria.hmp.views.events.ReplaceActivityEvent;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ItemClick;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

/**
 * The messages panel of the main screen: one row per conversation, its latest message first, and
 * the entry to a new message.
 */
@EFragment(R.layout.frg_messages)
public class MessagesFragment extends BaseFragment {

    private static final String TAG = "[MessagesFragment]";

    @ViewById(R.id.messages_lstThreads)
    protected ListView lstThreads;

    @ViewById(R.id.messages_pgbLoader)
    protected ProgressBar pgbLoader;

    @Inject
    protected SmsRepository smsRepository;

    @Inject
    protected ContactRepository contactRepository;

    /**
     * Null until the first load completes. It is set in the same UI step as setAdapter, so an item
     * click always finds the matching adapter.
     */
    private ThreadsAdapter lstThreadsAdapter;

    @AfterViews
    public void bind() {
        Logs.debug(TAG, "[bind]");

        // The first load starts as soon as the views are bound.
        displayThreads();
    }

    @Override
    public void onResume() {
        super.onResume();
        Analytics.view(getActivity().getApplicationContext(), Analytics.VIEW_MESSAGES);
    }

    @Click(R.id.messages_btnNew)
    public void btnNew() {
        Intent intent = new Intent(context, MessagingActivity_.class);
        // The extra is the string "true" rather than a boolean, so the reader must compare it as
        // text.
        intent.putExtra(MessagingActivity.EXTRA_CONTACT_CHOOSER_VIEW, "true");
        EventBus.getDefault().post(new ReplaceActivityEvent(intent));
    }

    /**
     * A conversation with a known contact opens by contact id, any other by its phone number.
     */
    @ItemClick(R.id.messages_lstThreads)
    public void openThread(int position) {
        // position indexes the adapter's conversations, and getItem returns a Conversation, hence
        // the cast.
        Sms sms = ((Conversation) lstThreadsAdapter.getItem(position)).sms;
        Logs.debug(TAG, "[openThread] " + sms.id);

        Intent intent = new Intent(context, MessagingActivity_.class);
        // A thread with a null or empty contactId, for example one with a number that has no
        // contact, opens by phone number instead.
        if (!StringUtils.isNullOrEmpty(sms.contactId)) {
            intent.putExtra(MessagingActivity.EXTRA_CONTACT_ID, sms.contactId);
        } else {
            intent.putExtra(MessagingActivity.EXTRA_PHONE_NUMBER, sms.phoneNumber);
        }
        EventBus.getDefault().post(new ReplaceActivityEvent(intent));
    }

    public void onEvent(SmsReceivedEvent event) {
        Logs.debug(TAG, "[SmsReceivedEvent]");
        // Each SMS event triggers a full reload rather than updating a single row; each event
        // handler below does the same.
        displayThreads();
    }

    public void onEvent(SmsSentEvent event) {
        Logs.debug(TAG, "[SmsSentEvent]");
        displayThreads();
    }

    public void onEvent(SmsDeletedEvent event) {
        Logs.debug(TAG, "[SmsDeletedEvent]");
        displayThreads();
    }

    public void onEvent(SmsClearEvent event) {
        Logs.debug(TAG, "[SmsClearEvent]");
        displayThreads();
    }

    public void displayThreads() {
        // A new task is needed each time, because an AsyncTask instance can be executed only once.
        new ThreadsLoader().execute();
    }

    @UiThread
    public void threadsLoaderUIPreExecute() {
        // The spinner shows while the list keeps its previous adapter.
        pgbLoader.setVisibility(View.VISIBLE);
    }

    @UiThread
    public void threadsLoaderUIPostExecute(ThreadsAdapter adapter) {
        pgbLoader.setVisibility(View.GONE);
        // The field is updated before setAdapter so that openThread and the list always agree on
        // the data.
        lstThreadsAdapter = adapter;
        lstThreads.setAdapter(adapter);
    }

    /**
     * The data behind one row: the thread's sms, the name shown for it and its unread count, which
     * stays 0 for threads that have no contactId.
     */
    private static class Conversation {
        Sms sms;
        String name;
        int unread;
    }

    private class ThreadsLoader extends AsyncTask<Void, Void, ThreadsAdapter> {

        @Override
        protected void onPreExecute() {
            threadsLoaderUIPreExecute();
        }

        @Override
        protected ThreadsAdapter doInBackground(Void... params) {
            List<Conversation> conversations = new ArrayList<>();
            for (Sms sms : smsRepository.getThreads()) {
                Conversation conversation = new Conversation();
                conversation.sms = sms;
                // The phone number is the default name and is replaced only when the contact still
                // exists.
                conversation.name = sms.phoneNumber;
                if (!StringUtils.isNullOrEmpty(sms.contactId)) {
                    Contact contact = contactRepository.get(sms.contactId);
                    if (contact != null) {
                        conversation.name = contact.getDisplayName();
                    }
                    // Unread messages are counted only for threads with a contactId, so
                    // number-only threads keep 0 and their badge stays hidden.
                    conversation.unread = smsRepository.getUnreadCountForContact(sms.contactId);
                }
                conversations.add(conversation);
            }
            Logs.debug(TAG, "[ThreadsLoader] conversations: " + conversations.size());
            // The adapter is built on the background thread but attached to the list on the UI
            // thread, in onPostExecute.
            return new ThreadsAdapter(conversations);
        }

        @Override
        protected void onPostExecute(ThreadsAdapter adapter) {
            threadsLoaderUIPostExecute(adapter);
        }
    }

    /**
     * A non-static inner class, so it inflates rows with the fragment's context.
     */
    class ThreadsAdapter extends BaseAdapter {
        private final List<Conversation> conversations;

        ThreadsAdapter(List<Conversation> conversations) {
            this.conversations = conversations;
        }

        @Override
        public int getCount() {
            return conversations.size();
        }

        @Override
        public Object getItem(int position) {
            return conversations.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled rows are reused as they are. New rows are inflated with attachToRoot set to
            // false, because the ListView adds the row itself.
            View view = convertView != null ? convertView : LayoutInflater.from(context).inflate(R.layout.itm_messages_conversation, parent, false);
            Conversation conversation = conversations.get(position);
            ((TextView) view.findViewById(R.id.itmConversation_txtName)).setText(conversation.name);
            ((TextView) view.findViewById(R.id.itmConversation_txtText)).setText(conversation.sms.text);
            ((TextView) view.findViewById(R.id.itmConversation_txtDate)).setText(conversation.sms.getFormattedDate());
            TextView txtUnread = view.findViewById(R.id.itmConversation_txtUnread);
            // The text is set on every call, so a recycled row never keeps another conversation's
            // count; a count of 0 hides the badge.
            txtUnread.setText(String.valueOf(conversation.unread));
            txtUnread.setVisibility(conversation.unread > 0 ? View.VISIBLE : View.GONE);
            return view;
        }
    }
}
