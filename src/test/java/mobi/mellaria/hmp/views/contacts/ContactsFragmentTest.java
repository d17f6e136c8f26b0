/*
 * Exercises the contacts panel of the main screen against a MainScreen fixture seeded with one
 * member, four contacts, an SMS exchange and a call. The data is backed up and synced before the
 * activity opens. Rows are read through MainScreen helpers and rendered views are passed to
 * MainScreen.save, which the native graphics mode and fixed screen qualifiers support. The invite
 * test runs SmsSenderService by hand from the intent the panel started, then checks the outgoing
 * message on the SmsManager shadow.
 */
package mobi.mellaria.hmp.views.contacts;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Handler;
import android.os.Looper;
import android.provider.Telephony;
import android.telephony.SmsManager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import de.greenrobot.event.EventBus;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import mobi.mellaria.hmp.AppRule;
import mobi.mellaria.hmp.R;
import mobi.mellaria.hmp.model.contact.Contact;
import mobi.mellaria.hmp.model.contact.repositories.ContactRepositoryDB;
import mobi.mellaria.hmp.services.SmsSenderService;
import mobi.mellaria.hmp.sync.contacts.events.ContactsReloadEvent;
import mobi.mellaria.hmp.utils.ContactUtils;
import mobi.mellaria.hmp.utils.SharedPrefs;
import mobi.mellaria.hmp.views.MainActivity_;
import mobi.mellaria.hmp.views.MainScreen;
import mobi.mellaria.hmp.views.MessagingActivity_;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSmsManager;

/** Browsing and searching the contacts panel, and inviting a contact by SMS. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ContactsFragmentTest {

    @Rule
    public AppRule app = new AppRule();

    private MainScreen main;
    private MainActivity_ activity;
    private ListView contacts;

    @Before
    public void setUp() throws Exception {
        main = new MainScreen(app);
        // The member's number matches the first contact's, which puts that contact in the network
        // list and makes the network count one.
        main.member("bob@example.org", "+33611111111");
        main.user();
        main.contact("Bob Martin", "+33 6 11 11 11 11");
        main.contact("Anna Smith", "+33 6 33 33 33 33", "+33 1 44 44 44 44");
        main.contact("Carl Jones", "+33 6 55 55 55 55");
        main.contact("Dan Brown", "+33 6 77 77 77 77");
        long now = System.currentTimeMillis();
        // Only the contacts with messages or a call appear in the top list, so the first test
        // expects exactly those two.
        main.sms("+33633333333", "Hi Anna", Telephony.Sms.MESSAGE_TYPE_SENT, true, now - 2000);
        main.sms("+33633333333", "Hi", Telephony.Sms.MESSAGE_TYPE_INBOX, true, now - 1000);
        main.call("+33655555555", now);
        main.backupAndSync(1);
        activity = main.open();
        // The panel opens from the main screen's contacts button, and the list is only looked up
        // after the idle.
        activity.findViewById(R.id.hotel_ibtContacts).performClick();
        main.idle();
        contacts = activity.findViewById(R.id.contacts_lstContacts);
    }

    private List<String> names() {
        return MainScreen.texts(contacts, R.id.itmContact_txtName);
    }

    private void search(String text) {
        ((EditText) activity.findViewById(R.id.contacts_edtSearch)).setText(text);
        main.idle();
    }

    @Test
    public void showsTopContactsFindsByNameAndOpensAMembersThread() throws Exception {
        // Top contacts are those with recent messages or calls, not the whole address book.
        assertEquals(asList("Anna Smith", "Carl Jones"), names());
        MainScreen.save(activity, "contacts-top");

        activity.findViewById(R.id.contacts_txtSearch).performClick();
        main.idle();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.contacts_laySearch).getVisibility());
        // The search ignores case and matches inside a name, so "AN" finds both a name starting
        // with it and one containing it.
        search("AN");
        assertEquals(asList("Anna Smith", "Dan Brown"), names());
        MainScreen.save(activity, "contacts-search");
        search("zoe");
        assertEquals(Collections.emptyList(), names());
        activity.findViewById(R.id.contacts_ibtSearchClose).performClick();
        main.idle();
        assertEquals(asList("Anna Smith", "Carl Jones"), names());

        // The member count is zero-padded to two digits, so one member shows as "01".
        assertEquals("01", MainScreen.text(activity, R.id.contacts_txtNetworkBtnCount));
        ListView network = activity.findViewById(R.id.contacts_lstNetwork);
        assertEquals(View.GONE, network.getVisibility());
        activity.findViewById(R.id.contacts_layBtnNetwork).performClick();
        main.idle();
        assertEquals(View.VISIBLE, network.getVisibility());
        assertEquals(asList("Bob Martin"), MainScreen.texts(network, R.id.itmContactHotel_txtName));
        MainScreen.save(activity, "contacts-network");
        MainScreen.click(network, 0);
        MessagingActivity_ thread = (MessagingActivity_) main.follow();
        assertEquals("Bob Martin", MainScreen.text(thread, R.id.messageThread_txtContactName));
    }

    @Test
    public void aContactRenamedWhileTheListLoadsShowsItsNewName() throws Exception {
        search("an");
        Contact anna = main.contactNamed("Anna Smith");
        CountDownLatch reset = new CountDownLatch(1);
        ContactsFragment panel = (ContactsFragment) activity.getFragmentManager().findFragmentById(R.id.sldContacts_fragmentContainer);
        // Replaces the panel's repository so that only the first load renames a contact in the
        // database after it has read the rows. It then posts a reload event to the main thread and
        // blocks until that event has been posted. The stale rows are therefore returned after a
        // newer reload was requested, and the panel must still end with the new name. The load has
        // to run off the main thread, or the latch would never count down.
        panel.contactRepository = new ContactRepositoryDB(app.context) {
            @Override
            public List<Contact> getAllExceptMellaRiaNoDetails() {
                List<Contact> read = super.getAllExceptMellaRiaNoDetails();
                if (reset.getCount() > 0) {
                    // The rename's reload arrives while this load is still reading.
                    anna.fullName = "Ann Jones";
                    update(anna);
                    new Handler(Looper.getMainLooper()).post(() -> {
                        EventBus.getDefault().post(new ContactsReloadEvent());
                        reset.countDown();
                    });
                    try {
                        reset.await();
                    } catch (InterruptedException e) {
                        throw new AssertionError(e);
                    }
                }
                return read;
            }
        };
        EventBus.getDefault().post(new ContactsReloadEvent());
        // Polled, because the final list appears only after the second load completes.
        app.await(() -> names().equals(asList("Ann Jones", "Dan Brown")));
    }

    private Dialog invite(int position) {
        MainScreen.row(contacts, position).findViewById(R.id.itmContact_btnInvite).performClick();
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void inviteSendsTheSmsToThePickedNumberAndRecordsIt() throws Exception {
        // Prepares the SMS sending service that the invite flow relies on.
        main.smsService();
        Dialog chooser = invite(0);
        ListView numbers = chooser.findViewById(R.id.dlgConnectNumberChooser_lstNumbers);
        // Picking the contact with two numbers opens a chooser that lists both numbers as stored,
        // with spaces.
        assertEquals(asList("+33 6 33 33 33 33", "+33 1 44 44 44 44"), MainScreen.texts(numbers, R.id.dlgConnectNumberChooserItm_txtNumber));
        MainScreen.save(chooser.getWindow().getDecorView(), "invite-numbers");
        MainScreen.click(numbers, 1);

        // The service the panel started is only recorded by Robolectric, so it is built and run
        // here with that intent.
        Robolectric.buildService(SmsSenderService.class, main.started(SmsSenderService.class)).create().startCommand(0, 1);
        ShadowSmsManager.TextMultipartParams sms = shadowOf(SmsManager.getDefault()).getLastSentMultipartTextMessageParams();
        // Picking the second row sends to the landline, and the stored spaces are removed from the
        // address.
        assertEquals("+33144444444", sms.getDestinationAddress());
        assertEquals(app.context.getString(R.string.connect_sms_text), String.join("", sms.getParts()));
        assertTrue(ContactUtils.isContactConnectInviteSent(app.context, main.contactNamed("Anna Smith").id));

        Dialog sent = ShadowDialog.getLatestDialog();
        assertTrue(sent.isShowing());
        MainScreen.save(sent.getWindow().getDecorView(), "invite-sent");
        // "Don't show" sets the pref that suppresses this dialog for later invites.
        sent.findViewById(R.id.dlgInviteSent_btnDontShow).performClick();
        assertTrue(SharedPrefs.getBoolean(app.context, "contacts_hmp_invitation_dont_show_dialog"));
        main.idle();
        Button invited = MainScreen.row(contacts, 0).findViewById(R.id.itmContact_btnInvite);
        // Once invited, the row's button reads "Invited" and is disabled.
        assertEquals("Invited", invited.getText().toString());
        assertFalse(invited.isEnabled());
        MainScreen.save(activity, "invite-done");

        chooser = invite(1);
        MainScreen.click(chooser.findViewById(R.id.dlgConnectNumberChooser_lstNumbers), 0);
        // With the pref set, no sent dialog follows, so the chooser stays the latest dialog while
        // the invite is still recorded.
        assertSame(chooser, ShadowDialog.getLatestDialog());
        assertTrue(ContactUtils.isContactConnectInviteSent(app.context, main.contactNamed("Carl Jones").id));

        // A long press on the list's title forgets the invitations and shows the dialog again.
        activity.findViewById(R.id.contacts_layBtnContacts).performLongClick();
        main.idle();
        // The row's button goes back to "Invite", and the don't-show pref is cleared.
        assertEquals("Invite", ((Button) MainScreen.row(contacts, 0).findViewById(R.id.itmContact_btnInvite)).getText().toString());
        assertFalse(SharedPrefs.getBoolean(app.context, "contacts_hmp_invitation_dont_show_dialog"));
    }
}
