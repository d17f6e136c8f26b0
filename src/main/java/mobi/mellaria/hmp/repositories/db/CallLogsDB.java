/*
 * Stores call log entries in an eleven-column SQLite table and converts between CallLog objects
 * and rows, passing the phone number through PhoneUtils.strictify on the way in. On top of the
 * generic access inherited from SimpleDB, it looks up an entry by native id, counts calls per
 * contact in descending order, and lists every call for one contact. The two query methods run raw
 * SQL on the inherited database handle. They report failures to ExceptionsHandler rather than
 * throwing, so callers get an empty collection on error. One shared instance is handed out by
 * getInstance.
 */
package mobi.mellaria.hmp.repositories.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import mobi.mellaria.hmp.model.calllog.CallLog;
import mobi.mellaria.hmp.utils.ExceptionsHandler;
import mobi.mellaria.hmp.utils.PhoneUtils;

public class CallLogsDB extends SimpleDB<CallLog> {

	public static final String TABLE_NAME = "call_logs";
	public static final String FIELD_ID = "id";
	public static final String FIELD_NATIVE_ID = "nativeId";
	public static final String FIELD_USER_ID = "userId";
	public static final String FIELD_PHONE_NUMBER = "phoneNumber";
	public static final String FIELD_CONTACT_ID = "contactId";
	public static final String FIELD_DEVICE_ID = "deviceId"; 
	public static final String FIELD_DATETIME = "dateTime";
	public static final String FIELD_DURATION = "duration";
	public static final String FIELD_STATUS = "status";
	public static final String FIELD_TYPE = "type";
	public static final String FIELD_VERSION = "version";

	private static String[] allColumns = { 
		FIELD_ID, 
		FIELD_NATIVE_ID, 
		FIELD_USER_ID,
		FIELD_PHONE_NUMBER, 
		FIELD_CONTACT_ID,
		FIELD_DEVICE_ID,
		FIELD_DATETIME, 
		FIELD_DURATION, 
		FIELD_STATUS,
		FIELD_TYPE,
		FIELD_VERSION };
	/**
	 * Built on the first getInstance call; later calls return it and ignore their Context
	 * argument.
	 */
	private static CallLogsDB instance = null; 

	private CallLogsDB(Context context) {
		super(context, TABLE_NAME, allColumns);
	}

	public static CallLogsDB getInstance(Context context) {
		if (instance == null) {
			instance = new CallLogsDB(context);
		}
		return instance;
	}

	public static String getCreateQuery() {
		return "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + 
				"(" + FIELD_ID + " TEXT PRIMARY KEY" +
				"," + FIELD_NATIVE_ID + " TEXT" +
				"," + FIELD_USER_ID + " TEXT" +
				"," + FIELD_PHONE_NUMBER + " TEXT" +
				"," + FIELD_CONTACT_ID + " TEXT" +
				"," + FIELD_DEVICE_ID + " TEXT" +
				"," + FIELD_DATETIME + " TEXT" +
				"," + FIELD_DURATION + " TEXT" +
				"," + FIELD_STATUS + " TEXT" +
				"," + FIELD_TYPE + " TEXT" +
				"," + FIELD_VERSION + " INT" + 
				")";
	}

	public static String getDropQuery() {
		return getDropQuery(TABLE_NAME);
	}

	public static String getEmptyQuery() {
		return getEmptyQuery(TABLE_NAME);
	}

	public CallLog getFromNativeId(String nativeId) {
		// Delegates to the inherited lookup, keyed on the nativeId column rather than the primary
		// key.
		return get(FIELD_NATIVE_ID, nativeId);
	}

	@Override
	public ContentValues toValues(CallLog object) {
		ContentValues values = new ContentValues();
		values.put(FIELD_ID, object.id);
		values.put(FIELD_NATIVE_ID, object.nativeId);
		values.put(FIELD_USER_ID, object.userId);
		// The number is stored after strictify, so a row read back by toObject holds the converted
		// form, not the value the caller saved.
		values.put(FIELD_PHONE_NUMBER, PhoneUtils.strictify(object.phoneNumber));
		values.put(FIELD_CONTACT_ID, object.contactId);
		values.put(FIELD_DEVICE_ID, object.deviceId);
		values.put(FIELD_DATETIME, object.dateTime);
		values.put(FIELD_DURATION, object.duration);
		// Enums are stored as their toString text, which toObject reads back with valueOf, so the
		// two must stay in step.
		values.put(FIELD_TYPE, object.type.toString());
		values.put(FIELD_STATUS, object.status.toString());
		values.put(FIELD_VERSION, object.version);
		return values;
	}

	@Override
	public CallLog toObject(Cursor cursor) {
		CallLog object = new CallLog();
		object.id = cursor.getString(cursor.getColumnIndex(FIELD_ID));
		object.nativeId = cursor.getString(cursor.getColumnIndex(FIELD_NATIVE_ID));
		object.userId = cursor.getString(cursor.getColumnIndex(FIELD_USER_ID));
		object.phoneNumber = cursor.getString(cursor.getColumnIndex(FIELD_PHONE_NUMBER));
		object.contactId = cursor.getString(cursor.getColumnIndex(FIELD_CONTACT_ID));
		object.deviceId = cursor.getString(cursor.getColumnIndex(FIELD_DEVICE_ID));
		object.dateTime = cursor.getString(cursor.getColumnIndex(FIELD_DATETIME));
		// The column is declared TEXT; getInt relies on SQLite converting the stored numeric text
		// back to an integer.
		object.duration = cursor.getInt(cursor.getColumnIndex(FIELD_DURATION));
		// A null or unrecognised type or status string makes valueOf throw, so one such row stops
		// the conversion.
		object.type = CallLog.Type.valueOf(cursor.getString(cursor.getColumnIndex(FIELD_TYPE)));
		object.status = CallLog.Status.valueOf(cursor.getString(cursor.getColumnIndex(FIELD_STATUS)));
		object.version = cursor.getLong(cursor.getColumnIndex(FIELD_VERSION));
		return object;
	}

	/**
	 * Returns contact ids mapped to the number of call rows that reference them, skipping rows
	 * without a contact. The SQL sorts by count descending and a LinkedHashMap keeps insertion
	 * order, so if the helper fills it in cursor order, a contact with 5 calls comes before one
	 * with 2.
	 */
	public LinkedHashMap<String, Integer> getCallCountPerContact() {
		final String SQL = "SELECT "+ FIELD_CONTACT_ID +", COUNT(*) as 'numCount'"
				+"FROM " + TABLE_NAME
				+" WHERE " +FIELD_CONTACT_ID + " NOT NULL GROUP BY "+ FIELD_CONTACT_ID +" ORDER BY COUNT(*) desc ";
		Cursor cursor;
		LinkedHashMap<String, Integer> objects = new LinkedHashMap<String, Integer>();
		try {
			// Any exception from the query or from building the map goes to ExceptionsHandler, and
			// the initial empty map is returned.
			cursor = database.rawQuery(SQL, null);			
			objects = getCountMap(FIELD_CONTACT_ID, cursor);
		} catch (Exception e) {
			ExceptionsHandler.handle(e);
		}
		return objects;
	}
	
	/**
	 * The contact id is bound as a parameter rather than spliced into the SQL text; on failure the
	 * handler is notified and an empty list is returned.
	 */
	public List<CallLog> getAllByContactId(String contactId) {
		final String SQL = "SELECT *"
				+" FROM " + TABLE_NAME
				+" WHERE " + FIELD_CONTACT_ID + "=? ";
		String[] where = {contactId};
		Cursor cursor;
		List<CallLog> objects = new ArrayList<CallLog>();
		try {
			cursor = database.rawQuery(SQL, where);			
			objects = getList(cursor);
		} catch (Exception e) {
			ExceptionsHandler.handle(e);
		}
		return objects;
	}
}
