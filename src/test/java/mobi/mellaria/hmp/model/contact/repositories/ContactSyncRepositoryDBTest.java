/*
 * Checks that the contact sync queue keeps at most one pending change per contact id, using a
 * repository on a database emptied by TestDatabase.fresh(). The steps run in order: plain inserts,
 * a replacing insert, then removal by id and by entry.
 */
package mobi.mellaria.hmp.model.contact.repositories;

import static mobi.mellaria.hmp.model.contact.repositories.ContactRepositoryDBTest.contact;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import mobi.mellaria.hmp.model.contact.ContactSync;
import mobi.mellaria.hmp.repositories.db.TestDatabase;

@RunWith(RobolectricTestRunner.class)
public class ContactSyncRepositoryDBTest {

    @Test
    public void queuesOneChangePerContact() {
        ContactSyncRepository repository = new ContactSyncRepositoryDB(TestDatabase.fresh());
        // A second plain insert for c1 does not overwrite the first, so c1 stays CREATE and the
        // queue holds two rows, one each for c1 and c2.
        repository.insert(ContactSync.create(contact("c1", "Zoe")));
        repository.insert(ContactSync.update(contact("c1", "Zoe")));
        repository.insert(ContactSync.update(contact("c2", "Adam")));

        assertEquals(2, repository.getAll().size());
        assertEquals(ContactSync.Action.CREATE, repository.get("c1").action);

        // insertOrReplace, unlike insert, overwrites the pending action but still leaves one row
        // per contact, two in all.
        repository.insertOrReplace(ContactSync.delete(contact("c1", "Zoe")));
        assertEquals(ContactSync.Action.DELETE, repository.get("c1").action);
        assertEquals(2, repository.getAll().size());

        // Rows can be removed by contact id or by passing a ContactSync, and both ways empty the
        // queue here.
        repository.delete("c1");
        repository.delete(ContactSync.delete(contact("c2", "Adam")));
        assertNull(repository.get("c1"));
        assertTrue(repository.getAll().isEmpty());
    }
}
