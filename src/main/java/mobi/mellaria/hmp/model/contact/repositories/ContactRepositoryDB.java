/*
 * Stores contacts across three tables: ContactDB holds the contact rows, while ContactPhoneDB and
 * ContactEmailDB hold phones and emails tied to a contact. Read methods fetch contact rows first
 * and then, unless a NoDetails variant is used, attach phones and emails with separate queries per
 * contact. Writes put the contact row first, then each phone and email. Deletes remove the contact
 * row together with its phone and email rows. Phone-number lookup narrows candidates by matching
 * stored numbers against the query minified at rising levels until a single match remains.
 */
package mobi.mellaria.hmp.model.contact.repositories;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

import mobi.mellaria.hmp.model.contact.Contact;
import mobi.mellaria.hmp.model.contact.ContactEmail;
import mobi.mellaria.hmp.model.contact.ContactPhone;
import mobi.mellaria.hmp.repositories.db.ContactDB;
import mobi.mellaria.hmp.repositories.db.ContactEmailDB;
import mobi.mellaria.hmp.repositories.db.ContactMergeDB;
import mobi.mellaria.hmp.repositories.db.ContactPhoneDB;
import mobi.mellaria.hmp.utils.Logs;
import mobi.mellaria.hmp.utils.PhoneUtils;
import mobi.mellaria.hmp.utils.StringUtils;

public class ContactRepositoryDB implements ContactRepository {
    private static final String TAG = "[ContactRepositoryDB]";

    ContactDB db = null;
    ContactPhoneDB dbPhones = null;
    ContactEmailDB dbEmails = null;
    ContactMergeDB dbMerge = null;

    public ContactRepositoryDB(Context context) {
        this.db = ContactDB.getInstance(context);
        this.dbPhones = ContactPhoneDB.getInstance(context);
        this.dbEmails = ContactEmailDB.getInstance(context);
        this.dbMerge = ContactMergeDB.getInstance(context);
    }

    @Override
    public Contact get(String contactId) {
        // Phones and emails are loaded only when the contact row exists, so a missing id returns
        // null with no further queries.
        Contact contact = this.db.get(contactId);
        if (contact != null) {
            contact.phones = this.dbPhones.getAllForContact(contact);
            contact.emails = this.dbEmails.getAllForContact(contact);
        }
        return contact;
    }

    @Override
    public Contact getByNativeId(String nativeId) {
        Contact contact = this.db.getFromNativeId(nativeId);
        if (contact != null) {
            contact.phones = this.dbPhones.getAllForContact(contact);
            contact.emails = this.dbEmails.getAllForContact(contact);
        }

        return contact;
    }


    @Override
    public Contact getByNativeLookupKey(String nativeLookupKey) {
        Contact contact = this.db.getFromNativeLookupKey(nativeLookupKey);
        if (contact != null) {
            contact.phones = this.dbPhones.getAllForContact(contact);
            contact.emails = this.dbEmails.getAllForContact(contact);
        }

        return contact;
    }

    @Override
    public List<Contact> getAll() {
        // Each contact costs one phone query and one email query, so a list of N contacts takes 1
        // + 2N queries.
        List<Contact> contacts = this.getAllNoDetails();
        for (Contact contact : contacts) {
            contact.phones = this.dbPhones.getAllForContact(contact);
            contact.emails = this.dbEmails.getAllForContact(contact);
        }

        return contacts;
    }

    @Override
    public List<Contact> getAllNoDetails() {
        // Rows are sorted by fullName ascending, the same order the filtered variants below use.
        return this.db.getAll("fullName ASC");
    }


    @Override
    public List<Contact> getAllMellaRia() {
        List<Contact> contacts = this.getAllMellaRiaNoDetails();
        for (Contact contact : contacts) {
            contact.phones = this.dbPhones.getAllForContact(contact);
            contact.emails = this.dbEmails.getAllForContact(contact);
        }
        return contacts;
    }

    @Override
    public List<Contact> getAllMellaRiaNoDetails() {
        // Contacts with a non-null mellariaUserId count as MellaRia contacts.
        // getAllExceptMellaRiaNoDetails uses the opposite condition, so between them every row
        // is covered.
        return this.db.getAllWhere("mellariaUserId IS NOT NULL", "fullName ASC");
    }

    @Override
    public List<Contact> getAllExceptMellaRia() {
        List<Contact> contacts = this.getAllExceptMellaRiaNoDetails();
        for (Contact contact : contacts) {
            contact.phones = this.dbPhones.getAllForContact(contact);
            contact.emails = this.dbEmails.getAllForContact(contact);
        }
        return contacts;
    }

    @Override
    public List<Contact> getAllExceptMellaRiaNoDetails() {
        return this.db.getAllWhere("mellariaUserId IS NULL", "fullName ASC");
    }

    @Override
    public List<Contact> getAllWithEmptyStrictPhoneNumber() {
        // Selects phone rows whose strictPhoneNumber is NULL or the empty string, with the empty
        // string bound as a parameter.
        List<ContactPhone> phones = this.dbPhones.getAllWhere(
                "strictPhoneNumber IS NULL OR strictPhoneNumber=?", new String[]{""},
                "contactId", null, null);

        List<Contact> contacts = new ArrayList<>();
        for (ContactPhone phone : phones) {
            // Each usable phone is turned into a full contact through get, which also loads phones
            // and emails. Phones without a contactId are logged and skipped, and contacts that no
            // longer exist are dropped.
            if (phone != null && phone.contactId != null) {
                Contact contact = get(phone.contactId);
                if (contact != null) {
                    contacts.add(contact);
                }
            } else {
                Logs.warn(TAG, "[getAllWithEmptyStrictPhoneNumber] phone or phone.id null, skipping.");
            }
        }

        return contacts;
    }

    @Override
    public void insert(Contact contact) {
        if(contact != null) {
            // Insert replaces by id: delete(contact) clears the old row plus its phones and emails
            // before anything new is written.
            if (this.db.exists("id", contact.id)) {
                this.delete(contact);
            }

            this.db.insert(contact);

            // contact.phones and contact.emails are iterated directly, so both must be non-null;
            // each element is inserted as given.
            for (ContactPhone phone : contact.phones) {
                this.dbPhones.insert(phone);
            }

            for (ContactEmail email : contact.emails) {
                this.dbEmails.insert(email);
            }
        }
    }

    @Override
    public void update(Contact contact) {
        if(contact != null) {
            // Unlike insert, the delete here runs without an existence check. The contact row is
            // then written before its phone and email rows.
            this.delete(contact);
            this.db.insert(contact);

            // Phones and emails for this contact are cleared before reinsertion, so the stored
            // rows end up matching contact.phones and contact.emails exactly.
            this.dbPhones.deleteAll(contact);
            for (ContactPhone phone : contact.phones) {
                this.dbPhones.insert(phone);
            }

            this.dbEmails.deleteAll(contact);
            for (ContactEmail email : contact.emails) {
                this.dbEmails.insert(email);
            }
        }
    }

    @Override
    public boolean exists(String id) {
        return this.db.exists("id", id);
    }

    @Override
    public boolean existsByNativeId(String nativeId) {
        return this.db.exists("nativeId", nativeId);
    }

    @Override
    public boolean existsByNativeLookupKey(String nativeLookupKey) {
        return this.db.exists("nativeLookupKey", nativeLookupKey);
    }

    @Override
    public void delete(Contact contact) {
        if(contact != null) {
            // Phone and email rows are removed through the contact object here, while
            // delete(String) below removes them by matching the contactId column.
            this.db.delete(contact.id);
            this.dbPhones.deleteAll(contact);

            this.dbEmails.deleteAll(contact);
        }
    }

    @Override
    public void delete(String id) {
        if (id != null && !id.isEmpty()) {
            // delete contact
            this.db.delete(id);

            // The same id is used both as the contact's row id and as the contactId of its phone
            // and email rows.
            this.dbPhones.delete("contactId", id);
            this.dbEmails.delete("contactId", id);
        }
    }

    @Override
    public List<String> getContactIdByPhoneNumber(String phoneNumber) {
        // Always returns a list, empty when the number is null, empty or unmatched. A contact id
        // can appear more than once when several of its phones match.
        List<String> contactIds = new ArrayList<>();

        // The first lookup uses level 7; a single hit here is returned at once, without trying
        // stricter levels.
        List<ContactPhone> contactPhoneFrom = getContactPhoneFromNumber(phoneNumber, 7);
        if (contactPhoneFrom != null && contactPhoneFrom.size() > 0) {
            if (contactPhoneFrom.size() > 1) {
                // Try minification levels 8 to 10 until a single match is found
                List<ContactPhone> lastContactPhoneFrom = new ArrayList<>();
                int minifyLevel = 8;
                // Trace: with three matches at level 7, the body copies them into
                // lastContactPhoneFrom, then the update runs the level-8 lookup and raises
                // minifyLevel to 9. This repeats for levels 9 and 10, and the loop stops once a
                // lookup yields at most one match or level 10 has run. lastContactPhoneFrom
                // therefore holds the list from the lookup before the latest one.
                for (; contactPhoneFrom.size() > 1 && minifyLevel < 11; contactPhoneFrom = getContactPhoneFromNumber(phoneNumber, minifyLevel), minifyLevel++) {
                    lastContactPhoneFrom.clear();
                    lastContactPhoneFrom.addAll(contactPhoneFrom);
                }

                // If we found one, we are done
                if (contactPhoneFrom.size() == 1) {
                    contactIds.add(contactPhoneFrom.get(0).contactId);
                } else {
                    // No single match: keep the candidates from the last ambiguous lookup
                    for (ContactPhone contactPhone : lastContactPhoneFrom) {
                        // For example, if level 8 finds nothing after three level-7 matches, all
                        // three level-7 contact ids are returned.
                        contactIds.add(contactPhone.contactId);
                    }
                }
            } else {
                // There is a single value, it is the strongest value we can find, minLength = 7
                contactIds.add(contactPhoneFrom.get(0).contactId);
            }
        }

        return contactIds;
    }

    /**
     * Builds the phone query used above; a null or empty number short-circuits to an empty list
     * without touching the database.
     */
    public List<ContactPhone> getContactPhoneFromNumber(String phone, int minLength) {
        List<ContactPhone> contactPhones;

        if (StringUtils.isNullOrEmpty(phone)) { // What's the point in searching for null values
            contactPhones = new ArrayList<>();
        } else {
            String where = "=";
            String strictified = PhoneUtils.strictify(phone);
            String value;
            // A longer number is minified to this level and matched with LIKE '%value', so any
            // stored strictPhoneNumber ending in that value matches. For example, with minLength
            // 7, a 12-digit strictified number uses LIKE, while a 7-digit one uses '='.
            if (strictified.length() > minLength) {
                String minified = PhoneUtils.minify(strictified, minLength);

                where = "LIKE";
                value = "%" + minified;
            } else {
                // Exact match for numbers not longer than minLength
                value = strictified;
            }

            contactPhones = new ArrayList<>();
            SQLiteDatabase db = this.dbPhones.getDatabase();
            // Only the operator is spliced into the selection; the value itself is bound as a
            // parameter. Rows come straight from the contacts_phone table through the helper's
            // database, are mapped by ContactPhoneDB.toObject, and the cursor is closed after
            // reading.
            Cursor cursor = db.query("contacts_phone", ContactPhoneDB.allColumns, "strictPhoneNumber " + where + " ?", new String[]{value}, null, null, null);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    ContactPhone phoneAt = this.dbPhones.toObject(cursor);
                    contactPhones.add(phoneAt);
                }

                cursor.close();
            }
        }
        return contactPhones;
    }

    @Override
    public void empty() {
        Logs.debug("[CONTACT][REPOSITORY] empty()");
        // Clears the contact, phone and email tables; the merge table behind dbMerge is not
        // emptied here.
        this.db.empty();
        this.dbPhones.empty();
        this.dbEmails.empty();
    }

    @Override
    public void setUserId(String userId) {
        // The user id is only passed on to ContactDB; this class keeps no copy.
        this.db.setUserId(userId);
    }

    @Override
    public String getContactIdByNativeId(String nativeId) {
        // Looks the row up by the nativeId column and returns only its id, or null when no row
        // matches; phones and emails are not loaded.
        Contact contact = this.db.get("nativeId", nativeId);
        if(contact != null) {
            return contact.id;
        } else {
            return null;
        }
    }


}
