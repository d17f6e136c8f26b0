/*
 * Every public method resolves its text on the calling thread and then hands it to toast, which
 * posts the toast to the main looper. Toasts must be created on a thread that has a looper, and
 * posting this way lets callers on background threads use the class. warn and error differ from
 * show only in using the long duration.
 */
package mobi.mellaria.hmp.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * Toasts that can be asked for from any thread: they are shown on the main thread.
 */
public class Toasts {

    public static void show(Context context, String text) {
        toast(context, text, Toast.LENGTH_SHORT);
    }

    public static void show(Context context, int resId) {
        show(context, context.getString(resId));
    }

    public static void warn(Context context, int resId) {
        toast(context, context.getString(resId), Toast.LENGTH_LONG);
    }

    public static void error(Context context, int resId) {
        toast(context, context.getString(resId), Toast.LENGTH_LONG);
    }

    private static void toast(final Context context, final String text, final int duration) {
        // A new Handler is bound to the main looper on each call, and post returns at once, so the
        // caller never waits for the toast to appear.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // The toast is built from the application context rather than the context the
                // caller passed in.
                Toast.makeText(context.getApplicationContext(), text, duration).show();
            }
        });
    }
}
