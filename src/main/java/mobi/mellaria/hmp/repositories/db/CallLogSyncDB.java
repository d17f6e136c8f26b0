/*
 * Maps CallLogSync records to and from a two-column SQLite table keyed by call log id, storing
 * each record's action as text. One shared instance comes from getInstance. The static builders
 * supply the create, drop and empty statements for the table, and the base SimpleDB class uses the
 * column list together with the toValues and toObject converters for its reads and writes.
 */
package mobi.mellaria.hmp.repositories.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import mobi.mellaria.hmp.model.calllog.CallLogSync;

public class CallLogSyncDB extends SimpleDB<CallLogSync> {
	
	public static final String TABLE_NAME = "calllogs_sync";
	public static final String FIELD_CALLLOG_ID = "callLogId";
	public static final String FIELD_ACTION = "action";
	
	private static String[] allColumns = { 
        FIELD_CALLLOG_ID,
        FIELD_ACTION};
	/**
	 * Created on the first getInstance call and reused afterwards, so the Context passed on any
	 * later call is ignored.
	 */
	private static CallLogSyncDB instance = null; 
	
	private CallLogSyncDB(Context context) {
		super(context, TABLE_NAME, allColumns);
	}
	
	public static CallLogSyncDB getInstance(Context context) {
		if (instance == null) {
			instance = new CallLogSyncDB(context);
		}
		return instance;
	}
	
	public static String getCreateQuery() {
		// The primary key on the call log id allows at most one row, and so one action, per call
		// log.
		return "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + 
				"(" + FIELD_CALLLOG_ID + " TEXT PRIMARY KEY" +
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
	public ContentValues toValues(CallLogSync object) {
		ContentValues values = new ContentValues();
        values.put(FIELD_CALLLOG_ID, object.callLogId);
        values.put(FIELD_ACTION, object.action.toString());
		return values;
	}

	@Override
	public CallLogSync toObject(Cursor cursor) {
		CallLogSync object = new CallLogSync();
		object.callLogId = cursor.getString(cursor.getColumnIndex(FIELD_CALLLOG_ID));
		// valueOf needs the stored text to equal an Action constant name; null or unknown text
		// throws instead of yielding a default.
		object.action = CallLogSync.Action.valueOf(cursor.getString(cursor.getColumnIndex(FIELD_ACTION)));
		return object;
	}

}
