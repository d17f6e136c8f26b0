/*
 * Maps SmsBatch objects to rows of the sms_batch table, keyed by smsId, and provides the create,
 * drop and empty SQL that SQLLiteDB runs. Reads and writes go through the inherited SimpleDB
 * queries, which call toValues and toObject to convert between objects and rows.
 */
package mobi.mellaria.hmp.repositories.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import mobi.mellaria.hmp.model.sms.SmsBatch;

public class SmsBatchDB extends SimpleDB<SmsBatch> {

	private static SmsBatchDB instance = null;
	
	public static final String TABLE_NAME = "sms_batch";
	public static final String FIELD_SMS_ID = "smsId";
	public static final String FIELD_PHONE_NUMBER = "phoneNumber";
	public static final String FIELD_TEXT = "text";

	private static String[] allColumns = {
		FIELD_SMS_ID, FIELD_PHONE_NUMBER, FIELD_TEXT
	};
	
	private SmsBatchDB(Context context) {
		super(context, TABLE_NAME, allColumns);
	}
	
	/**
	 * The context from the first call builds the instance, and later calls return the same one.
	 */
	public static SmsBatchDB getInstance(Context context) {
		if(instance == null)
			instance = new SmsBatchDB(context);
		return instance;
	}

	public static String getCreateQuery() {
		return "CREATE TABLE IF NOT EXISTS " + TABLE_NAME
				+ "(" + FIELD_SMS_ID + " TEXT PRIMARY KEY,"
				+ FIELD_PHONE_NUMBER + " TEXT,"
				+ FIELD_TEXT + " TEXT)";
	}

	public static String getDropQuery() {
		return SimpleDB.getDropQuery(TABLE_NAME);
	}

	public static String getEmptyQuery() {
		return SimpleDB.getEmptyQuery(TABLE_NAME);
	}

	@Override
	public ContentValues toValues(SmsBatch object) {
		ContentValues values = new ContentValues();
		values.put(FIELD_SMS_ID, object.smsId);
		// toString is called on phoneNumber and text, so both must be non-null before an insert or
		// update, or this throws NullPointerException.
		values.put(FIELD_PHONE_NUMBER, object.phoneNumber.toString());
		values.put(FIELD_TEXT, object.text.toString());
		return values;
	}

	@Override
	public SmsBatch toObject(Cursor cursor) {
		SmsBatch object = new SmsBatch();
		object.smsId = cursor.getString(cursor
				.getColumnIndex(FIELD_SMS_ID));
		object.phoneNumber = cursor.getString(cursor
				.getColumnIndex(FIELD_PHONE_NUMBER));
		// The text columns are read back as plain strings, and a NULL column gives null.
		object.text = cursor.getString(cursor.getColumnIndex(FIELD_TEXT));
		return object;
	}
}
