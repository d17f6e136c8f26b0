/*
 * Covers the messages panel, a message thread, the recipient chooser and sending, all under
 * Robolectric against AppRule's test server. The setup makes BOB and a second address members and
 * adds three contacts, the third of which is not a member. It gives that contact one read sent SMS
 * and two unread incoming ones, and adds one unread incoming SMS from STRANGER, a number with no
 * contact, each one second apart. The thread helper opens the messaging activity with one extra,
 * choosing the chooser view, a contact id or a phone number, and messages reads the texts a thread
 * shows. The tests then check ordering, unread counts, marking as read, following SMS added or
 * deleted while a thread is open, and which recipients can be sent to.
 */
package mobi.mellaria.hmp.views.messages;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.provider.Telephony;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import de.greenrobot.event.EventBus;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import mobi.mellaria.hmp.AppRule;
import mobi.mellaria.hmp.R;
import mobi.mellaria.hmp.model.sms.Sms;
import mobi.mellaria.hmp.model.sms.SmsSync;
import mobi.mellaria.hmp.model.sms.repositories.SmsRepositoryDB;
import mobi.mellaria.hmp.model.sms.repositories.SmsSyncRepositoryDB;
import mobi.mellaria.hmp.services.CoreService;
import mobi.mellaria.hmp.sync.SyncUtils;
import mobi.mellaria.hmp.sync.messages.MessagesContentObserver;
import mobi.mellaria.hmp.sync.messages.events.SmsDeletedEvent;
import mobi.mellaria.hmp.views.MainActivity_;
import mobi.mellaria.hmp.views.MainScreen;
import mobi.mellaria.hmp.views.MessagingActivity;
import mobi.mellaria.hmp.views.MessagingActivity_;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowToast;

/** The messages panel, reading a thread, sending to a member, and choosing a recipient. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class MessagesTest {

    private static final String BOB = "bob@example.org", STRANGER = "+33699999999";

    @Rule
    public AppRule app = new AppRule();

    private MainScreen main;
    /**
     * Read once, when the test object is created, so the setup SMS and the one added later in a
     * test share one clock.
     */
    private long now = System.currentTimeMillis();

    @Before
    public void setUp() throws Exception {
        main = new MainScreen(app);
        main.member(BOB, "+33611111111");
        main.member("eve@example.org", "+33633333333");
        main.user();
        main.contact("Bob Martin", "+33 6 11 11 11 11");
        main.contact("Eve Adams", "+33 6 33 33 33 33");
        main.contact("Anna Smith", "+33 6 44 44 44 44");
        main.sms("+33644444444", "Hi Anna", Telephony.Sms.MESSAGE_TYPE_SENT, true, now - 4000);
        main.sms("+33644444444", "Hello", Telephony.Sms.MESSAGE_TYPE_INBOX, false, now - 3000);
        main.sms("+33644444444", "How are you?", Telephony.Sms.MESSAGE_TYPE_INBOX, false, now - 2000);
        main.sms(STRANGER, "Who's this?", Telephony.Sms.MESSAGE_TYPE_INBOX, false, now - 1000);
        main.backupAndSync(2);
    }

    private Activity thread(String extra, String value) throws Exception {
        return main.launch(new Intent(app.context, MessagingActivity_.class).putExtra(extra, value));
    }

    private static List<String> messages(Activity thread) {
        ListView list = thread.findViewById(R.id.messagesThread_lstMessagesThread);
        // A thread with no adapter yet counts as showing no messages instead of failing.
        return list.getAdapter() == null ? Collections.emptyList() : MainScreen.texts(list, R.id.itmMessageThread_txtText);
    }

    @Test
    public void panelListsConversationsAndOpensThemOrANewMessage() throws Exception {
        Activity activity = main.open();
        activity.findViewById(R.id.hotel_ibtMessages).performClick();
        main.idle();
        ListView conversations = activity.findViewById(R.id.messages_lstThreads);
        // Newest conversation first: STRANGER's SMS (1 s ago) comes before the contact's (2 s
        // ago), and STRANGER is shown by number because no contact matches it.
        assertEquals(asList(STRANGER, "Anna Smith"), MainScreen.texts(conversations, R.id.itmConversation_txtName));
        assertEquals(asList("Who's this?", "How are you?"), MainScreen.texts(conversations, R.id.itmConversation_txtText));
        // The count is 2 because only the two incoming messages are unread; the sent one was
        // stored as read.
        assertEquals("2", ((TextView) MainScreen.row(conversations, 1).findViewById(R.id.itmConversation_txtUnread)).getText().toString());
        MainScreen.save(activity, "messages-conversations");

        MainScreen.click(conversations, 1);
        Activity thread = main.follow();
        assertEquals("Anna Smith", MainScreen.text(thread, R.id.messageThread_txtContactName));
        thread.findViewById(R.id.messagesThread_btnBack).performClick();
        activity = main.follow();
        // Back from a thread returns to the main activity with the messages panel, the secondary
        // menu, still open.
        assertTrue(MainScreen.panels((MainActivity_) activity).isSecondaryMenuShowing());

        conversations = activity.findViewById(R.id.messages_lstThreads);
        MainScreen.click(conversations, 0);
        thread = main.follow();
        assertEquals(STRANGER, MainScreen.text(thread, R.id.messageThread_txtContactName));
        // A thread opened from a number with no contact shows that number's single SMS.
        assertEquals(asList("Who's this?"), messages(thread));

        thread.findViewById(R.id.messagesThread_btnBack).performClick();
        activity = main.follow();
        activity.findViewById(R.id.messages_btnNew).performClick();
        Intent chooser = main.app.nextStarted();
        // The new-message button starts the messaging activity in chooser mode, flagged by the
        // string "true".
        assertEquals("true", chooser.getStringExtra(MessagingActivity.EXTRA_CONTACT_CHOOSER_VIEW));
    }

    @Test
    public void chooserFindsAMemberAndOpensTheirThread() throws Exception {
        Activity activity = thread(MessagingActivity.EXTRA_CONTACT_CHOOSER_VIEW, "true");
        ListView members = activity.findViewById(R.id.messageThreadChooser_lstNetwork);
        assertEquals(asList("Bob Martin", "Eve Adams"), MainScreen.texts(members, R.id.itmContactHotel_txtName));
        // The two members are counted and shown zero-padded to two digits.
        assertEquals("02", MainScreen.text(activity, R.id.messageThreadChooser_txtNetworkBtnCount));
        MainScreen.save(activity, "messages-chooser");
        main.leaveAndReturn();
        // After leaving and returning, the container must still hold the chooser fragment rather
        // than falling back to another view.
        assertTrue(activity.getFragmentManager().findFragmentById(R.id.actMessaging_fragmentContainer) instanceof MessageThreadChooserFragment_);

        activity.findViewById(R.id.messageThreadChooser_txtSearch).performClick();
        EditText search = activity.findViewById(R.id.messageThreadChooser_edtSearch);
        search.setText("eve");
        main.idle();
        // Typing filters the member list; only the name containing "eve" remains.
        assertEquals(asList("Eve Adams"), MainScreen.texts(members, R.id.itmContactHotel_txtName));
        // The tap opens the row shown, though the next search's list is built and not shown yet.
        search.setText("");
        // SERIAL_EXECUTOR runs its tasks one at a time in queue order, so once this latch opens,
        // every task queued before it, including the list built for the cleared search, has run;
        // the tap follows without idling the main thread, so that list is not shown yet.
        CountDownLatch built = new CountDownLatch(1);
        AsyncTask.SERIAL_EXECUTOR.execute(built::countDown);
        built.await();
        MainScreen.click(members, 0);
        main.idle();
        assertEquals("Eve Adams", MainScreen.text(activity, R.id.messageThread_txtContactName));
        // The hint shows the thread was opened for a network member.
        assertEquals("Write a message to your network friend", ((EditText) activity.findViewById(R.id.messagesThread_edtText)).getHint().toString());
    }

    @Test
    public void threadShowsItsMessagesInOrderMarksThemReadAndFollowsChanges() throws Exception {
        String anna = main.contactNamed("Anna Smith").id;
        Activity activity = thread(MessagingActivity.EXTRA_CONTACT_ID, anna);
        // Messages are listed oldest first, so the sent one leads.
        assertEquals(asList("Hi Anna", "Hello", "How are you?"), messages(activity));
        MainScreen.save(activity, "messages-thread");
        SmsRepositoryDB smses = new SmsRepositoryDB(app.context);
        List<String> queued = new ArrayList<>();
        // Opening the thread queued one UPDATE sync row for each unread message it marked as read;
        // the texts are sorted because the repository order is not what is checked.
        for (SmsSync row : new SmsSyncRepositoryDB(app.context).getAll()) {
            assertEquals(SmsSync.Action.UPDATE, row.action);
            queued.add(smses.get(row.smsId).text);
        }
        queued.sort(null);
        assertEquals(asList("Hello", "How are you?"), queued);
        // Both unread messages are now read, so the contact's unread count drops to 0.
        assertEquals(0, smses.getUnreadCountForContact(anna));

        // An SMS arrives on the phone, which the app watches from its core service.
        Field observer = MessagesContentObserver.class.getDeclaredField("instance");
        observer.setAccessible(true);
        observer.set(null, null);
        Robolectric.buildService(CoreService.class).create();
        main.sms("+33644444444", "Are you there?", Telephony.Sms.MESSAGE_TYPE_INBOX, false, now);
        // The new SMS reaches the open thread through the observer asynchronously, so the size is
        // polled until the fourth message appears.
        app.await(() -> messages(activity).size() == 4);
        assertEquals("Are you there?", messages(activity).get(3));

        // The SMS sync deletes one, as the server told it.
        Sms hello = smses.getThreadByContactId(anna).get(1);
        smses.deleteById(hello.id);
        // Only the event lets the open thread learn of the deletion; the thread is then polled
        // until the text disappears.
        EventBus.getDefault().post(new SmsDeletedEvent(hello.id, anna));
        app.await(() -> !messages(activity).contains("Hello"));

        // The same deletion is checked on a thread keyed by phone number, whose only SMS leaves it
        // empty.
        Activity stranger = thread(MessagingActivity.EXTRA_PHONE_NUMBER, STRANGER);
        Sms sms = smses.getThreadByPhoneNumber(STRANGER).get(0);
        smses.deleteById(sms.id);
        EventBus.getDefault().post(new SmsDeletedEvent(sms.id, STRANGER));
        app.await(() -> messages(stranger).isEmpty());
    }

    @Test
    public void sendsToANetworkMemberThroughTheServerOnly() throws Exception {
        Activity activity = thread(MessagingActivity.EXTRA_CONTACT_ID, main.contactNamed("Bob Martin").id);
        activity.findViewById(R.id.messagesThread_btnSend).performClick();
        // Sending with an empty text shows an alert and sends nothing.
        assertEquals("Type a message first.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        EditText text = activity.findViewById(R.id.messagesThread_edtText);
        text.setText("Dinner at 8?");
        // Offline, nothing is sent and the text stays.
        ConnectivityManager connectivity = app.context.getSystemService(ConnectivityManager.class);
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        activity.findViewById(R.id.messagesThread_btnSend).performClick();
        assertEquals("Dinner at 8?", text.getText().toString());
        shadowOf(connectivity).setActiveNetworkInfo(online);
        // The SMS sync request count is read before sending; passing true makes the status exist,
        // so reading it cannot fail even when no sync was ever requested.
        int syncs = ShadowContentResolver.getStatus(SyncUtils.getAccount(app.context), SyncUtils.AUTHORITY_SMS, true).syncRequests;
        activity.findViewById(R.id.messagesThread_btnSend).performClick();
        View pending = activity.findViewById(R.id.messagesThread_mtiMessageSent);
        // Right after sending, a pending row shows the message as still being sent.
        assertEquals(View.VISIBLE, pending.getVisibility());
        assertEquals("Sending…", ((TextView) pending.findViewById(R.id.itmMessageThread_txtStatus)).getText().toString());
        MainScreen.save(activity, "messages-sending");
        // The wait needs both the server delivery to BOB and at least one new SMS sync request
        // beyond the count taken earlier.
        app.await(() -> main.received(BOB).contains("Dinner at 8?")
                && ShadowContentResolver.getStatus(SyncUtils.getAccount(app.context), SyncUtils.AUTHORITY_SMS).syncRequests > syncs);
        // The SMS sync brings the sent message into the thread, after which the pending row is
        // hidden.
        main.syncSms();
        app.await(() -> messages(activity).contains("Dinner at 8?"));
        assertEquals(View.GONE, pending.getVisibility());
        MainScreen.save(activity, "messages-sent");

        // The third contact is not a member, so sending to them is refused with a toast, since
        // messages go only through the server.
        Activity anna = thread(MessagingActivity.EXTRA_CONTACT_ID, main.contactNamed("Anna Smith").id);
        ((EditText) anna.findViewById(R.id.messagesThread_edtText)).setText("Hi");
        anna.findViewById(R.id.messagesThread_btnSend).performClick();
        // Idling lets the toast appear before its text is read.
        main.idle();
        assertEquals("Can't send the message, sorry! We can't find this contact in your network.", ShadowToast.getTextOfLatestToast());
    }
}
