/*
 * Shared part of the stand-ins for the device's own content providers (contacts, SMS, call log),
 * which a phone has and Robolectric lacks. Each content path is a table of an in-memory SQLite
 * database; queries, inserts, updates and deletes run on it as given (projection, selection, sort
 * order), ".../<path>/<id>" addresses one row, and every change notifies the URI it was made on.
 * Register a provider with Robolectric.setupContentProvider(Class, authority).
 */
package com.android.providers;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.text.TextUtils;

import java.util.List;

public abstract class InMemoryTableProvider extends ContentProvider {

    protected SQLiteDatabase db;

    /** The statements that create the tables (and views), run once. */
    protected abstract String[] schema();

    /** The table written for a content path, its first segment ("" for the authority's root). */
    protected abstract String table(String path);

    /** The table or view read for a content path. */
    protected String view(String path) {
        return table(path);
    }

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        for (String statement : schema()) {
            db.execSQL(statement);
        }
        return true;
    }

    /** The first path segment, or "" when the URI is the root or a row of the root. */
    protected static String path(Uri uri) {
        List<String> segments = uri.getPathSegments();
        return segments.isEmpty() || TextUtils.isDigitsOnly(segments.get(0)) ? "" : segments.get(0);
    }

    /** The selection, narrowed to one row when the URI ends with its id. */
    private static String where(Uri uri, String selection) {
        String last = uri.getLastPathSegment();
        if (last == null || last.isEmpty() || !TextUtils.isDigitsOnly(last)) {
            return selection;
        }
        String row = "_id=" + Long.parseLong(last);
        return TextUtils.isEmpty(selection) ? row : "(" + selection + ") AND " + row;
    }

    protected void notifyChange(Uri uri) {
        getContext().getContentResolver().notifyChange(uri, null);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        Cursor cursor = db.query(view(path(uri)), projection, where(uri, selection), selectionArgs, null, null, sortOrder);
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        long id = db.insertOrThrow(table(path(uri)), null, values);
        Uri row = ContentUris.withAppendedId(uri, id);
        notifyChange(row);
        return row;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int count = db.update(table(path(uri)), values, where(uri, selection), selectionArgs);
        if (count > 0) notifyChange(uri);
        return count;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int count = db.delete(table(path(uri)), where(uri, selection), selectionArgs);
        if (count > 0) notifyChange(uri);
        return count;
    }

    /**
     * Every URI gives null here, while the phone's providers return the MIME type of the table or
     * row, such as vnd.android.cursor.dir/calls for the call log.
     */
    @Override
    public String getType(Uri uri) {
        return null;
    }
}
