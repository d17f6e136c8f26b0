/*
 * Keeps merge records in a five-column SQLite table. Each row holds a native id, native version
 * and native lookup key next to a mergedContactPplId value. It converts between ContactMerge
 * objects and rows. On top of the inherited SimpleDB access, it adds lookups by native id and by
 * native lookup key, and one shared instance is served through getInstance.
 */
package mobi.mellaria.hmp.repositories.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import mobi.mellaria.hmp.model.contact.ContactMerge;

public class ContactMergeDB extends SimpleDB<ContactMerge> {

	public static final String TABLE_NAME = "contacts_merge";
	public static final String FIELD_ID = "id";
	public static final String FIELD_NATIVE_ID = "nativeId";
	public static final String FIELD_NATIVE_VERSION = "nativeVersion";
	public static final String FIELD_NATIVE_LOOKUP_KEY = "nativeLookupKey";
	public static final String FIELD_MERGED_CONTACT_PPL_ID  = "mergedContactPplId";

	public static String[] allColumns = { 
		FIELD_ID, 
		FIELD_NATIVE_ID, 
		FIELD_NATIVE_VERSION,  // local version of contact
		FIELD_NATIVE_LOOKUP_KEY,
		FIELD_MERGED_CONTACT_PPL_ID
	};

	/**
	 * Built on the first getInstance call and reused; later Context arguments are ignored.
	 */
	private static ContactMergeDB instance = null; 

	private ContactMergeDB(Context context) {
		super(context, TABLE_NAME, allColumns);
	}

	public static ContactMergeDB getInstance(Context context) {
		if (instance == null) {
			instance = new ContactMergeDB(context);
		}
		return instance;
	}

	public static String getCreateQuery() {
		// Only id is a primary key; the native id and lookup key columns carry no uniqueness
		// constraint, so more than one row may share either value.
		return "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + 
				"(" + FIELD_ID + " TEXT PRIMARY KEY" +
				"," + FIELD_NATIVE_ID + " TEXT" +
				"," + FIELD_NATIVE_VERSION + " TEXT" + 
				"," + FIELD_NATIVE_LOOKUP_KEY + " TEXT" +						
				"," + FIELD_MERGED_CONTACT_PPL_ID + " TEXT" +
				")";
	}

	public static String getDropQuery() {
		return getDropQuery(TABLE_NAME);
	}

	public static String getEmptyQuery() {
		return getEmptyQuery(TABLE_NAME);
	}

	public ContactMerge getFromNativeId(String nativeId) {
		// Inherited single-row lookup keyed on nativeId.
		return get(FIELD_NATIVE_ID, nativeId);
	}

	public ContactMerge getFromNativeLookupKey(String nativeLookupKey) {
		// Same lookup keyed on nativeLookupKey, for callers that have the key rather than the
		// native id.
		return get(FIELD_NATIVE_LOOKUP_KEY, nativeLookupKey);
	}

	@Override
	public ContentValues toValues(ContactMerge object) {
		ContentValues values = new ContentValues();
		values.put(FIELD_ID, object.id);
		values.put(FIELD_NATIVE_ID, object.nativeId);
		values.put(FIELD_NATIVE_VERSION, object.nativeVersion);
		values.put(FIELD_NATIVE_LOOKUP_KEY, object.nativeLookupKey);
		// All five fields are written and read back as plain text, with no conversion in either
		// direction.
		values.put(FIELD_MERGED_CONTACT_PPL_ID, object.mergedContactPplId);
		return values;
	}

	@Override
	public ContactMerge toObject(Cursor cursor) {
		ContactMerge object = new ContactMerge();
		object.id = cursor.getString(cursor.getColumnIndex(FIELD_ID));
		object.nativeId = cursor.getString(cursor.getColumnIndex(FIELD_NATIVE_ID));
		object.nativeVersion = cursor.getString(cursor.getColumnIndex(FIELD_NATIVE_VERSION));
		object.nativeLookupKey = cursor.getString(cursor.getColumnIndex(FIELD_NATIVE_LOOKUP_KEY));
		object.mergedContactPplId = cursor.getString(cursor.getColumnIndex(FIELD_MERGED_CONTACT_PPL_ID));
		return object;
	}

}
