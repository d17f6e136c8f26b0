/*
 * Stand-in for the device's call-log provider (authority "call_log", CallLog.Calls.CONTENT_URI):
 * one table of calls with the columns of CallLog.Calls that the app reads and writes.
 */
package com.android.providers.contacts;

import android.provider.CallLog.Calls;

import com.android.providers.InMemoryTableProvider;

public class CallLogProvider extends InMemoryTableProvider {

    @Override
    protected String[] schema() {
        return new String[] {
                "CREATE TABLE calls (" + Calls._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                        + Calls.NUMBER + " TEXT, " + Calls.DATE + " INTEGER, " + Calls.DURATION + " INTEGER, "
                        + Calls.TYPE + " INTEGER, " + Calls.NEW + " INTEGER, " + Calls.CACHED_NAME + " TEXT, "
                        + Calls.CACHED_NUMBER_TYPE + " INTEGER, " + Calls.CACHED_NUMBER_LABEL + " TEXT)"
        };
    }

    @Override
    protected String table(String path) {
        // Only the calls path works here; the phone's call-log provider also serves
        // calls/filter/<number>, which throws in this stub.
        if (!path.equals("calls")) {
            throw new IllegalArgumentException("Unknown URI path: " + path);
        }
        return "calls";
    }
}
