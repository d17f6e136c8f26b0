/*
 * Generic base for per-table access: each subclass supplies a table name, a column list and the
 * toValues/toObject conversions, and the methods here build parameterised queries on the one
 * SQLiteDatabase handle owned by SQLLiteDB. The constructor fetches that handle through open(), so
 * a subclass can be used as soon as it is built. Readers turn cursors into objects through
 * toObject, directly or through getList, and close the cursor. The get, getWhere and list readers
 * catch exceptions, pass them to ExceptionsHandler, and return null or a list instead of throwing.
 */
package mobi.mellaria.hmp.repositories.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Pair;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import mobi.mellaria.hmp.utils.ExceptionsHandler;
import mobi.mellaria.hmp.utils.Logs;
import mobi.mellaria.hmp.utils.StringUtils;

public abstract class SimpleDB<T> {

    private static final String TAG = "[SimpleDB]";
    /**
     * This is the default key column for get(id), update(object, id) and delete(id); a table
     * without an "id" column, such as hmp_contact keyed by contactId, must use the overloads that
     * name the field.
     */
    private static final String FIELD_ID = "id";
    private static final String FIELD_USER_ID = "userId";
    private static final String FIELD_DEVICE_ID = "deviceId";
    /**
     * toCountPair and getCountMap read the count from this column, so the caller's query must
     * alias its COUNT as numCount.
     */
    protected static final String FIELD_GENERATED_COUNT = "numCount";

    /**
     * Because this is constant true, getUpgradeQuery always returns a DROP TABLE statement for
     * this table.
     */
    private static final boolean resetOnUpgrade = true;
    
    protected SQLiteDatabase database;
    private SQLLiteDB dbHelper;
    private String tableName;
    protected String[] allColumns;
    
    /**
     * Getting the helper runs its constructor on first use, which opens the database before open()
     * copies the handle.
     */
    public SimpleDB(Context context, String tableName, String[] allColumns) {
        this.tableName = tableName;
        this.dbHelper = SQLLiteDB.getInstance(context);
        this.allColumns = allColumns;
        open();
    }
    
    public static String getDropQuery(String tableName) {
        return "DROP TABLE IF EXISTS " + tableName;
    }
    
    public static String getEmptyQuery(String tableName) {
        return "DELETE FROM " + tableName;
    }
    
    public SQLiteDatabase getDatabase() {
    	return database;
    }
    
    public abstract ContentValues toValues(T object);
    public abstract T toObject(Cursor cursor);
    
    public String getUpgradeQuery() {
        if (resetOnUpgrade) {
            return SimpleDB.getDropQuery(this.tableName);
        } else {
            return "";
        }
    }
    
    public void insert(T object) {
        insertWithoutOpenClose(object);
    }

    /**
     * Inserts with no nullColumnHack; a -1 result, such as from a primary-key conflict, is only
     * logged, and the caller gets no signal.
     */
    public void insertWithoutOpenClose(T obj) {
        ContentValues values = toValues(obj);
        long insertId = database.insert(tableName, null, values);
        if (insertId == -1) {
            Logs.error(TAG, "[insertWithoutOpenClose] insert failed (" + obj + ")");
        }
    }
    
    /**
     * A null or empty value returns false without querying, so a row whose field holds an empty
     * string is never reported.
     */
    public boolean exists(String fieldName, String value) {
        if (!StringUtils.isNullOrEmpty(value)) {
            Cursor cursor = this.database.query(this.tableName, 
            		new String[] { fieldName }, 
            		fieldName + " = ?",
                    new String[] { value },
                    null, null, null);
            boolean exists = (cursor.getCount() > 0);
            cursor.close();
            return exists;
        } else {
        	return false;
        }
    }
    
    /**
     * Both values must be non-empty, and a row matches only when both fields equal their values.
     */
    public boolean exists(
    		String fieldName1, String value1, 
    		String fieldName2, String value2) {
        if (!StringUtils.isNullOrEmpty(value1) && !StringUtils.isNullOrEmpty(value2)) {
            Cursor cursor = this.database.query(this.tableName, 
            		new String[] { fieldName1, fieldName2 }, 
            		fieldName1 + " = ? AND " + fieldName2 + " = ?",
                    new String[] { value1, value2 },
                    null, null, null);
            boolean exists = (cursor.getCount() > 0);
            cursor.close();
            return exists;
        } else {
        	return false;
        }
    }
    
    /**
     * Reads the key from fieldName and the count from numCount on the cursor's current row; the
     * caller must already have positioned the cursor.
     */
    public Pair<String, Integer> toCountPair(String fieldName, Cursor cursor) {
    	Integer countValue = 0;
        String mappingValue = cursor.getString(cursor.getColumnIndex(fieldName));
        countValue = cursor.getInt(cursor.getColumnIndex(FIELD_GENERATED_COUNT));
        
        return new Pair<String, Integer>(mappingValue, countValue);
    }
    
    /**
     * No new connection is opened here; the shared handle is simply taken from the helper.
     */
    private void open() throws SQLException {
    	this.database = dbHelper.getDatabase();
    	Logs.info(TAG, "[open] SimpleDB database opened");
    }

    /**
     * The handle is the same object for every subclass, so closing it affects all of them.
     */
    private void close() {
        this.database.close();
    }
    
    public void update(T object, String id) {
        update(object, FIELD_ID, id);
    }
    
    /**
     * Acts as an upsert: if the update matches zero rows, the object is inserted instead. For
     * example, update(contact, "contactId", "42") with no row 42 adds a new row. A null or empty
     * key does nothing.
     */
    public void update(T object, String idName, String idValue) {
        if (!StringUtils.isNullOrEmpty(idValue)) {
            ContentValues values = toValues(object);
            int rowsAffected = database.update(
            		tableName, 
            		values, 
                    idName + " = ?", 
                    new String[] { idValue });
            if (rowsAffected == 0L) {
                insert(object);
                Logs.error(TAG, "[update] no rows updated, will now insert the data");
            }
        }
    }
    
    public void setUserId(String userId) {
        setId(FIELD_USER_ID, userId);
    }

    public void setDeviceId(String deviceId) {
        setId(FIELD_DEVICE_ID, deviceId);
    }

    /**
     * The null where clause sets idName on every row of the table.
     */
    public void setId(String idName, String idValue) {
        ContentValues values = new ContentValues();        
        values.put(idName, idValue);
        database.update(tableName, values, null, null);
    }

    public T get(String id) {
        return get(FIELD_ID, id);
    }
    
    /**
     * Returns only the first matching row, and null when fieldValue is empty, nothing matches or
     * the query throws.
     */
    public T get(String fieldName, String fieldValue) {
              Cursor cursor = null;
              T item = null;
              if (StringUtils.isNullOrEmpty(fieldValue)) {
                  return item;
              }
              try {
            	  cursor = database.query(
                          this.tableName, 
                          allColumns, 
                          fieldName + " = ?", 
                          new String[] { fieldValue }, 
                          null, null, null);
            	  if (cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    item = toObject(cursor);
                  }
              } catch (Exception ex) {
                  ExceptionsHandler.handle(ex);
              } finally {
                  if (cursor != null) {
                      cursor.close();
                  }
              }
              return item;
    }
    
    /**
     * The comparison is >=, not strictly greater; the value is bound as text, for example 5
     * becomes "5", and a column with numeric affinity makes SQLite compare it as a number.
     */
    public List<T> getGreaterThan(String fieldName, long value) {
    	List<T> items  = new ArrayList<T>();
        try {
        	Cursor cursor = database.query(
                    this.tableName, 
                    allColumns, 
                    fieldName + " >= ?", 
                    new String[] { "" + value }, 
                    null, null, null);
        	items = getList(cursor);
        } catch (Exception ex) {
        	ExceptionsHandler.handle(ex);
        }
        return items;
    }
    
    public T getWhere(String whereClause) {
        return getWhere(whereClause, null);
    }
    
    /**
     * whereClause may hold ? placeholders filled from selectionArgs; a null clause matches every
     * row and the first one is returned.
     */
    public T getWhere(String whereClause, String[] selectionArgs) {
        Cursor cursor = null;
        T item = null;
        try {
            cursor = database.query(
            		this.tableName, 
            		allColumns, 
                    whereClause,
                    selectionArgs,
                    null, null, null);
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                item = toObject(cursor);
            }
        } catch (Exception ex) {
            ExceptionsHandler.handle(ex);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return item;
    }

    public List<T> getAll() {
        return getAll(null);
    }

    public List<T> getAll(String orderBy) {
        List<T> items  = new ArrayList<T>();
        try {
            Cursor cursor = database.query(
            		this.tableName, 
            		allColumns, 
                    null, 
                    null, 
                    null, 
                    null, 
                    orderBy);
            items = getList(cursor);
        } catch (Exception ex) {
            ExceptionsHandler.handle(ex);
        }
        return items;
    }
    
    public List<T> getAllWhere(String whereClause) {
        return getAllWhere(whereClause, null, null, null, null);
    }
    
    public List<T> getAllWhere(String whereClause, String orderBy) {
        return getAllWhere(whereClause, null, null, null, orderBy);
    }
    
    public List<T> getAllWhere(String whereClause, String[] selectionArgs) {
        return getAllWhere(whereClause, selectionArgs, null, null, null);
    }
    
    /**
     * If the query itself throws, the empty list created here is returned.
     */
    public List<T> getAllWhere(
    		String whereClause, 
    		String[] selectionArgs, 
    		String groupBy, 
    		String having, 
    		String orderBy) {
    	List<T> items  = new ArrayList<T>();
        try {
            Cursor cursor = database.query(
                    this.tableName, 
                    allColumns, 
                    whereClause,
                    selectionArgs,
                    groupBy,
                    having,
                    orderBy);
            items = getList(cursor);
        } catch (Exception ex) {
            ExceptionsHandler.handle(ex);
        }
        return items;
    }
    
    /**
     * moveToNext starts from the cursor's current position, so a fresh cursor yields every row.
     * The cursor is always closed, and if toObject throws midway the rows read so far are still
     * returned.
     */
    public List<T> getList(Cursor cursor) {
        List<T> items  = new ArrayList<T>();
        try {
	        while (cursor.moveToNext()) {
	            T item = toObject(cursor);
	            items.add(item);
	        }
	    } catch (Exception ex) {
	    	ExceptionsHandler.handle(ex);
	    } finally {
	        if (cursor != null) {
	            cursor.close();
	        }
	    }
	    return items;
	}
    
    /**
     * LinkedHashMap keeps the cursor's row order; a repeated key keeps its first position but
     * takes the later count.
     */
    public LinkedHashMap<String, Integer> getCountMap(String fieldName, Cursor cursor) {
    	LinkedHashMap<String, Integer> items  = new LinkedHashMap<String, Integer>();
        try {
	        while (cursor.moveToNext()) {
	            Pair<String, Integer> mapValues = toCountPair(fieldName, cursor);
	            items.put(mapValues.first, mapValues.second);
	        }
	    } catch (Exception ex) {
	    	ExceptionsHandler.handle(ex);
	    } finally {
	        if (cursor != null) {
	            cursor.close();
	        }
	    }
	    return items;
	}
    
    public void delete(String fieldValue) {
        delete(FIELD_ID, fieldValue);
    }
    
    /**
     * Unlike get and update, there is no empty-value check, so the value is bound as given.
     */
    public void delete(String fieldName, String fieldValue) {
        database.delete(tableName, 
        		fieldName + " = ?", 
        		new String[] { fieldValue });
    }
    
    public boolean tableExists(String inTable) {
        boolean exists = false;
        try {
          // Only SQLException counts as a missing table; any other exception propagates to the
          // caller.
          database.rawQuery("SELECT * FROM " + inTable, null).close();
          exists = true;
        } catch (SQLException ex) {
          // The table does not exist.
        }
        return exists; 
      }
    
    /**
     * Deletes all rows but keeps the table, and does nothing if the table is missing.
     */
    public void empty() {
    	if(tableExists(tableName)) {
    		database.delete(tableName, null, null);
    	}
    }
}
