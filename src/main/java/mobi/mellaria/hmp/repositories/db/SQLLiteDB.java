/*
 * Owns the app's SQLite database through SQLiteOpenHelper and opens one writable handle in the
 * constructor, which every SimpleDB subclass then shares via getDatabase. onCreate runs each
 * table's create query and its index queries. onUpgrade reruns onCreate and then adds two columns
 * if they are missing. onRemoveAccount drops every table and recreates it, while wipe deletes all
 * rows but keeps tables and indexes.
 */
package mobi.mellaria.hmp.repositories.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.Iterator;

import mobi.mellaria.hmp.utils.Logs;

public class SQLLiteDB extends SQLiteOpenHelper {

	private static final String TAG = "[SQLLiteDB]";
	private static final String DATABASE_NAME = "mobi.mellaria.hmp.repositories.db";
	/**
	 * Raising this number makes SQLiteOpenHelper call onUpgrade the next time an existing install
	 * opens the database.
	 */
	private static final int DATABASE_VERSION = 16;

    private static final Object lock = new Object();
    private Context context;
	private static SQLLiteDB instance = null;
    private SQLiteDatabase database = null;

	private SQLLiteDB(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
		Logs.debug(TAG, "Instantiate SQLLiteDB");
		this.context = context;
		// Opening here triggers onCreate or onUpgrade during construction, so the schema is in
		// place by the time getInstance returns.
		this.database = this.getWritableDatabase();
	}

	/**
	 * Creation is guarded by both the class monitor and the private lock, so concurrent first
	 * calls build a single instance.
	 */
	public static synchronized SQLLiteDB getInstance(Context context) {
        synchronized (lock) {
            if (instance == null) {
                instance = new SQLLiteDB(context);
            }
        }

        return instance;
	}
	
	public SQLiteDatabase getDatabase() {
		return this.database;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		Logs.info(TAG, "[onCreate] Creating database version " + DATABASE_VERSION);

		execSQL(db, CallLogsDB.getCreateQuery());
		execSQL(db, CallLogSyncDB.getCreateQuery());
		execSQL(db, ContactDB.getCreateQuery());
		execSQL(db, ContactMergeDB.getCreateQuery());
		execSQL(db, ContactSyncDB.getCreateQuery());
		execSQL(db, ContactPhoneDB.getCreateQuery());
        // Index queries come as a list and run only after their table's create query.
        for(String queryStr : ContactPhoneDB.getCreateIndex()) {
        	execSQL(db, queryStr);
        }
		execSQL(db, ContactEmailDB.getCreateQuery());
        for(String queryStr : ContactEmailDB.getCreateIndex()) {
        	execSQL(db, queryStr);
        }
		execSQL(db, SmsDB.getCreateQuery());
        for(String queryStr : SmsDB.getCreateIndex()) {
        	execSQL(db, queryStr);
        }
		execSQL(db, SmsSyncDB.getCreateQuery());
		execSQL(db, SmsBatchDB.getCreateQuery());
		execSQL(db, HmpContactDB.getCreateQuery());
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		Logs.info(TAG, "[onUpgrade] Upgrading database from version " 
							+ oldVersion + " to " 
							+ newVersion);
		// Rerunning onCreate adds tables that the old version lacked; nothing is dropped on
		// upgrade.
		onCreate(db);
		
		// Each call checks for the column first, so running the upgrade again does nothing for a
		// column that is already there.
		addColumnIfNotExists(db, "contacts", "mellariaUserId", null);
		addColumnIfNotExists(db, "sms", "isInternal", "false");
	}
	
	private void addColumnIfNotExists(SQLiteDatabase db, String tableName, String columnName, String defaultValue) {
		if(!existsColumnInTable(db, tableName, columnName)) {
			// The added column is always TEXT, and defaultValue is pasted into the SQL unquoted
			// rather than bound, so callers must pass a valid SQL literal; null becomes DEFAULT
			// NULL.
			execSQL(db, "ALTER TABLE "
						 + tableName + " ADD COLUMN " 
						 + columnName + " TEXT DEFAULT " 
						 + (defaultValue == null ? "NULL" : defaultValue));
		}
	}

	private boolean existsColumnInTable(SQLiteDatabase inDatabase, String inTable, String columnToCheck) {
	  boolean exists = false;
	  try {
	    // LIMIT 0 returns no rows, but the cursor still carries the column names, so
	    // getColumnIndex can test for the column without reading data; a missing table throws and
	    // the method yields false.
	    Cursor mCursor = inDatabase.rawQuery("SELECT * FROM " + inTable + " LIMIT 0", null);
	    if (mCursor.getColumnIndex(columnToCheck) != -1) {
	    	exists = true;
	    }
	    mCursor.close();
	  } catch (Exception Exp) {
	    // The table does not exist or could not be queried.
	  }

	  return exists; 
	}
	
	private void execSQL(SQLiteDatabase db, String queryStr) {
		// The query is logged even when it is null, but a null query is skipped instead of being
		// passed to execSQL.
		Logs.info(queryStr);
		if(queryStr != null)
			db.execSQL(queryStr);
	}
	
	public void onRemoveAccount(SQLiteDatabase db) {
		Logs.info(TAG, "[onRemoveAccount] Removing all database structure and data");
		execSQL(db, CallLogsDB.getDropQuery());
		execSQL(db, CallLogSyncDB.getDropQuery());
		execSQL(db, ContactDB.getDropQuery());
		execSQL(db, ContactMergeDB.getDropQuery());
		execSQL(db, ContactPhoneDB.getDropQuery());
		execSQL(db, ContactEmailDB.getDropQuery());
		execSQL(db, ContactSyncDB.getDropQuery());
		execSQL(db, HmpContactDB.getDropQuery());
		execSQL(db, SmsDB.getDropQuery());
		execSQL(db, SmsSyncDB.getDropQuery());
		execSQL(db, SmsBatchDB.getDropQuery());
		// Recreating the empty tables after the drops keeps every table class usable without a
		// restart.
		onCreate(db);
	}

	public void wipe(SQLiteDatabase db) {
		Logs.info(TAG, "[wipe] Removing all database data");
		// Unlike onRemoveAccount, this keeps the tables and indexes and only deletes rows.
		execSQL(db, CallLogsDB.getEmptyQuery());
		execSQL(db, CallLogSyncDB.getEmptyQuery());
		execSQL(db, ContactDB.getEmptyQuery());
		execSQL(db, ContactMergeDB.getEmptyQuery());
		execSQL(db, ContactPhoneDB.getEmptyQuery());
		execSQL(db, ContactEmailDB.getEmptyQuery());
		execSQL(db, ContactSyncDB.getEmptyQuery());
		execSQL(db, HmpContactDB.getEmptyQuery());
		execSQL(db, SmsDB.getEmptyQuery());
		execSQL(db, SmsSyncDB.getEmptyQuery());
		execSQL(db, SmsBatchDB.getEmptyQuery());
	}
}
