/*
 * Reads the app's version name from the package manager and ends the app's process on request.
 */
package mobi.mellaria.hmp.utils;

import android.content.Context;
import android.content.pm.PackageManager;

public class AppUtils {

    private static final String TAG = "[AppUtils]";

    /**
     * The app's version name, e.g. "1.0"; "" when it can't be read.
     */
    public static String getVersion(Context context) {
        try {
            // Flag 0 asks for no extra package details; only versionName is used.
            String version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            // A package without a version name also gives "", so callers never get null.
            return version == null ? "" : version;
        } catch (PackageManager.NameNotFoundException e) {
            Logs.warn(TAG, "[getVersion] " + e);
            return "";
        }
    }

    /**
     * Ends the process. With restart, the system is asked to start it again through its services.
     */
    public static void killApp(boolean restart) {
        Logs.info(TAG, "[killApp] restart: " + restart);
        android.os.Process.killProcess(android.os.Process.myPid());
        if (!restart) {
            System.exit(0);
        }
    }
}
