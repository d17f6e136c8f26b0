/*
 * Drives the contact jobs through JobsRule: device contacts are written with deviceContact, a
 * backup or job is started, and runServices returns the names of the services that ran, in order.
 * Each test checks those names and then reads the resulting rows from the contact, merge and sync
 * repositories. The merge test checks the kept contacts and also the bookkeeping behind them: one
 * merge row and one DELETE sync row for each contact that disappeared, and a single contacts sync
 * request.
 */
package mobi.mellaria.hmp.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.provider.ContactsContract.Data;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import mobi.mellaria.hmp.JobsRule;
import mobi.mellaria.hmp.model.contact.Contact;
import mobi.mellaria.hmp.model.contact.ContactMerge;
import mobi.mellaria.hmp.model.contact.ContactPhone;
import mobi.mellaria.hmp.model.contact.ContactSync;
import mobi.mellaria.hmp.model.contact.repositories.ContactMergeRepositoryDB;
import mobi.mellaria.hmp.model.contact.repositories.ContactRepositoryDB;
import mobi.mellaria.hmp.model.contact.repositories.ContactSyncRepositoryDB;
import mobi.mellaria.hmp.sync.SyncUtils;
import mobi.mellaria.hmp.utils.SharedPrefs;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The contacts merge, strictify and updates jobs, and the merge's choice of the contact kept. */
@RunWith(RobolectricTestRunner.class)
public class ContactsServicesTest {

    @Rule
    public JobsRule app = new JobsRule();

    private ContactRepositoryDB contacts;

    @Before
    public void registered() {
        // The repository is built before registered() so every test reads the same local contacts
        // table that the jobs write.
        contacts = new ContactRepositoryDB(app.context);
        app.registered();
    }

    /**
     * Starts the initial backup and drains every service it chains into, returning their names in
     * run order so a caller can assert which jobs followed.
     */
    private List<String> backUp() {
        InitialBackupService.start(app.context);
        return app.runServices();
    }

    /**
     * Collects the strict numbers and sorts them in natural order (sort(null)), so comparisons
     * don't depend on the order the phone rows were stored in.
     */
    private List<String> numbers(Contact contact) {
        List<String> numbers = new ArrayList<>();
        for (ContactPhone phone : contact.phones) numbers.add(phone.strictPhoneNumber);
        numbers.sort(null);
        return numbers;
    }

    @Test
    public void eachMergedContactGoesIntoOneThatStays() {
        // Bob 1 and 3 share no number but each shares one with Bob 2.
        app.deviceContact(1, "Bob", "+33611111111");
        app.deviceContact(2, "Bob", "+33611111111", "+33622222222");
        app.deviceContact(3, "Bob", "+33622222222");
        app.deviceContact(4, "Dan", "+33633333333", "+33644444444");
        app.deviceContact(5, "Dan", "+33633333333", "+33644444444");
        app.deviceContact(6, "Eve", "+33611111111");
        // The backup alone must chain into the merge job, with no other trigger.
        assertTrue(backUp().contains("ContactsMergeService"));

        List<ContactMerge> merges = new ContactMergeRepositoryDB(app.context).getAll();
        List<String> kept = new ArrayList<>();
        // Each kept contact becomes the name followed by its sorted number list, so the whole list
        // can be compared as strings.
        for (Contact contact : contacts.getAll()) kept.add(contact.fullName + numbers(contact));
        kept.sort(null);
        // The pair of Dans keeps one. Of the chain of Bobs, the one taken first keeps its duplicate's
        // numbers; the third Bob, whose only number it now holds too, may be left beside it.
        assertTrue(kept.toString(), kept.containsAll(Arrays.asList("Bob[+33611111111, +33622222222]",
                "Dan[+33633333333, +33644444444]", "Eve[+33611111111]")));
        // After sorting, the two-number entry comes first because '1' sorts before '2' at the
        // first differing digit, so a fourth entry can only be the one-number entry at index 1,
        // ahead of the other name and the single-number contact.
        assertTrue(kept.toString(), kept.size() == 3 || kept.size() == 4 && kept.get(1).matches("Bob\\[[^,]*\\]"));
        // Six device contacts went in, so each missing one has exactly one merge row: three kept
        // means three merges, four kept means two.
        assertEquals(6 - kept.size(), merges.size());
        for (ContactMerge merge : merges) {
            Contact into = contacts.get(merge.mergedContactPplId);
            // Native ids 4 and 5 are the identical pair; every other merge row must point into a
            // contact with the chain's name, so the contact that only shares a number but not a
            // name is never merged.
            assertEquals(into.fullName, merge.nativeId.equals("4") || merge.nativeId.equals("5") ? "Dan" : "Bob");
            // A merged-away contact can no longer be found by its device id.
            assertNull(contacts.getByNativeId(merge.nativeId));
        }
        // Each merge also queues exactly one DELETE sync row, so the server drops the same
        // contacts.
        assertEquals(merges.size(), new ContactSyncRepositoryDB(app.context).getAll().stream()
                .filter(row -> row.action == ContactSync.Action.DELETE).count());
        // The whole backup-plus-merge run asks for one contacts sync, not one per merge.
        assertEquals(1, app.syncsAsked(SyncUtils.AUTHORITY_CONTACTS));
    }

    @Test
    public void strictifyGivesNationalNumbersTheirCountryThenMerges() {
        // A number with no country code; the backup leaves its strict number empty, so the two
        // contacts don't share a number yet and both stay.
        app.deviceContact(1, "Carl", "06 11 11 11 11");
        app.deviceContact(2, "Carl", "+33611111111");
        backUp();
        assertEquals(2, contacts.getAll().size());

        // As the main screen does the first time it opens after the registration.
        ContactsStrictifyService.runInitialPhoneStrictifyService(app.context);
        // The strictify job chains into the merge itself, which is why the merge runs second.
        assertEquals(Arrays.asList("ContactsStrictifyService", "ContactsMergeService"), app.runServices());
        // This flag records that the one-time strictify has run.
        assertTrue(SharedPrefs.getBoolean(app.context, "contacts_phone_strictify_service_ran"));
        List<Contact> kept = contacts.getAll();
        assertEquals(1, kept.size());
        // Once the national number got its country code, both contacts had the same name and
        // number and were merged into one.
        assertEquals(Arrays.asList("+33611111111"), numbers(kept.get(0)));
    }

    @Test
    public void updatesFollowTheDeviceEditsAndDeletions() {
        app.deviceContact(1, "Bob", "+33698765432");
        app.deviceContact(2, "Carl", "+33611111111");
        backUp();
        // Read before the device deletion so its local id is still known when checking the sync
        // row afterwards.
        Contact carl = contacts.getByNativeId("2");
        ContentValues renamed = new ContentValues();
        renamed.put(Data.DISPLAY_NAME, "Bobby");
        // Renames every data row of device contact 1.
        app.context.getContentResolver().update(Data.CONTENT_URI, renamed, Data.CONTACT_ID + "=1", null);
        // Adds a national-format number to the same contact; the updates job stores it with its
        // country code, unlike the initial backup.
        app.deviceContact(1, "Bobby", "06 22 22 22 22");
        // Deleting all data rows of contact 2 removes it from the device.
        app.context.getContentResolver().delete(Data.CONTENT_URI, Data.CONTACT_ID + "=2", null);

        app.run(app.coreStart);
        // The core start alone queues the updates job and nothing else.
        assertEquals(Arrays.asList("ContactsUpdatesService"), app.runServices());
        Contact bob = contacts.getByNativeId("1");
        assertEquals("Bobby", bob.fullName);
        // The national number became "+33622222222" and sorts ahead of the original one.
        assertEquals(Arrays.asList("+33622222222", "+33698765432"), numbers(bob));
        assertNull(contacts.get(carl.id));
        // The local contact is gone, but its sync row stays under the same id as a DELETE, so the
        // server can be told.
        assertEquals(ContactSync.Action.DELETE, new ContactSyncRepositoryDB(app.context).get(carl.id).action);
        assertEquals(1, app.syncsAsked(SyncUtils.AUTHORITY_CONTACTS));
    }
}
