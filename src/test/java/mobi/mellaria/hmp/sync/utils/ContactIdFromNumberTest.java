/*
 * Tests ContactSyncUtils.getContactIdFromNumber, which maps a phone number to a local contact id
 * using the contacts repository, the SMS repository and the device phone book. The helpers insert
 * contacts whose phones hold the same value in phoneNumber and strictPhoneNumber, and incoming SMS
 * to one number stamped with a contact and a time. The cases cover differently written numbers,
 * unknown or empty numbers, a number shared by two contacts and decided by the newest message, and
 * a number found only through the phone book's native contact id.
 */
package mobi.mellaria.hmp.sync.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.ContentValues;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;

import mobi.mellaria.hmp.AppRule;
import mobi.mellaria.hmp.model.contact.Contact;
import mobi.mellaria.hmp.model.contact.ContactPhone;
import mobi.mellaria.hmp.model.contact.repositories.ContactRepositoryDB;
import mobi.mellaria.hmp.model.sms.Sms;
import mobi.mellaria.hmp.model.sms.repositories.SmsRepositoryDB;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The thread lookup by number (ContactSyncUtils.getContactIdFromNumber) that threads and sends rest on. */
@RunWith(RobolectricTestRunner.class)
public class ContactIdFromNumberTest {

    @Rule
    public AppRule app = new AppRule();

    /**
     * Both repositories are passed to every lookup, because a number shared by several contacts is
     * settled from the SMS history.
     */
    private ContactRepositoryDB contacts;
    private SmsRepositoryDB smses;

    @Before
    public void setUp() {
        contacts = new ContactRepositoryDB(app.context);
        smses = new SmsRepositoryDB(app.context);
    }

    private void contact(String id, String nativeId, String... numbers) {
        Contact contact = new Contact();
        contact.id = id;
        contact.nativeId = nativeId;
        contact.fullName = id;
        for (String number : numbers) {
            ContactPhone phone = new ContactPhone();
            // The phone id joins contact id and number, so the same number can sit on two contacts
            // without an id clash.
            phone.id = id + number;
            phone.contactId = id;
            phone.phoneNumber = number;
            // Both number fields hold the same value, so a match does not depend on which of the
            // two fields the lookup compares.
            phone.strictPhoneNumber = number;
            contact.phones.add(phone);
        }
        contacts.insert(contact);
    }

    private void sms(String contactId, long created) {
        Sms sms = new Sms();
        // The id joins contact and time, so that contact and time can be combined freely without
        // an id clash.
        sms.id = contactId + created;
        sms.contactId = contactId;
        // Every SMS uses Anna's number; only the contact and the time differ between them.
        sms.phoneNumber = "+33644444444";
        sms.created = created;
        sms.type = Sms.Type.INCOMING;
        sms.status = Sms.Status.RECEIVED;
        smses.insert(sms);
    }

    private String lookup(String number) {
        return ContactSyncUtils.getContactIdFromNumber(app.context, contacts, smses, number);
    }

    @Test
    public void findsTheContactHoldingTheNumberWrittenAnyWay() {
        contact("anna", "1", "+33644444444");
        contact("bob", "2", "+33611111111");
        // The spaced international form and the national "06" form both resolve to the contact
        // stored as +33644444444.
        assertEquals("anna", lookup("+33 6 44 44 44 44"));
        assertEquals("anna", lookup("06 44 44 44 44"));
        assertEquals("bob", lookup("+33611111111"));
        // An unknown number and an empty string both give null rather than a contact.
        assertNull(lookup("+33699999999"));
        assertNull(lookup(""));
    }

    @Test
    public void aSharedNumberGoesToTheContactWithTheLatestMessage() {
        contact("anna", "1", "+33644444444");
        contact("anna-work", "2", "+33644444444");
        assertEquals("anna", lookup("+33644444444"));
        sms("anna", 100);
        sms("anna-work", 200);
        // The newest message decides: 200 beats 100 for "anna-work", then 300 beats 200 and the
        // number goes back to "anna".
        assertEquals("anna-work", lookup("+33644444444"));
        sms("anna", 300);
        assertEquals("anna", lookup("+33644444444"));
    }

    @Test
    public void aNumberOnlyThePhoneBookKnowsFindsTheContactByItsNativeId() {
        // Carl has no stored phones, only native id 7, so the match below can only come through
        // the phone book.
        contact("carl", "7");
        ContentValues row = new ContentValues();
        // A phone-book row under contact 7 holds the number with spaces, and the lookup finds it
        // and maps native id 7 to "carl".
        row.put(ContactsContract.Data.CONTACT_ID, 7);
        row.put(ContactsContract.Data.DISPLAY_NAME, "Carl");
        row.put(ContactsContract.Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE);
        row.put(Phone.NUMBER, "+33 6 55 55 55 55");
        app.context.getContentResolver().insert(ContactsContract.Data.CONTENT_URI, row);
        assertEquals("carl", lookup("+33655555555"));
    }
}
