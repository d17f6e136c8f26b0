/*
 * Maps ContactPhoto records to a six-column SQLite table of photos, linked to contacts by
 * contactId, and provides its create, drop and empty statements. Conversion in both directions
 * covers the id, the contact id and the native photo id, while the table also declares type,
 * photoLocation and version columns. A single instance created on the first getInstance call
 * serves all callers.
 */
package mobi.mellaria.hmp.repositories.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import mobi.mellaria.hmp.model.contact.ContactPhoto;

public class ContactPhotoDB extends SimpleDB<ContactPhoto> {

	public static final String TABLE_NAME = "contact_photos";
	public static final String FIELD_ID = "id";
	public static final String FIELD_CONTACT_ID = "contactId";
	public static final String FIELD_NATIVE_PHOTO_ID = "nativePhotoId";
	public static final String FIELD_TYPE = "type";
	public static final String FIELD_PHOTO_LOCATION = "photoLocation";
	public static final String FIELD_VERSION = "version";

	public static String[] allColumns = { 
		FIELD_ID, 
		FIELD_CONTACT_ID, 
		FIELD_NATIVE_PHOTO_ID,
		FIELD_TYPE,
		FIELD_PHOTO_LOCATION,
		FIELD_VERSION
	};

	/**
	 * Built on the first getInstance call and reused; later Context arguments are ignored.
	 */
	private static ContactPhotoDB instance = null; 

	private ContactPhotoDB(Context context) {
		super(context, TABLE_NAME, allColumns);
	}

	public static ContactPhotoDB getInstance(Context context) {
		if (instance == null) {
			instance = new ContactPhotoDB(context);
		}
		return instance;
	}

	public static String getCreateQuery() {
		return "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + 
				"(" + FIELD_ID + " TEXT PRIMARY KEY" +
				"," + FIELD_CONTACT_ID + " TEXT" +
				"," + FIELD_NATIVE_PHOTO_ID + " TEXT" +
				"," + FIELD_TYPE + " TEXT" +
				"," + FIELD_PHOTO_LOCATION + " TEXT" +
				"," + FIELD_VERSION + " INT" + 
				")";
	}

	public static String getDropQuery() {
		return getDropQuery(TABLE_NAME);
	}

	public static String getEmptyQuery() {
		return getEmptyQuery(TABLE_NAME);
	}

	@Override
	public ContentValues toValues(ContactPhoto object) {
		ContentValues values = new ContentValues();
		values.put(FIELD_ID, object.id);
		values.put(FIELD_CONTACT_ID, object.contactId);
		values.put(FIELD_NATIVE_PHOTO_ID, object.nativePhotoId);
		return values;
	}

	@Override
	public ContactPhoto toObject(Cursor cursor) {
		ContactPhoto object = new ContactPhoto();
		object.id = cursor.getString(cursor.getColumnIndex(FIELD_ID));
		object.contactId = cursor.getString(cursor.getColumnIndex(FIELD_CONTACT_ID));
		// type, photoLocation and version are not read from the cursor, so they keep whatever new
		// ContactPhoto() gives them.
		object.nativePhotoId = cursor.getString(cursor.getColumnIndex(FIELD_NATIVE_PHOTO_ID));		
		return object;
	}

}
