/*
 * Stand-in for the device's SMS provider (authority "sms", the content://sms/ that the app reads):
 * one table of messages with the columns of Telephony.Sms that the app uses. As on a phone, a
 * message without a date gets the current time, and one without a read flag is unread.
 */
package com.android.providers.telephony;

import android.content.ContentValues;
import android.net.Uri;
import android.provider.Telephony.Sms;

import com.android.providers.InMemoryTableProvider;

public class SmsProvider extends InMemoryTableProvider {

    @Override
    protected String[] schema() {
        return new String[] {
                "CREATE TABLE sms (" + Sms._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                        + Sms.ADDRESS + " TEXT, " + Sms.BODY + " TEXT, " + Sms.DATE + " INTEGER, "
                        + Sms.TYPE + " INTEGER, " + Sms.READ + " INTEGER DEFAULT 0, "
                        + Sms.STATUS + " INTEGER DEFAULT " + Sms.STATUS_NONE + ")"
        };
    }

    @Override
    protected String table(String path) {
        if (!path.isEmpty()) {
            throw new IllegalArgumentException("Unknown URI path: " + path);
        }
        return "sms";
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // Unlike the platform, no thread_id is filled in.
        ContentValues row = new ContentValues(values);
        if (!row.containsKey(Sms.DATE)) {
            row.put(Sms.DATE, System.currentTimeMillis());
        }
        return super.insert(uri, row);
    }
}
