/*
 * Checks that the call-log sync queue holds one pending change per call log id. A second insert
 * for an id already queued leaves the first entry in place, delete matches by id whatever the
 * action, and empty clears the queue.
 */
package mobi.mellaria.hmp.model.calllog.repositories;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import mobi.mellaria.hmp.model.calllog.CallLog;
import mobi.mellaria.hmp.model.calllog.CallLogSync;
import mobi.mellaria.hmp.repositories.db.TestDatabase;

@RunWith(RobolectricTestRunner.class)
public class CallLogSyncRepositoryDBTest {

    @Test
    public void queuesOneChangePerCallLog() {
        CallLogSyncRepository repository = new CallLogSyncRepositoryDB(TestDatabase.fresh());
        CallLog call = new CallLog();
        call.id = "l1";
        repository.insert(CallLogSync.create(call));
        // This DELETE is ignored: the CREATE queued first stays, as the next two asserts show.
        repository.insert(CallLogSync.delete(call));

        assertEquals(1, repository.getAll().size());
        assertEquals(CallLogSync.Action.CREATE, repository.get("l1").action);

        // Deleting with an UPDATE entry still removes the queued CREATE, because the match is by
        // call log id.
        repository.delete(CallLogSync.update(call));
        assertNull(repository.get("l1"));
        repository.insert(CallLogSync.update(call));
        repository.empty();
        assertTrue(repository.getAll().isEmpty());
    }
}
