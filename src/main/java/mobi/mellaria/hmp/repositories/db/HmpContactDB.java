/*
 * Maps HmpContact objects to rows of the hmp_contact table and back, and supplies the create,
 * index, drop and empty SQL that SQLLiteDB runs when it builds, removes or clears the schema. A
 * single lazily built instance inherits the shared database handle and the generic queries from
 * SimpleDB. toValues and toObject are the two hooks those inherited queries call to convert
 * between objects and rows.
 */
package mobi.mellaria.hmp.repositories.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

import mobi.mellaria.hmp.model.contact.HmpContact;

public class HmpContactDB extends SimpleDB<HmpContact> {
	
	private static HmpContactDB instance = null;
	
	public static final String TABLE_NAME = "hmp_contact";
	public static final String FIELD_CONTACT_ID = "contactId";
	public static final String FIELD_STARS = "stars";
	public static final String FIELD_VERSION = "version";

	private static String[] allColumns = {
		FIELD_CONTACT_ID, FIELD_STARS, FIELD_VERSION
	};
	
	private HmpContactDB(Context context) {
		super(context, TABLE_NAME, allColumns);
	}
	
	/**
	 * The context from the first call builds the instance, and later calls return that same
	 * instance and ignore their argument.
	 */
	public static HmpContactDB getInstance(Context context) {
		if(instance == null)
			instance = new HmpContactDB(context);
		return instance;
	}

	public static String getCreateQuery() {
		return "CREATE TABLE IF NOT EXISTS " + TABLE_NAME
				+ "(" + FIELD_CONTACT_ID + " TEXT PRIMARY KEY,"
				+ FIELD_STARS + " INT,"
				+ FIELD_VERSION + " INT)";
	}
	
	public static List<String> getCreateIndex() {
		List<String> retVal = new ArrayList<String>();
		// The index is named from the table name plus "_id_indexed", giving
		// "hmp_contact_id_indexed" on the contactId column.
		String queryStr = "CREATE INDEX IF NOT EXISTS " + TABLE_NAME
						+ "_id_indexed ON " 
						+ TABLE_NAME + " (" 
						+ FIELD_CONTACT_ID + ")";
		retVal.add(queryStr);
		return retVal;
	}

	public static String getDropQuery() {
		return SimpleDB.getDropQuery(TABLE_NAME);
	}

	public static String getEmptyQuery() {
		return SimpleDB.getEmptyQuery(TABLE_NAME);
	}

	@Override
	public ContentValues toValues(HmpContact object) {
		ContentValues values = new ContentValues();
		values.put(FIELD_CONTACT_ID, object.contactId);
		values.put(FIELD_STARS, object.stars);
		values.put(FIELD_VERSION, object.version);
		return values;
	}

	@Override
	public HmpContact toObject(Cursor cursor) {
		HmpContact object = new HmpContact();
		// Columns are looked up by name, so the order of allColumns does not matter here; version
		// is read as a long, and SQLite integer columns hold 64-bit values.
		object.contactId = cursor.getString(cursor
				.getColumnIndex(FIELD_CONTACT_ID));
		object.stars = cursor.getInt(cursor.getColumnIndex(FIELD_STARS));
		object.version = cursor.getLong(cursor.getColumnIndex(FIELD_VERSION));
		return object;
	}
}
