/*
 * Tests ContactRepositoryDB and ContactMergeRepositoryDB on a fresh database for each test.
 * contact builds a contact whose native id and lookup key are derived from its id. The tests cover
 * storing phones and emails, insert and update replacing a contact's details, ordering by name,
 * equality that ignores phone order, finding contacts by the end of a number, and the merge
 * records.
 */
package mobi.mellaria.hmp.model.contact.repositories;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import mobi.mellaria.hmp.model.contact.Contact;
import mobi.mellaria.hmp.model.contact.ContactEmail;
import mobi.mellaria.hmp.model.contact.ContactMerge;
import mobi.mellaria.hmp.model.contact.ContactPhone;
import mobi.mellaria.hmp.repositories.db.TestDatabase;

@RunWith(RobolectricTestRunner.class)
public class ContactRepositoryDBTest {

    private Context context;
    private ContactRepository repository;

    @Before
    public void setUp() {
        context = TestDatabase.fresh();
        repository = new ContactRepositoryDB(context);
    }

    /**
     * contact("c1", "Zoe", a, b) gives phones c1-0 and c1-1, nativeId nc1 and lookup key kc1; each
     * strictPhoneNumber starts out equal to the raw number.
     */
    static Contact contact(String id, String name, String... numbers) {
        Contact contact = new Contact();
        contact.id = id;
        contact.fullName = name;
        contact.nativeId = "n" + id;
        contact.nativeLookupKey = "k" + id;
        for (String number : numbers) {
            ContactPhone phone = new ContactPhone();
            // The id uses the list size before the add, so phones are numbered from 0.
            phone.id = id + "-" + contact.phones.size();
            phone.contactId = id;
            phone.phoneNumber = number;
            phone.strictPhoneNumber = number;
            contact.phones.add(phone);
        }
        return contact;
    }

    private static List<String> names(List<Contact> contacts) {
        List<String> names = new ArrayList<>();
        for (Contact contact : contacts) {
            names.add(contact.fullName);
        }
        return names;
    }

    @Test
    public void savesAndReadsContactsWithPhonesAndEmails() {
        Contact zoe = contact("c1", "Zoe", "+33 6 12 34 56 78");
        zoe.isStarred = true;
        ContactEmail email = new ContactEmail();
        email.id = "e1";
        email.contactId = "c1";
        email.email = "zoe@example.org";
        zoe.emails.add(email);
        Contact adam = contact("c2", "Adam");
        adam.mellariaUserId = "u2";
        repository.insert(zoe);
        repository.insert(adam);
        // Stamps every stored contact, so both contacts read back with userId "me".
        repository.setUserId("me");

        Contact read = repository.get("c1");
        assertTrue(read.isStarred);
        assertEquals("me", read.userId);
        // The strict number is stored without spaces, while phoneNumber keeps its original
        // formatting.
        assertEquals("+33612345678", read.phones.get(0).strictPhoneNumber);
        assertEquals("+33 6 12 34 56 78", read.phones.get(0).phoneNumber);
        assertEquals("zoe@example.org", read.emails.get(0).email);
        // The email read back equals the inserted object under ContactEmail's equals.
        assertEquals(email, read.emails.get(0));
        assertEquals("c1", repository.getByNativeId("nc1").id);
        assertEquals("c2", repository.getByNativeLookupKey("kc2").id);
        assertEquals("c2", repository.getContactIdByNativeId("nc2"));
        assertTrue(repository.existsByNativeLookupKey("kc1"));
        // Sorted by name, not by insertion: Adam comes before Zoe.
        assertEquals(Arrays.asList("Adam", "Zoe"), names(repository.getAll()));
        // Index 1 is Zoe, read back with her single phone.
        assertEquals(1, repository.getAll().get(1).phones.size());
        // Only Adam has mellariaUserId set, which splits the contacts between these two lists.
        assertEquals(Arrays.asList("Adam"), names(repository.getAllMellaRia()));
        assertEquals(Arrays.asList("Zoe"), names(repository.getAllExceptMellaRia()));

        // insert replaces the row and its details
        repository.insert(contact("c1", "Zoe B"));
        // The list without details is also sorted by name, and it holds the renamed contact.
        assertEquals(Arrays.asList("Adam", "Zoe B"), names(repository.getAllNoDetails()));
        assertTrue(repository.get("c1").emails.isEmpty());
    }

    @Test
    public void updateReplacesDetailsAndDeleteRemovesThem() {
        repository.insert(contact("c1", "Zoe", "0611111111", "0622222222"));
        // update replaces the phone list: two phones become the single new one.
        repository.update(contact("c1", "Zoe", "0633333333"));
        // Updating an id that is not stored adds it, as exists("c2") shows below.
        repository.update(contact("c2", "Adam", "0644444444"));

        assertEquals(1, repository.get("c1").phones.size());
        assertEquals("0633333333", repository.get("c1").phones.get(0).phoneNumber);
        // The replaced number no longer leads to any contact.
        assertTrue(repository.getContactIdByPhoneNumber("0611111111").isEmpty());
        assertTrue(repository.exists("c2"));

        repository.delete("c1");
        // Deleting by id and deleting by object both remove the contact's row and its phones.
        repository.delete(repository.get("c2"));
        assertNull(repository.get("c1"));
        assertFalse(repository.existsByNativeId("nc2"));
        assertTrue(repository.getContactIdByPhoneNumber("0633333333").isEmpty());
    }

    @Test
    public void contactsWithTheSamePhonesInAnotherOrderHashAlike() {
        Contact zoe = contact("c1", "Zoe", "0611111111", "0622222222");
        Contact same = contact("c1", "Zoe", "0622222222", "0611111111");
        // Equality and hash code ignore the order of the phones.
        assertEquals(zoe, same);
        assertEquals(zoe.hashCode(), same.hashCode());
    }

    @Test
    public void findsContactsByTheEndOfTheirNumber() {
        repository.insert(contact("c1", "Zoe", "+33 6 12 34 56 78"));
        // A national-format query finds the contact stored in international format, since both end
        // in the same digits.
        assertEquals(Arrays.asList("c1"), repository.getContactIdByPhoneNumber("06 12 34 56 78"));

        // same last 8 digits: refined until one matches
        repository.insert(contact("c2", "Adam", "+44 7 12 34 56 78"));
        // Both stored numbers end in 12345678, yet each query returns only the contact whose
        // number matches more of its trailing digits.
        assertEquals(Arrays.asList("c1"), repository.getContactIdByPhoneNumber("0612345678"));
        assertEquals(Arrays.asList("c2"), repository.getContactIdByPhoneNumber("+447 12345678"));

        // never one match: the candidates of the last ambiguous level
        repository.insert(contact("c3", "Eve", "+33612345678"));
        // c1 and c3 have the same strict number, so neither can be preferred and both ids are
        // returned.
        assertEquals(Arrays.asList("c1", "c3"), repository.getContactIdByPhoneNumber("0612345678"));

        repository.insert(contact("c4", "Taxi", "36 15"));
        // A four-digit query finds the short number stored as "36 15", while the three-digit "615"
        // finds nothing even though the stored number ends with it.
        assertEquals(Arrays.asList("c4"), repository.getContactIdByPhoneNumber("3615"));
        assertTrue(repository.getContactIdByPhoneNumber("615").isEmpty());
        assertTrue(repository.getContactIdByPhoneNumber("0699999999").isEmpty());
        // A null number gives an empty list rather than null or an exception.
        assertTrue(repository.getContactIdByPhoneNumber(null).isEmpty());
    }

    @Test
    public void findsContactsWhosePhonesNeedStrictifying() {
        Contact zoe = contact("c1", "Zoe", "0611111111", "0622222222");
        // A null and an empty strict number both mark the contact as needing its numbers made
        // strict; c2, whose strict number is set, is not returned.
        zoe.phones.get(0).strictPhoneNumber = null;
        zoe.phones.get(1).strictPhoneNumber = "";
        repository.insert(zoe);
        repository.insert(contact("c2", "Adam", "0633333333"));

        List<Contact> found = repository.getAllWithEmptyStrictPhoneNumber();
        assertEquals(Arrays.asList("Zoe"), names(found));
        // The found contact carries all of its phones, not only the ones missing a strict number.
        assertEquals(2, found.get(0).phones.size());
    }

    /**
     * The lookup key is "k" plus the native id, and every merge points at contact c1.
     */
    private static ContactMerge merge(String id, String nativeId, String version) {
        ContactMerge merge = new ContactMerge();
        merge.id = id;
        merge.nativeId = nativeId;
        merge.nativeLookupKey = "k" + nativeId;
        merge.nativeVersion = version;
        merge.mergedContactPplId = "c1";
        return merge;
    }

    @Test
    public void recordsMergedNativeContacts() {
        ContactMergeRepository repository = new ContactMergeRepositoryDB(context);
        repository.insert(merge("m1", "n1", "1"));
        // A second insert with the same id replaces the record, so n1 reads back with version "2".
        repository.insert(merge("m1", "n1", "2"));
        // Updating an unknown id adds it, which brings the count to two.
        repository.update(merge("m2", "n2", "1"));

        assertEquals(2, repository.getAll().size());
        assertEquals("2", repository.getByNativeId("n1").nativeVersion);
        assertEquals("m2", repository.getByNativeLookupKey("kn2").id);
        assertTrue(repository.exists("m1") && repository.existsByNativeId("n2") && repository.existsByNativeLookupKey("kn1"));

        // One merge is removed by native id and the other by id.
        repository.deleteByNativeId("n1");
        repository.delete("m2");
        assertNull(repository.getByNativeId("n1"));
        assertFalse(repository.exists("m2"));
    }
}
