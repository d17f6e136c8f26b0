/*
 * Persists Contact records in an eleven-column SQLite table and converts between Contact objects
 * and rows. Besides its own id, each row holds nativeId, nativeLookupKey and nativeVersion values.
 * The class adds lookups by native id and by native lookup key on top of the generic access
 * inherited from SimpleDB. The starred flag is kept as an integer, and a single instance created
 * on first request serves all callers.
 */
package mobi.mellaria.hmp.repositories.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import mobi.mellaria.hmp.model.contact.Contact;

public class ContactDB extends SimpleDB<Contact> {

    public static final String FIELD_BIRTHDAY = "dateOfBirth";
    public static final String FIELD_IS_STARRED = "isStarred";
    public static final String FIELD_DETAILS = "details";
    public static final String FIELD_VERSION = "version";
    public static final String FIELD_NATIVE_VERSION = "nativeVersion";
    public static final String FIELD_NATIVE_LOOKUP_KEY = "nativeLookupKey";

    public static final String FIELD_USER_ID = "userId";

    public static final String FIELD_ID = "id";
    public static final String FIELD_NATIVE_ID = "nativeId";
    /**
     * The column text is mellariaUserId, which the constant's name does not match, so search by
     * both when changing this mapping.
     */
    public static final String FIELD_PPL_USER_ID = "mellariaUserId";
    public static final String FIELD_FULL_NAME = "fullName";

    public static final String TABLE_NAME = "contacts";

    public static String[] allColumns = {
            FIELD_ID,
            FIELD_NATIVE_ID,
            FIELD_USER_ID,
            FIELD_PPL_USER_ID,
            FIELD_FULL_NAME,
            FIELD_IS_STARRED,
            FIELD_BIRTHDAY,
            FIELD_DETAILS,
            FIELD_VERSION,
            FIELD_NATIVE_VERSION,
            FIELD_NATIVE_LOOKUP_KEY
    };

    /**
     * Built on the first getInstance call; the Context passed on later calls is ignored.
     */
    private static ContactDB instance = null;

    private ContactDB(Context context) {
        super(context, TABLE_NAME, allColumns);
    }

    public static ContactDB getInstance(Context context) {
        if (instance == null) {
            instance = new ContactDB(context);
        }
        return instance;
    }

    public static String getCreateQuery() {
        // Columns are created in a different order than allColumns lists them; toObject finds each
        // column by name, so that order does not matter for these conversions.
        return "CREATE TABLE IF NOT EXISTS " + TABLE_NAME +
                "(" + FIELD_ID + " TEXT PRIMARY KEY" +
                "," + FIELD_NATIVE_ID + " TEXT" +
                "," + FIELD_USER_ID + " TEXT" +
                "," + FIELD_PPL_USER_ID + " TEXT" +
                "," + FIELD_FULL_NAME + " TEXT" +
                "," + FIELD_BIRTHDAY + " TEXT" +
                "," + FIELD_DETAILS + " TEXT" +
                "," + FIELD_IS_STARRED + " INT" +
                "," + FIELD_NATIVE_VERSION + " TEXT" + // local version of contact
                "," + FIELD_NATIVE_LOOKUP_KEY + " TEXT" +
                "," + FIELD_VERSION + " INT" +
                ")";
    }

    public static String getDropQuery() {
        return getDropQuery(TABLE_NAME);
    }

    public static String getEmptyQuery() {
        return getEmptyQuery(TABLE_NAME);
    }

    public Contact getFromNativeId(String nativeId) {
        // Inherited single-row lookup keyed on the nativeId column.
        return get(FIELD_NATIVE_ID, nativeId);
    }

    public Contact getFromNativeLookupKey(String nativeLookupKey) {
        // Same lookup keyed on the native lookup key column, for callers that hold the key instead
        // of the native id.
        return get(FIELD_NATIVE_LOOKUP_KEY, nativeLookupKey);
    }

    @Override
    public ContentValues toValues(Contact object) {
        ContentValues values = new ContentValues();
        values.put(FIELD_ID, object.id);
        values.put(FIELD_NATIVE_ID, object.nativeId);
        values.put(FIELD_USER_ID, object.userId);
        values.put(FIELD_PPL_USER_ID, object.mellariaUserId);
        values.put(FIELD_FULL_NAME, object.fullName);
        values.put(FIELD_BIRTHDAY, object.dateOfBirth);
        // The boolean is stored as 1 or 0 in the INT column, and toObject treats only 1 as true.
        values.put(FIELD_IS_STARRED, object.isStarred ? 1 : 0);
        values.put(FIELD_DETAILS, object.details);
        values.put(FIELD_NATIVE_VERSION, object.nativeVersion);
        values.put(FIELD_NATIVE_LOOKUP_KEY, object.nativeLookupKey);
        values.put(FIELD_VERSION, object.version);
        return values;
    }

    @Override
    public Contact toObject(Cursor cursor) {
        Contact object = new Contact();
        object.id = cursor.getString(cursor.getColumnIndex(FIELD_ID));
        object.nativeId = cursor.getString(cursor.getColumnIndex(FIELD_NATIVE_ID));
        object.userId = cursor.getString(cursor.getColumnIndex(FIELD_USER_ID));
        object.mellariaUserId = cursor.getString(cursor.getColumnIndex(FIELD_PPL_USER_ID));
        object.fullName = cursor.getString(cursor.getColumnIndex(FIELD_FULL_NAME));
        object.dateOfBirth = cursor.getString(cursor.getColumnIndex(FIELD_BIRTHDAY));
        // Any stored value other than 1 yields false; for example, 2 would read back as not
        // starred.
        object.isStarred = cursor.getInt(cursor.getColumnIndex(FIELD_IS_STARRED)) == 1;
        object.details = cursor.getString(cursor.getColumnIndex(FIELD_DETAILS));
        // version is read as a long from the INT column, while nativeVersion stays text.
        object.version = cursor.getLong(cursor.getColumnIndex(FIELD_VERSION));
        object.nativeVersion = cursor.getString(cursor.getColumnIndex(FIELD_NATIVE_VERSION));
        object.nativeLookupKey = cursor.getString(cursor.getColumnIndex(FIELD_NATIVE_LOOKUP_KEY));
        return object;
    }

}
