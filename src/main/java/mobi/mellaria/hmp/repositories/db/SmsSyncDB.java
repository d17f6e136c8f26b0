package mobi.mellaria.hmp.repositories.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import mobi.mellaria.hmp.model.sms.SmsSync;

public class SmsSyncDB extends SimpleDB<SmsSync> {

	public static final String TABLE_NAME = "sms_sync_deltas";

	public static final String FIELD_SMS_ID = "smsId";
	public static final String FIELD_ACTION = "action";

	private static String[] allColumns = { FIELD_SMS_ID, FIELD_ACTION };

	private static SmsSyncDB instance = null;
	private SmsSyncDB(Context context) {
		super(context, TABLE_NAME, allColumns);
	}

	public static SmsSyncDB getInstance(Context context) {
		if (instance == null) {
			instance = new SmsSyncDB(context);
		}
		return instance;
	}

	public static String getCreateQuery() {
		return "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + "(" + FIELD_SMS_ID + " TEXT PRIMARY KEY," + FIELD_ACTION + " TEXT" + ")";
	}

	public static String getDropQuery() {
		return getDropQuery(TABLE_NAME);
	}

	public static String getEmptyQuery() {
		return getEmptyQuery(TABLE_NAME);
	}

	@Override
	public ContentValues toValues(SmsSync object) {
		ContentValues values = new ContentValues();
		values.put(FIELD_SMS_ID, object.smsId);
		values.put(FIELD_ACTION, object.action.toString());
		return values;
	}

	@Override
	public SmsSync toObject(Cursor cursor) {
		SmsSync object = new SmsSync();
		object.smsId = cursor.getString(cursor.getColumnIndex(FIELD_SMS_ID));
		object.action = SmsSync.Action.valueOf(cursor.getString(cursor.getColumnIndex(FIELD_ACTION)));
		return object;
	}

}
