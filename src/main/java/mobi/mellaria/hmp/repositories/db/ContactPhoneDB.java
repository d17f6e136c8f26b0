/*
 * Stores phone numbers that belong to contacts in a five-column SQLite table. Each row keeps both
 * a number passed through PhoneUtils.strictify and the number as given. Rows link to their contact
 * through contactId, and two indexes cover the strict number and the contact id. Besides
 * converting between ContactPhone objects and rows, the class fetches all numbers of a contact and
 * deletes them all, both filtered by the Contact's id.
 */
package mobi.mellaria.hmp.repositories.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

import mobi.mellaria.hmp.model.contact.Contact;
import mobi.mellaria.hmp.model.contact.ContactPhone;
import mobi.mellaria.hmp.utils.PhoneUtils;

public class ContactPhoneDB extends SimpleDB<ContactPhone> {

    public static final String TABLE_NAME = "contacts_phone";
    public static final String FIELD_ID = "id";
    public static final String FIELD_CONTACT_ID = "contactId";
    public static final String FIELD_TITLE = "title";
    public static final String FIELD_STRICT_PHONE_NUMBER = "strictPhoneNumber";
    public static final String FIELD_PHONE_NUMBER = "phoneNumber";

    public static String[] allColumns = {
            FIELD_ID,
            FIELD_CONTACT_ID,
            FIELD_TITLE,
            FIELD_STRICT_PHONE_NUMBER,
            FIELD_PHONE_NUMBER
    };
    /**
     * Built on the first getInstance call and reused; the Context of later calls is ignored.
     */
    private static ContactPhoneDB instance = null;

    private ContactPhoneDB(Context context) {
        super(context, TABLE_NAME, allColumns);
    }

    public static ContactPhoneDB getInstance(Context context) {
        if (instance == null) {
            instance = new ContactPhoneDB(context);
        }
        return instance;
    }

    public static String getCreateQuery() {
        return "CREATE TABLE IF NOT EXISTS " + TABLE_NAME +
                "(" + FIELD_ID + " TEXT PRIMARY KEY" +
                "," + FIELD_CONTACT_ID + " TEXT" +
                "," + FIELD_TITLE + " TEXT" +
                "," + FIELD_STRICT_PHONE_NUMBER + " TEXT" +
                "," + FIELD_PHONE_NUMBER + " TEXT" +
                ")";
    }

    public static List<String> getCreateIndex() {
        List<String> indexes = new ArrayList<String>();
        // One index covers lookups on the strict number column; the contact id index serves
        // getAllForContact and deleteAll.
        indexes.add("CREATE INDEX IF NOT EXISTS strict_phone_number_indexed ON " + TABLE_NAME + " (" + FIELD_STRICT_PHONE_NUMBER + ")");
        indexes.add("CREATE INDEX IF NOT EXISTS contact_id_indexed ON " + TABLE_NAME + " (" + FIELD_CONTACT_ID + ")");
        return indexes;
    }

    public static String getDropQuery() {
        return getDropQuery(TABLE_NAME);
    }

    public static String getEmptyQuery() {
        return getEmptyQuery(TABLE_NAME);
    }

    @Override
    public ContentValues toValues(ContactPhone object) {
        ContentValues values = new ContentValues();
        values.put(FIELD_ID, object.id);
        values.put(FIELD_CONTACT_ID, object.contactId);
        values.put(FIELD_TITLE, object.title);
        // Only the strict column is converted: strictify is applied to the object's
        // strictPhoneNumber, while phoneNumber is stored as given, so toObject returns the
        // converted value in strictPhoneNumber.
        values.put(FIELD_STRICT_PHONE_NUMBER, PhoneUtils.strictify(object.strictPhoneNumber));
        values.put(FIELD_PHONE_NUMBER, object.phoneNumber);
        return values;
    }

    @Override
    public ContactPhone toObject(Cursor cursor) {
        ContactPhone object = new ContactPhone();
        object.id = cursor.getString(cursor.getColumnIndex(FIELD_ID));
        object.contactId = cursor.getString(cursor.getColumnIndex(FIELD_CONTACT_ID));
        object.title = cursor.getString(cursor.getColumnIndex(FIELD_TITLE));
        object.strictPhoneNumber = cursor.getString(cursor.getColumnIndex(FIELD_STRICT_PHONE_NUMBER));
        object.phoneNumber = cursor.getString(cursor.getColumnIndex(FIELD_PHONE_NUMBER));
        return object;
    }

    public List<ContactPhone> getAllForContact(Contact contact) {
        // Starts as null, so a null contact returns null rather than an empty list, and callers
        // must handle both.
        List<ContactPhone> objects = null;
        if (contact != null) {
            objects = new ArrayList<ContactPhone>();
            // The id is bound as a parameter, and rows are converted with toObject. The cursor is
            // closed after the loop, so a contact with no numbers gets an empty list.
            Cursor cursor = database.query(TABLE_NAME, allColumns, FIELD_CONTACT_ID + "=?", new String[]{String.valueOf(contact.id)}, null, null, null);
            while (cursor.moveToNext()) {
                ContactPhone object = this.toObject(cursor);
                objects.add(object);
            }
            cursor.close();
        }
        return objects;
    }

    public void deleteAll(Contact contact) {
        // Unlike getAllForContact, this has no null check, so contact must be non-null.
        database.delete(TABLE_NAME, FIELD_CONTACT_ID + "=?", new String[]{String.valueOf(contact.id)});
    }

}
