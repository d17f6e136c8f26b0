/*
 * Forwards every broadcast it receives to AlarmIntentService by pointing the incoming intent at
 * that service, starting it as a wakeful service, and then reporting RESULT_OK; any exception goes
 * to ExceptionsHandler instead of propagating.
 */
package mobi.mellaria.hmp.receivers;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import mobi.mellaria.hmp.injects.base.BaseReceiver;
import mobi.mellaria.hmp.services.AlarmIntentService;
import mobi.mellaria.hmp.utils.ExceptionsHandler;
import mobi.mellaria.hmp.utils.Logs;

public class AlarmReceiver extends BaseReceiver {
    private static final String TAG = "[AlarmReceiver]";

    @Override
    public void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);
        Logs.debug(TAG, "[onReceive]");
        try {
            // setComponent changes and returns the same intent, so its action and extras reach the
            // service as they arrived.
            ComponentName comp = new ComponentName(context.getPackageName(),
                    AlarmIntentService.class.getName());
            // Start the service, keeping the device awake while it is launching.
            startWakefulService(context, (intent.setComponent(comp)));
            setResultCode(Activity.RESULT_OK);
        } catch (Exception e) {
            ExceptionsHandler.handle(e);
        }
    }
}
