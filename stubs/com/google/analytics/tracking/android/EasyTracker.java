/*
 * Stand-in for Google Analytics v3's EasyTracker (not served by any registry): hands out one
 * Tracker per process, which keeps what it is sent in memory instead of reporting it.
 */
package com.google.analytics.tracking.android;

import android.content.Context;

public class EasyTracker extends Tracker {

    private static EasyTracker instance;

    /**
     * Context is ignored; no analytics.xml is read.
     */
    public static synchronized EasyTracker getInstance(Context context) {
        if (instance == null) {
            instance = new EasyTracker();
        }
        return instance;
    }
}
