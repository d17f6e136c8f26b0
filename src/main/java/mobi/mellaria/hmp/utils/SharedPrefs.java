/*
 * Wraps one named SharedPreferences file with typed getters and setters, and every call fetches
 * the file by `app` from the given context. Writes use apply, which updates memory at once and
 * saves to disk in the background. shouldReset decides from two flags and two stored keys whether
 * the stored preferences should be reset. Subclasses in the package can change the protected
 * fields that steer it.
 */
package mobi.mellaria.hmp.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Typed access to the app's preferences file (named by `app`). Missing values read as "", false
 * or 0. Writes are applied to memory at once, so a read right after a write sees it.
 */
public class SharedPrefs {

    protected static String app = "mellaria";
    protected static boolean resetAtLaunch = false;
    protected static boolean resetAtVersion = false;

    private static SharedPreferences prefs(Context context) {
        // MODE_PRIVATE limits the file to this app.
        return context.getSharedPreferences(app, Context.MODE_PRIVATE);
    }

    public static String getString(Context context, String key) {
        return prefs(context).getString(key, "");
    }

    public static void editString(Context context, String key, String value) {
        prefs(context).edit().putString(key, value).apply();
    }

    public static boolean getBoolean(Context context, String key) {
        return prefs(context).getBoolean(key, false);
    }

    public static void editBoolean(Context context, String key, boolean value) {
        prefs(context).edit().putBoolean(key, value).apply();
    }

    public static int getInt(Context context, String key) {
        return prefs(context).getInt(key, 0);
    }

    public static void editInt(Context context, String key, int value) {
        prefs(context).edit().putInt(key, value).apply();
    }

    public static long getLong(Context context, String key) {
        return prefs(context).getLong(key, 0L);
    }

    public static void editLong(Context context, String key, long value) {
        prefs(context).edit().putLong(key, value).apply();
    }

    public static void clear(Context context) {
        // Removes every key, so all later reads give the defaults, including the keys shouldReset
        // reads.
        prefs(context).edit().clear().apply();
    }

    /**
     * True on a fresh install (the preferences were never created), on every launch when
     * resetAtLaunch is set, and on the first launch of a new version when resetAtVersion is set.
     */
    protected static boolean shouldReset(Context context, String version) {
        // The new version is stored before returning, so a second call with the same version no
        // longer passes this check.
        if (resetAtVersion && !version.equals(getString(context, "preferences_reset_version"))) {
            editString(context, "preferences_reset_version", version);
            return true;
        }
        // A missing "preferences_created" reads false, so this is true until that key is stored as
        // true.
        return !getBoolean(context, "preferences_created") || resetAtLaunch;
    }
}
