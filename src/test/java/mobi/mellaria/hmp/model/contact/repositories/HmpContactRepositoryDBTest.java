/*
 * Checks the repository for contact data that comes from the server. Server updates are upserts
 * keyed by contactId. Deleting a contact also records its id in a separate deletes list, and
 * saveDeletes clears that list. getSince filters by version, and its lower bound is inclusive.
 * Each test starts from a database deleted in setUp.
 */
package mobi.mellaria.hmp.model.contact.repositories;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import mobi.mellaria.hmp.model.contact.HmpContact;
import mobi.mellaria.hmp.repositories.db.TestDatabase;

@RunWith(RobolectricTestRunner.class)
public class HmpContactRepositoryDBTest {

    private HmpContactRepository repository;

    /**
     * Each test builds its repository on a newly deleted database, so rows written by another test
     * never show up.
     */
    @Before
    public void setUp() {
        repository = new HmpContactRepositoryDB(TestDatabase.fresh());
    }

    /**
     * Sets only the fields these tests read. Nothing is stored until it is passed to update.
     */
    private static HmpContact hmp(String contactId, int stars, long version) {
        HmpContact contact = new HmpContact();
        contact.contactId = contactId;
        contact.stars = stars;
        contact.version = version;
        return contact;
    }

    @Test
    public void storesServerUpdatesAndRecordsDeletes() {
        // update acts as an upsert on contactId: the second c1 write replaces stars 3 with 5, and
        // the total stays at two.
        repository.update(hmp("c1", 3, 100));
        repository.update(hmp("c1", 5, 200));
        repository.update(hmp("c2", 1, 100));

        assertEquals(2, repository.getAll().size());
        assertEquals(5, repository.get("c1").stars);
        assertTrue(repository.getDeletes().isEmpty());

        // Besides removing the row, delete adds the id to the deletes list, which stays filled
        // until saveDeletes(null) empties it.
        repository.delete("c2");
        assertNull(repository.get("c2"));
        assertEquals(Arrays.asList("c2"), repository.getDeletes());

        repository.saveDeletes(null);
        assertTrue(repository.getDeletes().isEmpty());
        repository.empty();
        assertTrue(repository.getAll().isEmpty());
    }

    @Test
    public void getSinceIncludesTheGivenVersion() {
        repository.update(hmp("c1", 1, 100));
        repository.update(hmp("c2", 1, 200));
        repository.update(hmp("c3", 1, 300));

        // Results are gathered into a set because the test does not rely on the order getSince
        // returns them in.
        Set<String> ids = new HashSet<>();
        for (HmpContact contact : repository.getSince(200)) {
            ids.add(contact.contactId);
        }
        assertEquals(new HashSet<>(Arrays.asList("c2", "c3")), ids);
    }
}
