/*
 * Shows one message thread for a contact or a bare phone number, sends new messages through the
 * web service, and keeps the list current as message events arrive. bind picks the thread source
 * from the fragment arguments: a contact first, then a phone number, and otherwise it loads every
 * contact into a picker adapter. displayMessages starts a background loader that resolves the
 * contact, reads the thread and builds a list adapter; the UI-thread step then attaches that
 * adapter and marks unread messages as read. The received, sent and deleted handlers reload only
 * when the event matches the shown contact id or phone number, while a clear event resets the
 * arguments and always reloads. The contact and adapter fields are shared between the background
 * loaders and the UI-thread callbacks.
 */
package mobi.mellaria.hmp.views.messages;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Base64;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.mixpanel.android.mpmetrics.MixpanelAPI;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.inject.Inject;

import mobi.mellaria.hmp.R;
import mobi.mellaria.hmp.injects.base.BaseFragment;
import mobi.mellaria.hmp.model.contact.Contact;
import mobi.mellaria.hmp.model.contact.repositories.ContactRepository;
import mobi.mellaria.hmp.model.sms.Sms;
import mobi.mellaria.hmp.model.sms.SmsSync;
import mobi.mellaria.hmp.model.sms.repositories.SmsRepository;
import mobi.mellaria.hmp.model.sms.repositories.SmsSyncRepository;
import mobi.mellaria.hmp.sync.SyncUtils;
import mobi.mellaria.hmp.sync.messages.events.SmsClearEvent;
import mobi.mellaria.hmp.sync.messages.events.SmsDeletedEvent;
import mobi.mellaria.hmp.sync.messages.events.SmsReceivedEvent;
import mobi.mellaria.hmp.sync.messages.events.SmsSentEvent;
import mobi.mellaria.hmp.sync.utils.ContactSyncUtils;
import mobi.mellaria.hmp.utils.Analytics;
import mobi.mellaria.hmp.utils.Dialogs;
import mobi.mellaria.hmp.utils.ExceptionsHandler;
import mobi.mellaria.hmp.utils.Internet;
import mobi.mellaria.hmp.utils.KeyboardUtils;
import mobi.mellaria.hmp.utils.Logs;
import mobi.mellaria.hmp.utils.MixpanelUtils;
import mobi.mellaria.hmp.utils.PhoneUtils;
import mobi.mellaria.hmp.utils.PhotoUtils;
import mobi.mellaria.hmp.utils.SharedPrefs;
import mobi.mellaria.hmp.utils.SmsUtils;
import mobi.mellaria.hmp.utils.StringUtils;
import mobi.mellaria.hmp.utils.Toasts;
import mobi.mellaria.hmp.views.MainActivity_;
import mobi.mellaria.hmp.views.events.ReplaceActivityEvent;
import mobi.mellaria.hmp.views.messages.adaptors.MessagesThreadContactsAdapter;
import mobi.mellaria.hmp.views.messages.adaptors.MessagesThreadListAdapter;
import mobi.mellaria.hmp.ws.ClientFailure;
import mobi.mellaria.hmp.ws.CommonCallback;
import mobi.mellaria.hmp.ws.sms.SmsClient;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.joda.time.DateTime;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

@SuppressWarnings({"deprecation", "ResourceType"})
@EFragment(R.layout.frg_message_thread)
public class MessageThreadFragment extends BaseFragment implements MessagesThreadContactsAdapter.FilterListener {

    private static final String TAG = "[MessageThreadFragment]";

    @ViewById(R.id.messageThread_txtContactName)
    protected TextView txtContactName;
    @ViewById(R.id.messagesThread_lstMessagesThread)
    protected ListView lstMessagesThread;
    // Built on the background thread in MessagesLoader.doInBackground and read on the UI thread
    // afterwards, so it stays null until the first load has run.
    private MessagesThreadListAdapter lstMessagesThreadAdapter;
    @ViewById(R.id.messagesThread_edtText)
    protected EditText edtText;
    // MessagesLoader can replace this when the phone number resolves to a stored contact, and
    // SmsClearEvent sets it back to null.
    @FragmentArg("contact")
    protected Contact contact;
    @FragmentArg("phoneNumber")
    protected String phoneNumber;
    @FragmentArg("extraText")
    protected String extraText;
    // Row that shows the outgoing message while it is being sent; msgLoaderUIPreExecute hides it
    // again on every reload.
    @ViewById(R.id.messagesThread_mtiMessageSent)
    protected MessageThreadListItem_ mtiMessageSent;
    @ViewById(R.id.messageThread_pgbLoader)
    protected ProgressBar pgbLoader;
    // Built only when neither a contact nor a phone number was passed; filtering progress comes
    // back through onFilterStart and onFilterEnd.
    private MessagesThreadContactsAdapter atcTitleAdapter;
    @Inject
    protected SmsRepository smsRepository;
    @Inject
    protected SmsSyncRepository smsSyncRepository;
    @Inject
    protected SmsClient smsClient;
    @Inject
    protected ContactRepository contactRepository;
    @ViewById(R.id.messageThread_imgContactPhoto)
    protected ImageView imgContactPhoto;
    @ViewById(R.id.messageThread_imgMyPhoto)
    protected ImageView imgMyPhoto;


    @Override
    public void onResume() {
        super.onResume();
        // Records a screen view on every resume, not just the first display.
        Analytics.view(getActivity().getApplicationContext(), "Messages - Thread");
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Clears every item the host added, so this screen shows no options menu.
        menu.clear();
    }

    @AfterViews
    public void bind() {
        Logs.debug(TAG, "[bind]");

        // A contact takes priority over phoneNumber. When both are absent, the contact picker
        // loads instead and the name header is hidden.
        if (contact != null) {
            Logs.debug(TAG, "contact: " + contact.fullName);
            txtContactName.setText(contact.fullName);
            // Contacts with a mellariaUserId get a different hint, which matches the rule in
            // sendMessage that only those contacts can receive a message.
            if (!StringUtils.isNullOrEmpty(contact.mellariaUserId))
                edtText.setHint(getString(R.string.messages_thread_write_ppl2ppl));
            displayMessages();
            txtContactName.setVisibility(View.VISIBLE);
        } else if (!StringUtils.isNullOrEmpty(phoneNumber)) {
            Logs.debug(TAG, "phoneNumber: " + phoneNumber);
            txtContactName.setText(phoneNumber);
            displayMessages();
            txtContactName.setVisibility(View.VISIBLE);
        } else {
            new MessagesThreadContactsLoader().execute(this);
            txtContactName.setVisibility(View.GONE);
        }

        // The user's own photo is stored as a Base64 string in shared preferences under
        // "photo_me"; if it is missing or empty, the default view is kept.
        String mePicture = SharedPrefs.getString(context, "photo_me");
        if (!StringUtils.isNullOrEmpty(mePicture)) {

            float scale = context.getResources().getDisplayMetrics().density;
            // Converts 32 dp to pixels. For example, density 2.0 gives 64 px and density 1.5 gives
            // 48 px.
            int imgDiameter = (Math.round(32 * scale));

            byte[] b = Base64.decode(mePicture, Base64.DEFAULT);
            Bitmap photo = BitmapFactory.decodeByteArray(b, 0, b.length);
            Bitmap scaledPhoto = PhotoUtils.resizeCentered(photo);
            Logs.debug(TAG, "[updateTop5Layout][trimPhotoToCircle] For Me Picture");
            Bitmap trimmedPhoto = PhotoUtils.trimPhotoToCircle(context, scaledPhoto, imgDiameter, imgDiameter, 0);
            // use the bitmap
            BitmapDrawable bdPhoto = new BitmapDrawable(getResources(), trimmedPhoto);
            // setBackground exists only from API 16, so older devices use setBackgroundDrawable,
            // which is why the class suppresses deprecation warnings.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN)
                imgMyPhoto.setBackgroundDrawable(bdPhoto);
            else
                imgMyPhoto.setBackground(bdPhoto);

            // The circle drawable is set as the image, so it is drawn over the photo set as
            // background.
            imgMyPhoto.setImageResource(R.drawable.bg_top5_circle);

        }

        if (contact != null) {
            Bitmap photo = null;
            // The photo is looked up only when the contact has a native id; otherwise the contact
            // image is left as it is.
            if (!StringUtils.isNullOrEmpty(contact.nativeId)) {
                photo = PhotoUtils.retrieveContactPhoto(context, contact.nativeId);
            }
            if (photo != null) {

                float scale = context.getResources().getDisplayMetrics().density;
                int imgDiameter = (Math.round(32 * scale));
                Bitmap trimmedPhoto = PhotoUtils.trimPhotoToCircle(context, photo, imgDiameter, imgDiameter, 0);
                // A null result is only logged, and the drawable is still built from it.
                if (trimmedPhoto == null)
                    Logs.warn(TAG, "[bind] trimPhotoToCircle returned null Bitmap");
                else
                    Logs.debug(TAG, "[bind] trimPhotoToCircle returned bitmap. width: " + trimmedPhoto.getWidth() + ", height: " + trimmedPhoto.getHeight());

                BitmapDrawable bdPhoto = new BitmapDrawable(getResources(), trimmedPhoto);
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN)
                    imgContactPhoto.setBackgroundDrawable(bdPhoto);
                else
                    imgContactPhoto.setBackground(bdPhoto);

                imgContactPhoto.setImageResource(R.drawable.bg_top5_circle);
                imgContactPhoto.invalidate();

            }
        }
        pgbLoader.setVisibility(View.GONE);

        if (!StringUtils.isNullOrEmpty(extraText)) {
            edtText.setText(extraText);
        }

        // Keeps the keyboard closed when the thread first appears, even if extraText filled the
        // compose field.
        KeyboardUtils.forceHide(getActivity());
    }

    @Click(R.id.messagesThread_btnBack)
    public void buttonBack() {
        // Returns by posting a ReplaceActivityEvent rather than finishing. The extra is the string
        // "true", so the receiver must read it as a string.
        Intent intent = new Intent(context, MainActivity_.class);
        intent.putExtra("extra_show_messages", "true");
        EventBus.getDefault().post(new ReplaceActivityEvent(intent));
    }

    @Click(R.id.messagesThread_btnSend)
    public void sendMessage() {
        String text = edtText.getText().toString();
        if (StringUtils.isNullOrEmpty(text)) {
            Dialogs.notify(getActivity(), getString(R.string.messages_thread_cant_send_title), getString(R.string.messages_thread_cant_send_empty_message));
            return;
        }

        Sms sms = new Sms();
        // Uses the contact's first phone. The number stays null when there is no contact, and it
        // is null when the contact's phone list is empty.
        if (contact != null && contact.phones != null)
            sms.phoneNumber = contact.phones.isEmpty() == false ? contact.phones.get(0).phoneNumber : null;
        sms.contactId = contact != null ? contact.id : null;
        sms.text = text;
        sms.type = Sms.Type.OUTGOING;
        // Epoch milliseconds at the moment of sending. The status is already SENT before any
        // request is made.
        sms.created = new DateTime().getMillis();
        sms.status = Sms.Status.SENT;

        // Only contacts with a mellariaUserId can be sent to. Everyone else gets a toast and
        // nothing is queued or shown.
        if (contact != null && !StringUtils.isNullOrEmpty(contact.mellariaUserId)) {
            sendViaWS(sms);
            KeyboardUtils.hide(getActivity());

            // Mixpanel gets the event only for users who are not excluded. If building the JSON
            // fails, the error is handled and the event is still tracked with whatever fields were
            // added.
            if (!MixpanelUtils.ignoreUserForMixpanel(context)) {

                MixpanelAPI mixpanel = MixpanelAPI.getInstance(context, getString(R.string.mixpanel_token));
                final JSONObject message = new JSONObject();

                try {
                    message.put("DateTime", new Date());
                    message.put("Message Type", "mellaria");
                } catch (JSONException e) {
                    ExceptionsHandler.handle(e);
                }

                mixpanel.track("[Android] Message Sent", message);

            }

        } else {
            Toasts.show(context, "Can't send the message, sorry! We can't find this contact in your network.");
        }
    }

    // Offline, only a dialog appears, no pending item is shown and the text stays. Online, the
    // pending item is shown and the text cleared before the request starts. A success triggers an
    // SMS sync so the stored message gets refreshed. A failure is reported as a toast.
    public void sendViaWS(final Sms sms) {
        if (!Internet.isAvailable(context)) {
            Dialogs.notify(context,
                    getString(R.string.dialog_internet_not_available_title),
                    getString(R.string.dialog_internet_not_available_message));
        } else {
            // The request uses the sms object, not the edit text, so clearing the field before
            // sending does not change what is sent.
            waitForMessage(sms);
            edtText.setText("");
            smsClient.send(sms, new CommonCallback<>(context, new Callback<Response>() {
                @Override
                public void success(Response s, Response response) {
                    Logs.debug("message sent via WS !");
                    SyncUtils.syncSmsNow(context);
                }

                @Override
                public void failure(RetrofitError retrofitError) {
                    // Turns the Retrofit error into a ClientFailure and shows it as a toast tied
                    // to the current activity.
                    ClientFailure error = ClientFailure.retrofit(context, retrofitError);
                    ClientFailure.ToastsBuilder.clientFailure(getActivity(), error).build();
                }
            }));
        }
    }

    // Follows the same pending-row flow as the web path but hands the message to the device
    // through SmsUtils. It has no connectivity check, and the text is cleared after the handoff.
    public void sendViaDevice(Sms sms) {
        waitForMessage(sms);
        SmsUtils.sendSmsViaDevice(context, sms);
        edtText.setText("");
    }

    // The row shows the message in the sending state until the next displayMessages call hides it.
    public void waitForMessage(Sms sms) {
        Logs.debug(TAG, "[waitForMessage]");
        mtiMessageSent.setSms(sms);
        mtiMessageSent.setSending(true);
        mtiMessageSent.setVisibility(View.VISIBLE);
    }

    // Matching rule: when a contact is shown and the message carries a contactId, the ids are
    // compared; otherwise the message number is compared with the phoneNumber argument using
    // PhoneUtils.equals. That argument may be null when the screen was opened with a contact.
    public void onEvent(SmsReceivedEvent event) {
        Logs.debug(TAG, "onSmsReceived" + event.getSms().toString());
        if (event.getSms() != null) {
            if (contact != null && event.getSms().contactId != null) {
                if (event.getSms().contactId.equals(contact.id)) {
                    displayMessages();
                }
            } else if (PhoneUtils.equals(event.getSms().phoneNumber, phoneNumber)) {
                displayMessages();
            }
        }
    }

    // Uses the same matching as a received message, but every non-null sent message starts an SMS
    // sync, even one that belongs to another thread.
    public void onEvent(SmsSentEvent event) {
        Logs.debug(TAG, "onSmsSent" + event.getSms().toString());
        if (event.getSms() != null) {
            if (contact != null && event.getSms().contactId != null) {
                if (event.getSms().contactId.equals(contact.id)) {
                    displayMessages();
                }
            } else if (PhoneUtils.equals(event.getSms().phoneNumber, phoneNumber)) {
                displayMessages();
            }

            SyncUtils.syncSmsNow(context);

        }
    }

    public void onEvent(SmsDeletedEvent event) {
        Logs.debug(TAG, "onSmsDeleted" + event.getSmsId());
        // The event key is compared with the contact id first and then with the phone number.
        if (event.getSmsId() != null && event.getContactIdOrPhoneNumber() != null) {
            if (contact != null && event.getContactIdOrPhoneNumber().equals(contact.id)) {
                displayMessages();
            } else if (PhoneUtils.equals(event.getContactIdOrPhoneNumber(), phoneNumber)) {
                displayMessages();
            }
        }
    }

    // Clears all three arguments, then reloads. With no contact and an empty number, the loader
    // tries to resolve "" to a contact and otherwise loads the thread for the empty number.
    public void onEvent(SmsClearEvent event) {
        Logs.debug(TAG, "[onSmsClearEvent]");
        phoneNumber = "";
        contact = null;
        extraText = "";
        displayMessages();
    }

    // ----------------------------------------------------------------------------
    // ----------------------------------------------------------------------------
    // Asynchronous methods
    // ----------------------------------------------------------------------------
    // ----------------------------------------------------------------------------

    // Messages Loader
    public void displayMessages() {
        // The string argument is ignored by the loader. Each call starts a new task, so events
        // that arrive close together each run a full reload.
        new MessagesLoader().execute("");
    }

    // Shows the spinner, loads the thread off the UI thread, then attaches the adapter and marks
    // unread messages as read once the task has finished.
    private class MessagesLoader extends AsyncTask<String, Void, String> {
        @Override
        protected void onPreExecute() {
            msgLoaderUIPreExecute();
        }

        protected String doInBackground(String... strings) {

            String title;
            List<Sms> smsList;
            // Resolution order: the given contact, then a stored contact found from the phone
            // number, then the raw number. The title follows the same choice, so the header shows
            // either the full name or the number.
            if (contact != null) {
                title = contact.fullName;
                smsList = smsRepository.getThreadByContactId(contact.id);
            } else {
                String contactId = ContactSyncUtils.getContactIdFromNumber(context, contactRepository, smsRepository, phoneNumber);
                if (!StringUtils.isNullOrEmpty(contactId)) {
                    // Storing the resolved contact in the field means later reloads and events use
                    // the contact-id path instead of the number.
                    contact = contactRepository.get(contactId);
                    title = contact.fullName;
                    smsList = smsRepository.getThreadByContactId(contact.id);
                } else {
                    title = phoneNumber;
                    smsList = smsRepository.getThreadByPhoneNumber(phoneNumber);
                }
            }
            // build adapter
            String contactNativeId = "";
            if (contact != null)
                contactNativeId = contact.nativeId;
            // The native id stays empty when no contact was found, so the adapter gets "" rather
            // than null.
            lstMessagesThreadAdapter = new MessagesThreadListAdapter(context, smsList, contactNativeId);

            return title;
        }

        @Override
        protected void onPostExecute(String currentContactName) {

            // The adapter is attached first; the read marking below reads messages back from that
            // same adapter.
            msgLoaderUIPostExecute(currentContactName);

            // SET all current Unread to Read
            List<String> readNativeIds = new ArrayList<>();
            // For each unread message, re-reads the stored copy by id, sets it as read, saves it
            // and queues an SmsSync update. This runs on the UI thread, and native ids are
            // collected only for messages that have one.
            for (Sms sms2 : lstMessagesThreadAdapter.getMessages()) {
                if (sms2.isRead == false) {
                    Sms tempSms = smsRepository.get(sms2.id);
                    tempSms.isRead = true;
                    smsRepository.update(tempSms);

                    // queue the change for sync
                    smsSyncRepository.insert(SmsSync.update(tempSms));
                    if (!StringUtils.isNullOrEmpty(tempSms.nativeId)) {
                        readNativeIds.add(tempSms.nativeId);
                    }
                }
            }
        }

        @Override
        protected void onProgressUpdate(Void... values) {
        }
    }

    private class MessagesThreadContactsLoader extends AsyncTask<MessagesThreadContactsAdapter.FilterListener, Void, String> {
        /**
         * listener[0] is the fragment passed by bind, so filter callbacks come back to
         * onFilterStart and onFilterEnd.
         */
        protected String doInBackground(MessagesThreadContactsAdapter.FilterListener... listener) {
            // Loads every stored contact into the picker adapter in one call.
            atcTitleAdapter = new MessagesThreadContactsAdapter(context, contactRepository.getAll(), listener[0]);
            return "Executed";
        }

        @Override
        protected void onPostExecute(String result) {
            pgbLoader.setVisibility(View.GONE);
        }

        @Override
        protected void onPreExecute() {
            pgbLoader.setVisibility(View.VISIBLE);
        }

        @Override
        protected void onProgressUpdate(Void... values) {
        }
    }

    // Hides the list and the pending row while a reload runs, so a message shown by waitForMessage
    // disappears here.
    @UiThread
    public void msgLoaderUIPreExecute() {
        pgbLoader.setVisibility(View.VISIBLE);
        lstMessagesThread.setVisibility(View.GONE);
        mtiMessageSent.setVisibility(View.GONE);
    }

    @UiThread
    public void msgLoaderUIPostExecute(String currentContactName) {
        txtContactName.setText(currentContactName);
        pgbLoader.setVisibility(View.GONE);
        lstMessagesThread.setVisibility(View.VISIBLE);
        lstMessagesThread.setAdapter(lstMessagesThreadAdapter);
    }

    @Override
    @UiThread
    public void onFilterStart() {
        pgbLoader.setVisibility(View.VISIBLE);
    }

    @Override
    @UiThread
    public void onFilterEnd() {
        pgbLoader.setVisibility(View.GONE);
    }

}
