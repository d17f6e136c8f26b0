/*
 * Stand-in for MoPub's MoPubConversionTracker (not served by any registry). The real tracker reports
 * an install's first open once and remembers that it did; this one only remembers it, in the
 * app's "mopubSettings" preferences.
 */
package com.mopub.mobileads;

import android.content.Context;
import android.content.SharedPreferences;

public class MoPubConversionTracker {

    public void reportAppOpen(Context context) {
        SharedPreferences settings = context.getSharedPreferences("mopubSettings", Context.MODE_PRIVATE);
        String key = context.getPackageName() + " tracking";
        if (!settings.getBoolean(key, false)) {
            settings.edit().putBoolean(key, true).apply();
        }
    }
}
