package mobi.mellaria.hmp.repositories.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import mobi.mellaria.hmp.model.sms.Sms;
import mobi.mellaria.hmp.utils.ExceptionsHandler;
import mobi.mellaria.hmp.utils.Logs;
import mobi.mellaria.hmp.utils.PhoneUtils;

import org.joda.time.DateTime;

public class SmsDB extends SimpleDB<Sms> {

    private static final String TAG = "[SmsDB]";

	public static final String TABLE_NAME = "sms";

	public static final String FIELD_ID = "id";
	public static final String FIELD_NATIVE_ID = "nativeId";
	public static final String FIELD_USER_ID = "userId";
	public static final String FIELD_TEXT = "text";
	public static final String FIELD_PHONE_NUMBER = "phoneNumber";
	public static final String FIELD_CONTACT_ID = "contactId";
	public static final String FIELD_DEVICE_ID = "deviceId";
	public static final String FIELD_IS_READ = "isRead";
	public static final String FIELD_IS_INTERNAL = "isInternal";
	public static final String FIELD_CREATED = "created";
	public static final String FIELD_STATUS = "status";
	public static final String FIELD_TYPE = "type";
	public static final String FIELD_VERSION = "version";

	private static String[] allColumns = { FIELD_ID, FIELD_NATIVE_ID, FIELD_USER_ID, FIELD_TEXT, FIELD_PHONE_NUMBER, FIELD_CONTACT_ID, FIELD_DEVICE_ID, FIELD_IS_READ, FIELD_IS_INTERNAL, FIELD_CREATED,
        FIELD_STATUS, FIELD_TYPE, FIELD_VERSION };

	private static SmsDB instance = null;
	private SmsDB(Context context) {
		super(context, TABLE_NAME, allColumns);
	}

	public static SmsDB getInstance(Context context) {
		if (instance == null) {
			instance = new SmsDB(context);
		}
		return instance;
	}

	public static String getCreateQuery() {
		return "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + "(" + FIELD_ID + " TEXT PRIMARY KEY," + FIELD_NATIVE_ID + " TEXT," + FIELD_USER_ID + " TEXT," + FIELD_TEXT
		        + " TEXT," + FIELD_PHONE_NUMBER + " TEXT," + FIELD_CONTACT_ID + " TEXT," + FIELD_DEVICE_ID + " TEXT," + FIELD_IS_READ + " INT," + FIELD_IS_INTERNAL + " INT," + FIELD_CREATED + " TEXT," + FIELD_STATUS
		        + " TEXT," + FIELD_TYPE + " TEXT," + FIELD_VERSION + " INT" + ")";
	}

    public static List<String> getCreateIndex() {
        List<String> indexes = new ArrayList<>();

        String contactId = "CREATE INDEX IF NOT EXISTS contact_id_indexed ON "+TABLE_NAME+" (" + FIELD_CONTACT_ID + ")";
        String phoneNumber = "CREATE INDEX IF NOT EXISTS phone_number_indexed ON "+TABLE_NAME+" (" + FIELD_PHONE_NUMBER + ")";
        indexes.add(contactId);
        indexes.add(phoneNumber);

        return indexes;
    }

	public static String getDropQuery() {
		return getDropQuery(TABLE_NAME);
	}

	public static String getEmptyQuery() {
		return getEmptyQuery(TABLE_NAME);
	}

	@Override
	public ContentValues toValues(Sms object) {
		ContentValues values = new ContentValues();
		values.put(FIELD_ID, object.id);
		values.put(FIELD_NATIVE_ID, object.nativeId);
		values.put(FIELD_USER_ID, object.userId);
		values.put(FIELD_TEXT, object.text);
		values.put(FIELD_PHONE_NUMBER, PhoneUtils.strictify(object.phoneNumber));
		values.put(FIELD_CONTACT_ID, object.contactId);
		values.put(FIELD_DEVICE_ID, object.deviceId);
        values.put(FIELD_IS_READ, object.isRead ? 1 : 0);
        values.put(FIELD_IS_INTERNAL, object.isInternal ? 1 : 0);
		values.put(FIELD_CREATED, object.created);
		values.put(FIELD_TYPE, object.type.toString());
		values.put(FIELD_STATUS, object.status.toString());
		values.put(FIELD_VERSION, object.version);
		return values;
	}

	@Override
	public Sms toObject(Cursor cursor) {
		Sms object = new Sms();
		object.id = cursor.getString(cursor.getColumnIndex(FIELD_ID));
		object.nativeId = cursor.getString(cursor.getColumnIndex(FIELD_NATIVE_ID));
		object.userId = cursor.getString(cursor.getColumnIndex(FIELD_USER_ID));
		object.text = cursor.getString(cursor.getColumnIndex(FIELD_TEXT));
		object.phoneNumber = cursor.getString(cursor.getColumnIndex(FIELD_PHONE_NUMBER));
		object.contactId = cursor.getString(cursor.getColumnIndex(FIELD_CONTACT_ID));
		object.deviceId = cursor.getString(cursor.getColumnIndex(FIELD_DEVICE_ID));
        object.isRead = cursor.getInt(cursor.getColumnIndex(FIELD_IS_READ)) == 1;
        object.isInternal = cursor.getInt(cursor.getColumnIndex(FIELD_IS_INTERNAL)) == 1;
		object.created = cursor.getLong(cursor.getColumnIndex(FIELD_CREATED));
		object.type = Sms.Type.valueOf(cursor.getString(cursor.getColumnIndex(FIELD_TYPE)));
		object.status = Sms.Status.valueOf(cursor.getString(cursor.getColumnIndex(FIELD_STATUS)));
		object.version = cursor.getLong(cursor.getColumnIndex(FIELD_VERSION));
		return object;
	}

    public Sms getFromNativeId(String nativeId) {
        return get(FIELD_NATIVE_ID, nativeId);
    }

	public List<Sms> getFirstSmsesOfThreads() {
		String query = "SELECT " + "s1.* " + "FROM " + TABLE_NAME + " s1 " + "INNER JOIN " + "( " + "SELECT " + "max(created) MaxCreated " + "FROM " + TABLE_NAME + " "
		        + "WHERE " + FIELD_CONTACT_ID + " IS NOT NULL " + "GROUP BY " + FIELD_CONTACT_ID + " "+

                "UNION "+

                "SELECT " + "max(created) MaxCreated " + "FROM " + TABLE_NAME + " "
                + "WHERE " + FIELD_CONTACT_ID + " IS NULL " + "GROUP BY " + FIELD_PHONE_NUMBER+" "+

                ") " + "s2 " + "ON " + "s1." + FIELD_CREATED + " = s2.MaxCreated " + "ORDER BY s1." + FIELD_CREATED + " desc " ;
		List<Sms> objects = new ArrayList<Sms>();
		try {
			Cursor cursor = database.rawQuery(query, null);
			objects = getList(cursor);
		}
		catch (Exception e) {
			ExceptionsHandler.handle(e);
		}
		return objects;
	}

    public List<Sms> getFirstSmsesOfMellariaThreads() {
        String query = "SELECT " + "s1.* " + "FROM " + TABLE_NAME + " s1 " +

                "INNER JOIN " + "( " +

                    "SELECT " + "max("+FIELD_CREATED+") MaxCreated " +
                    "FROM " + TABLE_NAME + " "+
                    "WHERE "+
                        FIELD_CONTACT_ID+" IS NOT NULL "+
                        "AND "+FIELD_IS_INTERNAL+"='1' "+
                    "GROUP BY " + FIELD_CONTACT_ID + " " +

                ") " +

                "s2 " +

                "ON " + "s1." + FIELD_CREATED + " = s2.MaxCreated " +

                "ORDER BY s1." + FIELD_CREATED + " desc ";

        List<Sms> objects = new ArrayList<Sms>();
        try {
            Cursor cursor = database.rawQuery(query, null);
            objects = getList(cursor);
        }
        catch (Exception e) {
            ExceptionsHandler.handle(e);
        }
        return objects;
    }



    public List<Sms> getLatestSmsesOfMellariaUsers() {
        Logs.debug(TAG, "[getLatestSmsesOfMellariaUsers]");
        String query = "SELECT " + "s1.* " + "FROM " + TABLE_NAME + " s1 " +

                "INNER JOIN " + "contacts"+" AS s2 "+ "ON s1."+FIELD_CONTACT_ID + " = s2."+"id"+" " +
                "INNER JOIN " + "( "
                + "SELECT " + "max(created) MaxCreated " + "FROM " + TABLE_NAME + " "
                + "GROUP BY " + FIELD_CONTACT_ID + " "+
                ") " + "s3 " + "ON " + "s1." + FIELD_CREATED + " = s3.MaxCreated "+

                "WHERE " + "s2."+"mellariaUserId" + " IS NOT NULL " +
                "ORDER BY s1." + FIELD_CREATED + " desc " ;

        List<Sms> objects = new ArrayList<Sms>();
        try {
            Cursor cursor = database.rawQuery(query, null);
            objects = getList(cursor);
        }
        catch (Exception e) {
            ExceptionsHandler.handle(e);
        }
        Logs.debug(TAG, "[getLatestSmsesOfMellariaUsers] count: "+ String.valueOf(objects.size()));
        return objects;
    }

    public List<Sms> getLatestSmsesOfMellariaUsersPlusOtherMellariaMessages() {
        Logs.debug(TAG, "[getLatestSmsesOfMellariaUsersPlusOtherMellariaMessages]");
        String query = "SELECT " + "s1.* " + "FROM " + TABLE_NAME + " s1 " +

                "LEFT JOIN " + "contacts"+" AS s2 "+ "ON s1."+FIELD_CONTACT_ID + " = s2."+"id"+" " +
                "INNER JOIN " + "( "
                + "SELECT " + "max("+FIELD_CREATED+") MaxCreated " + "FROM " + TABLE_NAME + " "
                + "WHERE "+FIELD_CONTACT_ID + " IS NOT NULL "
                + "GROUP BY " + FIELD_CONTACT_ID + " "+

                "UNION "+

                "SELECT " + "max("+FIELD_CREATED+") MaxCreated " + "FROM " + TABLE_NAME + " "
                + "WHERE "+FIELD_CONTACT_ID + " IS NULL "+
                "AND "+FIELD_IS_INTERNAL+"='1' "+
                "GROUP BY " + FIELD_PHONE_NUMBER+" "+

                ") " + "s3 " + "ON " + "s1." + FIELD_CREATED + " = s3.MaxCreated "+

                "WHERE " +
                "s2."+"mellariaUserId" + " IS NOT NULL OR s1."+FIELD_CONTACT_ID + " IS NULL " +
                "ORDER BY s1." + FIELD_CREATED + " desc " ;

        List<Sms> objects = new ArrayList<Sms>();
        try {
            Cursor cursor = database.rawQuery(query, null);
            objects = getList(cursor);
        }
        catch (Exception e) {
            ExceptionsHandler.handle(e);
        }

        Logs.debug(TAG, "[getLatestSmsesOfMellariaUsersPlusOtherMellariaMessages] count: "+ String.valueOf(objects.size()));
        return objects;
    }
	public List<Sms> getThreadByContactId(String contactId) {
		String query = "SELECT * FROM " + TABLE_NAME + " WHERE " + FIELD_CONTACT_ID + "=? ORDER BY " + FIELD_CREATED + " ASC ";
		List<Sms> objects = new ArrayList<Sms>();
		String[] where = {contactId};
		try {
			Cursor cursor = database.rawQuery(query, where);
			objects = getList(cursor);
		}
		catch (Exception e) {
			ExceptionsHandler.handle(e);
		}
		return objects;
	}

    public int getUnreadCount() {
        String query = "SELECT COUNT(*) FROM " + TABLE_NAME + " WHERE " + FIELD_IS_READ + "=? " +"ORDER BY "+ FIELD_CREATED +" DESC";
        int count = 0;
        String[] where = {
                "0"
        };
        Cursor cursor = null;
        try {
            cursor = database.rawQuery(query, where);

            if (cursor.moveToFirst()) {
                count = cursor.getInt(0);
            }
        }
        catch (Exception e) {
            ExceptionsHandler.handle(e);
        }
        finally {
            if (cursor != null)
                cursor.close();
        }
        return count;
    }

    public int getUnreadInternalCount() {
        String query = "SELECT COUNT(*) FROM " + TABLE_NAME + " WHERE "
                + FIELD_IS_READ + "=? AND "
                +FIELD_IS_INTERNAL+ "=?" +
                "ORDER BY "+ FIELD_CREATED +" DESC";
        int count = 0;
        String[] where = {
                "0",
                "1" // is internal
        };
        Cursor cursor = null;
        try {
            cursor = database.rawQuery(query, where);

            if (cursor.moveToFirst()) {
                count = cursor.getInt(0);
            }
        }
        catch (Exception e) {
            ExceptionsHandler.handle(e);
        }
        finally {
            if (cursor != null)
                cursor.close();
        }
        return count;
    }

    public int getUnreadCountForContact(String contactId) {
        String query = "SELECT COUNT(*) FROM " + TABLE_NAME + " WHERE "
                + FIELD_IS_READ + "=? AND "
                + FIELD_CONTACT_ID + "=? " +
                "ORDER BY "+ FIELD_CREATED +" DESC";
        int count = 0;
        String[] where = {
                "0",
                contactId
        };
        Cursor cursor = null;
        try {
            cursor = database.rawQuery(query, where);

            if (cursor.moveToFirst()) {
                count = cursor.getInt(0);
            }
        }
        catch (Exception e) {
            ExceptionsHandler.handle(e);
        }
        finally {
            if (cursor != null)
                cursor.close();
        }
        return count;
    }

    public int getUnreadInternalCountForContact(String contactId) {
        String query = "SELECT COUNT(*) FROM " + TABLE_NAME + " WHERE "
                + FIELD_IS_READ + "=? AND "
                + FIELD_CONTACT_ID + "=? AND "
                +FIELD_IS_INTERNAL+ "=?" +
                "ORDER BY "+ FIELD_CREATED +" DESC";
        int count = 0;
        String[] where = {
                "0",
                contactId,
                "1" // is internal
        };
        Cursor cursor = null;
        try {
            cursor = database.rawQuery(query, where);

            if (cursor.moveToFirst()) {
                count = cursor.getInt(0);
            }
        }
        catch (Exception e) {
            ExceptionsHandler.handle(e);
        }
        finally {
            if (cursor != null)
                cursor.close();
        }
        return count;
    }

    public LinkedHashMap<String, Integer> getMessageCountPerContact(){
    	String query = "SELECT " +
			FIELD_CONTACT_ID+", COUNT(*) as 'numCount'" +
			"FROM " +
			TABLE_NAME+" " +
			"WHERE " +
			FIELD_CONTACT_ID+" NOT NULL "+
			"GROUP BY " +
			FIELD_CONTACT_ID + " " +
			"ORDER BY "+
			"COUNT(*) desc "
			;
		LinkedHashMap<String,Integer> objects = new LinkedHashMap<String,Integer>();
		try {
			Cursor cursor = database.rawQuery(query, null);
			objects = getCountMap(FIELD_CONTACT_ID,cursor);
		}
		catch (Exception e) {
			ExceptionsHandler.handle(e);
		}
		return objects;
	}


    public List<Sms> getRecentUnreads() {
        String query = "SELECT * FROM " + TABLE_NAME + " WHERE "
                + FIELD_IS_READ + "=? AND "
                + FIELD_CREATED + " > ?" +
                "ORDER BY " + FIELD_CREATED + " DESC";
        List<Sms> objects = new ArrayList<Sms>();
        String windowStart = ""+DateTime.now().minusMinutes(30).getMillis();
        String[] where = {
                "0",
                windowStart
        };
        try {
            Cursor cursor = database.rawQuery(query, where);
            objects = getList(cursor);
        }
        catch (Exception e) {
            ExceptionsHandler.handle(e);
        }
        return objects;
    }

    public List<Sms> getRecentUnreadsInternal() {
        String query = "SELECT * FROM " + TABLE_NAME + " WHERE "
                + FIELD_IS_READ + "=? AND "
                +FIELD_IS_INTERNAL+ "=?AND "
                + FIELD_CREATED + " > ?" +
                "ORDER BY " + FIELD_CREATED + " DESC";
        List<Sms> objects = new ArrayList<Sms>();
        String windowStart = ""+DateTime.now().minusMinutes(30).getMillis();
        String[] where = {
                "0",
                "1", // is internal
                windowStart
        };
        try {
            Cursor cursor = database.rawQuery(query, where);
            objects = getList(cursor);
        }
        catch (Exception e) {
            ExceptionsHandler.handle(e);
        }
        return objects;
    }

    public List<Sms> getThreadByPhoneNumber(String number) {
        String query = "SELECT * FROM " + TABLE_NAME + " WHERE "
                + FIELD_PHONE_NUMBER + "=? AND "
                + FIELD_CONTACT_ID + " IS NULL"+
                " ORDER BY " + FIELD_CREATED + " ASC";
        List<Sms> objects = new ArrayList<Sms>();
        String[] where = {number};
        try {
            Cursor cursor = database.rawQuery(query, where);
            objects = getList(cursor);
        }
        catch (Exception e) {
            ExceptionsHandler.handle(e);
        }
        return objects;
    }
}
