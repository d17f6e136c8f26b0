/*
 * Central place where caught errors are logged with their stack traces.
 */
package mobi.mellaria.hmp.utils;

import android.content.Context;
import android.util.Log;

public class ExceptionsHandler {

    private static final String TAG = "[ExceptionsHandler]";

    private static Context context;

    public static void setContext(Context ctx) {
        context = ctx;
    }

    /**
     * Logs the error with its stack trace. Never throws.
     */
    public static void handle(Throwable throwable) {
        try {
            // Catching Throwable keeps a failing logger from throwing back into the caller's own
            // catch block.
            Logs.error(TAG, Log.getStackTraceString(throwable));
        } catch (Throwable ignored) {
        }
    }
}
