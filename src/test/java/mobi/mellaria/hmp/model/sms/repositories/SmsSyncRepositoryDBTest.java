/*
 * Checks that the SMS sync queue merges successive changes to one message into a single pending
 * entry. CREATE absorbs a later UPDATE and disappears on DELETE, while DELETE replaces an UPDATE.
 * update queues only messages with nothing pending, and delete matches by message id alone.
 */
package mobi.mellaria.hmp.model.sms.repositories;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import mobi.mellaria.hmp.model.sms.SmsSync;
import mobi.mellaria.hmp.repositories.db.TestDatabase;

@RunWith(RobolectricTestRunner.class)
public class SmsSyncRepositoryDBTest {

    /**
     * Builds an entry that is not yet stored, holding only an id and an action.
     */
    private static SmsSync sync(String smsId, SmsSync.Action action) {
        SmsSync sync = new SmsSync();
        sync.smsId = smsId;
        sync.action = action;
        return sync;
    }

    @Test
    public void keepsOnePendingChangePerMessage() {
        SmsSyncRepository repository = new SmsSyncRepositoryDB(TestDatabase.fresh());
        // CREATE then DELETE cancel out
        repository.insert(sync("s1", SmsSync.Action.CREATE));
        // A later UPDATE on a pending CREATE is absorbed, so the entry stays CREATE.
        repository.insert(sync("s1", SmsSync.Action.UPDATE));
        assertEquals(SmsSync.Action.CREATE, repository.get("s1").action);
        repository.insert(sync("s1", SmsSync.Action.DELETE));
        assertNull(repository.get("s1"));

        // UPDATE then DELETE leaves the DELETE
        repository.insert(sync("s2", SmsSync.Action.UPDATE));
        // DELETE replaces a pending UPDATE instead of adding a second entry for s2.
        repository.insert(sync("s2", SmsSync.Action.DELETE));
        assertEquals(SmsSync.Action.DELETE, repository.get("s2").action);

        // update only queues a message that has no pending change
        repository.update(sync("s2", SmsSync.Action.UPDATE));
        repository.update(sync("s3", SmsSync.Action.UPDATE));
        assertEquals(SmsSync.Action.DELETE, repository.get("s2").action);
        assertEquals(SmsSync.Action.UPDATE, repository.get("s3").action);
        // Two entries remain: s2 with DELETE and s3 with UPDATE. s1 was dropped when its CREATE
        // met DELETE.
        assertEquals(2, repository.getAll().size());

        // The action of the argument does not matter for removal: passing an UPDATE still removes
        // the pending DELETE for s2.
        repository.delete(sync("s2", SmsSync.Action.UPDATE));
        assertNull(repository.get("s2"));
        repository.empty();
        assertTrue(repository.getAll().isEmpty());
    }
}
