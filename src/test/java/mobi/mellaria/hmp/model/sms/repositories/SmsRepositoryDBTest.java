/*
 * Checks the message repository against a fresh database. It covers storing, rereading and
 * replacing messages, building threads and their latest messages, and unread counts. The sms
 * helper creates and inserts each message in one step, so every test starts from a known set of
 * rows. The thread test also stores a contact through ContactRepositoryDB on the same context,
 * because some queries join messages with contacts.
 */
package mobi.mellaria.hmp.model.sms.repositories;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import mobi.mellaria.hmp.model.contact.Contact;
import mobi.mellaria.hmp.model.contact.repositories.ContactRepositoryDB;
import mobi.mellaria.hmp.model.sms.Sms;
import mobi.mellaria.hmp.repositories.db.TestDatabase;

@RunWith(RobolectricTestRunner.class)
public class SmsRepositoryDBTest {

    /**
     * Base timestamp in milliseconds. The thread test depends only on the offsets added to it,
     * which set the order of the messages.
     */
    private static final long T = 1700000000000L;

    /**
     * Kept so that another repository in the same test can open the same fresh database.
     */
    private Context context;
    private SmsRepository repository;

    @Before
    public void setUp() {
        context = TestDatabase.fresh();
        repository = new SmsRepositoryDB(context);
    }

    /**
     * nativeId is the id prefixed with n, so "s1" gets "ns1" (which getFromNativeId looks up), and
     * text is built the same way from the id.
     */
    private Sms sms(String id, String contactId, String number, long created, boolean isRead, boolean isInternal) {
        Sms sms = new Sms();
        sms.id = id;
        sms.nativeId = "n" + id;
        sms.contactId = contactId;
        sms.phoneNumber = number;
        sms.text = "text " + id;
        sms.created = created;
        sms.isRead = isRead;
        sms.isInternal = isInternal;
        sms.type = Sms.Type.INCOMING;
        sms.status = Sms.Status.RECEIVED;
        repository.insert(sms);
        return sms;
    }

    /**
     * Reduces results to their ids so that both which messages come back and their order can be
     * compared at once.
     */
    private static List<String> ids(List<Sms> smses) {
        List<String> ids = new ArrayList<>();
        for (Sms sms : smses) {
            ids.add(sms.id);
        }
        return ids;
    }

    @Test
    public void savesAndReadsMessages() {
        Sms sms = sms("s1", "c1", "+33 6 12 34 56 78", T, false, true);
        Sms read = repository.get("s1");
        // The number is stored with spaces removed: "+33 6 12 34 56 78" reads back as
        // "+33612345678".
        assertEquals("+33612345678", read.phoneNumber);
        assertEquals(T, read.created);
        assertEquals(Sms.Status.RECEIVED, read.status);
        assertTrue(read.isInternal);
        assertEquals("s1", repository.getFromNativeId("ns1").id);
        // The original and the copy read back collapse to one element of a HashSet, so equals and
        // hashCode treat them as the same message.
        assertEquals(1, new HashSet<>(Arrays.asList(sms, read)).size());

        sms.status = Sms.Status.READ;
        repository.update(sms);
        // After the rename, insert stores the same object as a second row, s2. s1 keeps the READ
        // status written through update before the rename.
        sms.id = "s2";
        repository.update(sms);
        sms.text = "replaced";
        repository.insert(sms);
        // setDeviceId applies to rows already stored, as s1 shows when it is read back.
        repository.setDeviceId("d1");
        assertEquals(Sms.Status.READ, repository.get("s1").status);
        assertEquals("replaced", repository.get("s2").text);
        assertEquals(2, repository.getAll().size());
        assertEquals("d1", repository.get("s1").deviceId);

        // delete uses the object's current id, s2, and deleteById removes s1, leaving no rows.
        repository.delete(sms);
        repository.deleteById("s1");
        assertEquals(0, repository.getAll().size());
    }

    @Test
    public void buildsThreadsFromTheLatestMessage() {
        Contact member = new Contact();
        member.id = "c1";
        member.mellariaUserId = "u1";
        // Only c1 gets a stored contact with a user id. c2 and the null-contact messages have no
        // contact row.
        new ContactRepositoryDB(context).insert(member);
        sms("a", "c1", "0611111111", T + 1000, true, true);
        sms("b", "c1", "0611111111", T + 3000, true, false);
        sms("c", "c2", "0622222222", T + 2000, true, false);
        sms("d", null, "0633333333", T + 1500, true, false);
        sms("e", null, "0633333333", T + 4000, true, false);

        // One latest message per thread, newest first: e at +4000, b at +3000, then c at +2000.
        // The older a and d do not appear.
        assertEquals(Arrays.asList("e", "b", "c"), ids(repository.getThreads()));
        // A single thread is returned oldest first: for c1, a at +1000 comes before b at +3000.
        assertEquals(Arrays.asList("a", "b"), ids(repository.getThreadByContactId("c1")));
        assertEquals(Arrays.asList("d", "e"), ids(repository.getThreadByPhoneNumber("0633333333")));
        // Only c1 has a stored contact with a user id, so only its latest message, b, is returned.
        assertEquals(Arrays.asList("b"), ids(repository.getLatestSmsesOfMellariaUsers()));
        // a is the oldest message of the only thread whose contact has a user id.
        assertEquals(Arrays.asList("a"), ids(repository.getFirstMessageOfMellariaThreads()));

        // an internal message without a contact joins the members' latest ones
        sms("f", null, "0644444444", T + 5000, true, true);
        // The combined list is also newest first: f at +5000 comes ahead of b at +3000.
        assertEquals(Arrays.asList("f", "b"), ids(repository.getLatestSmsesOfMellariaUsersPlusOtherMellariaMessages()));
    }

    @Test
    public void countsUnreadMessages() {
        // Times are relative to the real clock because the recent-unread queries leave out b, sent
        // 7,200,000 ms earlier, while the unread messages from 60,000 ms earlier count.
        long now = System.currentTimeMillis();
        sms("a", "c1", "0611111111", now - 60000, false, true);
        sms("b", "c1", "0611111111", now - 7200000, false, false);
        sms("c", "c1", "0611111111", now - 60000, true, true);
        sms("d", "c2", "0622222222", now - 60000, false, false);
        sms("e", null, "0633333333", now - 60000, false, true);

        // a, b, d and e are unread, making 4; of those, only a and e are internal, making 2.
        assertEquals(4, repository.getUnreadCount());
        assertEquals(2, repository.getUnreadInternalCount());
        // For c1, a and b are unread while c is read, giving 2. Only a is both unread and
        // internal, giving 1.
        assertEquals(2, repository.getUnreadCountForContact("c1"));
        assertEquals(1, repository.getUnreadInternalCountForContact("c1"));
        // Per-contact counts include read messages and are keyed in the order c1, c2. c1 has a, b
        // and c, so 3, and e, which has no contact, gets no key.
        assertEquals(Arrays.asList("c1", "c2"), new ArrayList<>(repository.getMessageCountPerContact().keySet()));
        assertEquals(3, (int) repository.getMessageCountPerContact().get("c1"));
        // Recent unreads are a, d and e (b is too old), and the internal ones among them are a and
        // e.
        assertEquals(3, repository.getRecentUnreads().size());
        assertEquals(2, repository.getRecentUnreadsInternal().size());
    }
}
