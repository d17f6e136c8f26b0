/*
 * Exercises CallLogRepositoryDB on a fresh database for each test. call builds and inserts a call
 * log with a fixed number, date, duration, type and status. The tests check reads by id and by
 * native id, updates, user id stamping, counts per contact and deletions.
 */
package mobi.mellaria.hmp.model.calllog.repositories;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;

import mobi.mellaria.hmp.model.calllog.CallLog;
import mobi.mellaria.hmp.repositories.db.TestDatabase;

@RunWith(RobolectricTestRunner.class)
public class CallLogRepositoryDBTest {

    private CallLogRepository repository;

    @Before
    public void setUp() {
        // A fresh database per test keeps rows from one test out of the next.
        repository = new CallLogRepositoryDB(TestDatabase.fresh());
    }

    private CallLog call(String id, String contactId) {
        CallLog call = new CallLog();
        call.id = id;
        call.nativeId = "n" + id;
        call.contactId = contactId;
        call.phoneNumber = "+33 6 12 34 56 78";
        call.dateTime = "2015-03-01T12:34:56.789Z";
        call.duration = 42;
        call.type = CallLog.Type.INCOMING;
        call.status = CallLog.Status.ANSWERED;
        repository.insert(call);
        return call;
    }

    @Test
    public void savesAndReadsCallLogs() {
        CallLog call = call("l1", "c1");
        call("l2", "c2");
        CallLog read = repository.get("l1");
        // Stored with spaces, read back without them: the repository keeps the number in a
        // normalised form.
        assertEquals("+33612345678", read.phoneNumber);
        assertEquals(42, read.duration);
        assertEquals("2015-03-01T12:34:56.789Z", read.dateTime);
        assertEquals(CallLog.Type.INCOMING, read.type);
        assertEquals("l1", repository.getFromNativeId("nl1").id);

        call.status = CallLog.Status.MISSED;
        repository.update(call);
        // Updating an id that is not stored changes nothing; the insert that follows adds l3 with
        // contact c1, giving c1 two rows and the table three.
        call.id = "l3";
        repository.update(call);
        repository.insert(call);
        // The user id reaches every stored row, including l2, which was never updated.
        repository.setUserId("u1");
        assertEquals(CallLog.Status.MISSED, repository.get("l1").status);
        assertEquals(3, repository.getAll().size());
        assertEquals(2, repository.getAllByContactId("c1").size());
        assertEquals("u1", repository.get("l2").userId);

        // call now has id l3, so this removes l3 and deleteById removes l1, leaving only l2.
        repository.delete(call);
        repository.deleteById("l1");
        assertNull(repository.get("l1"));
        assertEquals(1, repository.getAll().size());
    }

    @Test
    public void countsCallsPerContactMostCalledFirst() {
        call("l1", "c1");
        call("l2", "c2");
        call("l3", "c2");
        // A call with no contact is left out of the counts, so only c2 and c1 appear.
        call("l4", null);

        LinkedHashMap<String, Integer> counts = repository.getCallCountPerContact();
        // Most calls first: c2 has 2 and c1 has 1, so c2 comes first whatever the insertion order.
        assertEquals(Arrays.asList("c2", "c1"), new ArrayList<>(counts.keySet()));
        assertEquals(2, (int) counts.get("c2"));
        repository.empty();
        assertTrue(repository.getCallCountPerContact().isEmpty());
    }
}
