/*
 * Maps ContactSync records to a two-column SQLite table keyed by contact id, storing each record's
 * action as text. The static builders give the create, drop and empty statements. toValues and
 * toObject are the converters used by the inherited SimpleDB access, and one shared instance comes
 * from getInstance.
 */
package mobi.mellaria.hmp.repositories.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import mobi.mellaria.hmp.model.contact.ContactSync;

public class ContactSyncDB extends SimpleDB<ContactSync> {
	
	public static final String TABLE_NAME = "contacts_sync_deltas";
	public static final String FIELD_CONTACT_ID = "contactId";
	public static final String FIELD_ACTION = "action";
	
	private static String[] allColumns = { 
        FIELD_CONTACT_ID, 
        FIELD_ACTION};
	/**
	 * Built on the first getInstance call and reused; the Context passed afterwards is ignored.
	 */
	private static ContactSyncDB instance = null; 
	
	private ContactSyncDB(Context context) {
		super(context, TABLE_NAME, allColumns);
	}
	
	public static ContactSyncDB getInstance(Context context) {
		if (instance == null) {
			instance = new ContactSyncDB(context);
		}
		return instance;
	}
	
	public static String getCreateQuery() {
		// With contactId as the primary key, a contact can have at most one action row at a time.
		return "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + 
				"(" + FIELD_CONTACT_ID + " TEXT PRIMARY KEY" +
				"," + FIELD_ACTION + " TEXT" +
				")";
	}
	
	public static String getDropQuery() {
		return getDropQuery(TABLE_NAME);
	}
	
	public static String getEmptyQuery() {
		return getEmptyQuery(TABLE_NAME);
	}
	
	@Override
	public ContentValues toValues(ContactSync object) {
		ContentValues values = new ContentValues();
        values.put(FIELD_CONTACT_ID, object.contactId);
        values.put(FIELD_ACTION, object.action.toString());
		return values;
	}

	@Override
	public ContactSync toObject(Cursor cursor) {
		ContactSync object = new ContactSync();
		object.contactId = cursor.getString(cursor.getColumnIndex(FIELD_CONTACT_ID));
		// valueOf requires the text written by toValues to match an Action constant name; null or
		// unknown text throws.
		object.action = ContactSync.Action.valueOf(cursor.getString(cursor.getColumnIndex(FIELD_ACTION)));
		return object;
	}

}
