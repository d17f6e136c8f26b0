/*
 * Tests ContactUtils on a fresh test database. It ranks contacts by their SMS and call counts
 * added together. It stores the top five network members in numbered SharedPrefs slots with a
 * count. It records the ids of contacts sent an invitation as a JSON array in SharedPrefs. The
 * helpers insert contacts, which count as network members when they carry a mellariaUserId, along
 * with SMS and call rows tied to a contact id.
 */
package mobi.mellaria.hmp.utils;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import mobi.mellaria.hmp.model.calllog.CallLog;
import mobi.mellaria.hmp.model.calllog.repositories.CallLogRepositoryDB;
import mobi.mellaria.hmp.model.contact.Contact;
import mobi.mellaria.hmp.model.contact.repositories.ContactRepositoryDB;
import mobi.mellaria.hmp.model.sms.Sms;
import mobi.mellaria.hmp.model.sms.repositories.SmsRepositoryDB;
import mobi.mellaria.hmp.repositories.db.TestDatabase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The top contacts ranking, the top-5 network friends and the invitation bookkeeping. */
@RunWith(RobolectricTestRunner.class)
public class ContactUtilsTest {

    private Context context;
    /**
     * One counter serves both SMS and calls, so every row id and phone number in a test is
     * distinct.
     */
    private int ids;

    @Before
    public void setUp() {
        // Each test gets its own fresh database through the returned context.
        context = TestDatabase.fresh();
    }

    private void contact(String id, boolean member) {
        Contact contact = new Contact();
        contact.id = id;
        contact.fullName = id;
        // Only members carry a user id, and it is derived from the contact id.
        contact.mellariaUserId = member ? "user-" + id : null;
        new ContactRepositoryDB(context).insert(contact);
    }

    /** This many SMS and calls with the contact (null: with an unknown number). */
    private void talk(String contactId, int smses, int calls) {
        for (int i = 0; i < smses; i++) {
            Sms sms = new Sms();
            // The id takes the counter before the increment and the phone number takes it after.
            sms.id = "s" + ids++;
            sms.contactId = contactId;
            sms.phoneNumber = "+336" + ids;
            sms.type = Sms.Type.INCOMING;
            sms.status = Sms.Status.RECEIVED;
            new SmsRepositoryDB(context).insert(sms);
        }
        for (int i = 0; i < calls; i++) {
            CallLog call = new CallLog();
            call.id = "c" + ids++;
            call.contactId = contactId;
            call.phoneNumber = "+336" + ids;
            call.type = CallLog.Type.OUTGOING;
            call.status = CallLog.Status.ANSWERED;
            new CallLogRepositoryDB(context).insert(call);
        }
    }

    private List<String> top5() {
        List<String> ids = new ArrayList<>();
        for (int i = 1; i <= 5; i++) {
            ids.add(SharedPrefs.getString(context, "hmp_contacts_top5_friend_" + i));
        }
        // Only the first "count" slots are returned, so stale values in later slots are ignored.
        return ids.subList(0, SharedPrefs.getInt(context, "hmp_contacts_top5_friend_count"));
    }

    @Test
    public void topContactsAddSmsAndCallsAndKeepTheMost() {
        // An empty database gives an empty ranking.
        assertEquals(asList(), ContactUtils.getTopCommunicatedContacts(context, 10));
        talk("anna", 3, 0);
        talk("bob", 1, 3);
        talk("carl", 0, 2);
        talk("dan", 1, 0);
        // Rows without a contact id are left out of the ranking even though they total 10.
        talk(null, 5, 5);
        // The totals are bob 1+3=4, anna 3, carl 2 and dan 1.
        assertEquals(asList("bob", "anna", "carl", "dan"), ContactUtils.getTopCommunicatedContacts(context, 10));
        // A limit of 2 keeps the two highest.
        assertEquals(asList("bob", "anna"), ContactUtils.getTopCommunicatedContacts(context, 2));
    }

    @Test
    public void topFiveAreTheMostTalkedToNetworkMembers() {
        for (String id : new String[]{"m1", "m2", "m3", "m4", "m5", "m6"}) {
            contact(id, true);
        }
        contact("anna", false);
        // Anna has 18 exchanges but is not a member, so she is left out of the top five.
        talk("anna", 9, 9);
        talk("m6", 4, 1);
        talk("m2", 0, 3);
        talk("m4", 1, 0);
        ContactUtils.recalculateTop5CommunicatedNetworkContacts(context);
        // The talked-to members come first (m6 5, m2 3, m4 1), then m1 and m3 fill the last slots,
        // and m5 gets no place.
        assertEquals(asList("m6", "m2", "m4", "m1", "m3"), top5());

        // After recalculating with a single member, the count becomes 1 and the old second slot is
        // rewritten to an empty string.
        new ContactRepositoryDB(context).empty();
        contact("m2", true);
        ContactUtils.recalculateTop5CommunicatedNetworkContacts(context);
        assertEquals(asList("m2"), top5());
        assertEquals("", SharedPrefs.getString(context, "hmp_contacts_top5_friend_2"));
    }

    @Test
    public void invitationsAreRecordedPerContactUntilRemoved() {
        Contact anna = new Contact();
        anna.id = "anna-id";
        Contact bob = new Contact();
        bob.id = "bob-id";
        assertFalse(ContactUtils.isContactConnectInviteSent(context, anna.id));
        ContactUtils.addConnectId(context, anna);
        ContactUtils.addConnectId(context, bob);
        assertTrue(ContactUtils.isContactConnectInviteSent(context, anna.id));
        // The ids are kept in the order they were added.
        assertEquals("[\"anna-id\",\"bob-id\"]", SharedPrefs.getString(context, "contacts_hmp_invitation_sent_ids"));
        // Removing Anna's id leaves Bob's invitation recorded.
        ContactUtils.removeConnectId(context, anna);
        assertFalse(ContactUtils.isContactConnectInviteSent(context, anna.id));
        assertTrue(ContactUtils.isContactConnectInviteSent(context, bob.id));
    }
}
