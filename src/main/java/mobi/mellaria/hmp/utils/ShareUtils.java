/*
 * Sends plain text to one specific installed app with ACTION_SEND, only when the package manager
 * reports a launch intent for that package. Errors are only logged, so the caller gets no sign of
 * whether the share went out.
 */
package mobi.mellaria.hmp.utils;

import android.content.Context;
import android.content.Intent;

public class ShareUtils {

    private static final String TAG = "[ShareUtils]";

    public static void shareFacebook(Context context, String name, String message) {
        Logs.debug(TAG, "[shareFacebook]");

        try {
            String appName = "com.facebook.katana";
            // A null launch intent means the package is missing or has no launcher activity, and
            // the method then does nothing.
            Intent applicationIntent = context.getPackageManager().getLaunchIntentForPackage(appName);

            if (applicationIntent != null) {
                Logs.debug(TAG, "[shareFacebook] The application exists");

                Intent share = new Intent();
                share.setType("text/plain");
                share.setAction(Intent.ACTION_SEND);
                // Setting the package limits delivery to that app, so no chooser is shown.
                share.setPackage(appName);
                share.putExtra(Intent.EXTRA_TITLE, name);
                share.putExtra(Intent.EXTRA_SUBJECT, message);
                share.putExtra(Intent.EXTRA_TEXT, message);

                // Starting an activity from a non-activity context may throw; the catch below logs
                // such failures and does nothing else.
                context.startActivity(share);
            }

        } catch (Exception e) {
            Logs.debug(TAG, "[shareFacebook] Exception: " + e.getMessage());
        }

    }

    public static void shareTwitter(Context context, String name, String message) {
        Logs.debug(TAG, "[shareTwitter]");

        try {
            String appName = "com.twitter.android";
            Intent applicationIntent = context.getPackageManager().getLaunchIntentForPackage(appName);

            if (applicationIntent != null) {
                Logs.debug(TAG, "[shareTwitter] The application exists");

                Intent share = new Intent();
                share.setType("text/plain");
                share.setAction(Intent.ACTION_SEND);
                share.setPackage(appName);
                share.putExtra(Intent.EXTRA_TITLE, name);
                // Unlike shareFacebook, no EXTRA_SUBJECT is added here.
                share.putExtra(Intent.EXTRA_TEXT, message);

                context.startActivity(share);
            }

        } catch (Exception e) {
            Logs.debug(TAG, "[shareTwitter] Exception: " + e.getMessage());
        }

    }

}
