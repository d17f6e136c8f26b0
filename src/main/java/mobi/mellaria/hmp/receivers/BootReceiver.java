/*
 * When boot completes, sets the flag that GCM registration should be redone and starts
 * CoreService; onBoot is public and static, so it can be called without a receiver instance.
 */
package mobi.mellaria.hmp.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import mobi.mellaria.hmp.Prefs;
import mobi.mellaria.hmp.services.CoreService;
import mobi.mellaria.hmp.utils.ExceptionsHandler;
import mobi.mellaria.hmp.utils.Logs;

public class BootReceiver extends BroadcastReceiver {
    private static final String TAG = "[BootReceiver]";
    @Override public void onReceive(Context context, Intent intent) {
        try {
            // Other actions are ignored; a null action throws here and is passed to
            // ExceptionsHandler.
            if(intent.getAction().equals(Intent.ACTION_BOOT_COMPLETED)) {
                Logs.info(TAG, "[onReceive] Boot detected");
                onBoot(context);
            }
        } catch (Exception e) { ExceptionsHandler.handle(e); }
    }

    public static void onBoot(Context context) {
        // make sure we re-register for GCM messages when we boot up
        Prefs.editBoolean(context, "gcm_should_re_register", true);

        // start core service
        Intent coreService = new Intent(context, CoreService.class);
        context.startService(coreService);

    }
}
