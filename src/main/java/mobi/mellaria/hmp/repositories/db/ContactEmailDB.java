/*
 * Stores email addresses that belong to contacts in a four-column SQLite table, one row per
 * address, linked to its contact by contactId. It converts between ContactEmail objects and rows
 * and supplies create, index, drop and empty statements. It also adds two per-contact operations:
 * fetching all addresses of a contact and deleting them all. Both operations filter on the indexed
 * contactId column using the Contact's id.
 */
package mobi.mellaria.hmp.repositories.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

import mobi.mellaria.hmp.model.contact.Contact;
import mobi.mellaria.hmp.model.contact.ContactEmail;

public class ContactEmailDB extends SimpleDB<ContactEmail> {

    public static final String TABLE_NAME = "contacts_email";
    public static final String FIELD_ID          = "id";
    public static final String FIELD_CONTACT_ID  = "contactId";
    public static final String FIELD_TITLE       = "title";
    public static final String FIELD_EMAIL       = "email";

    private static String[] allColumns = {
            FIELD_ID, 
            FIELD_CONTACT_ID,
            FIELD_TITLE,
            FIELD_EMAIL };
    /**
     * Built on the first getInstance call and reused; the Context passed on later calls is
     * ignored.
     */
    private static ContactEmailDB instance = null; 

    private ContactEmailDB(Context context) {
        super(context, TABLE_NAME, allColumns);
    }

    public static ContactEmailDB getInstance(Context context) {
        if (instance == null) {
            instance = new ContactEmailDB(context);
        }
        return instance;
    }

    public static String getCreateQuery() {
        return "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + 
                "(" + FIELD_ID + " TEXT PRIMARY KEY" +
                "," + FIELD_CONTACT_ID + " TEXT" +
                "," + FIELD_TITLE + " TEXT" +
                "," + FIELD_EMAIL + " TEXT" +
                ")";
    }

    /**
     * Returns the index statements to run once the table exists; the index on contactId serves the
     * per-contact query and delete below.
     */
    public static List<String> getCreateIndex() {
        List<String> indexes = new ArrayList<String>();
        indexes.add("CREATE INDEX IF NOT EXISTS contact_id_indexed ON "+TABLE_NAME+" ("+FIELD_CONTACT_ID+")");
        return indexes;
    }

    public static String getDropQuery() {
        return getDropQuery(TABLE_NAME);
    }

    public static String getEmptyQuery() {
        return getEmptyQuery(TABLE_NAME);
    }

    @Override
    public ContentValues toValues(ContactEmail object) {
        ContentValues values = new ContentValues();
        values.put(FIELD_ID,         object.id);
        values.put(FIELD_CONTACT_ID, object.contactId);
        values.put(FIELD_TITLE,      object.title);
        values.put(FIELD_EMAIL,     object.email);
        return values;
    }

    @Override
    public ContactEmail toObject(Cursor cursor) {
        ContactEmail object = new ContactEmail();
        object.id        = cursor.getString(cursor.getColumnIndex(FIELD_ID));
        object.contactId = cursor.getString(cursor.getColumnIndex(FIELD_CONTACT_ID));
        object.title     = cursor.getString(cursor.getColumnIndex(FIELD_TITLE));
        object.email     = cursor.getString(cursor.getColumnIndex(FIELD_EMAIL));
        return object;
    }

    public List<ContactEmail> getAllForContact(Contact contact) {
        List<ContactEmail> objects = new ArrayList<ContactEmail>();
        // contact must be non-null, since its id is read directly and bound as a parameter. Each
        // matching row goes through toObject, and the cursor is closed before returning. No
        // matches give an empty list.
        Cursor cursor = database.query(TABLE_NAME, allColumns, FIELD_CONTACT_ID+"=?", new String[]{String.valueOf(contact.id)}, null, null, null);
        while (cursor.moveToNext()) {
            ContactEmail object = this.toObject(cursor);
            objects.add(object);
        }
        cursor.close();
        return objects;
    }

    public void deleteAll(Contact contact) {
        // Removes every address row whose contactId matches in one statement; a contact with no
        // addresses deletes nothing.
        database.delete(TABLE_NAME, FIELD_CONTACT_ID+"=?", new String[]{String.valueOf(contact.id)});
    }

}
