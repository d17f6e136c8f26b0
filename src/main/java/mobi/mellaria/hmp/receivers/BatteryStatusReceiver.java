/*
 * Reports battery levels to the server, but only on the primary device once registration is done.
 * onReceive decides whether a level is worth sending, and sendBatteryStatusUpdate posts it through
 * the injected DeviceClient. A static last-sent level, shared by every instance in the process,
 * suppresses repeats.
 */
package mobi.mellaria.hmp.receivers;

import android.content.Context;
import android.content.Intent;

import javax.inject.Inject;

import mobi.mellaria.hmp.injects.base.BaseReceiver;
import mobi.mellaria.hmp.utils.BatteryUtils;
import mobi.mellaria.hmp.utils.Devices;
import mobi.mellaria.hmp.utils.ExceptionsHandler;
import mobi.mellaria.hmp.utils.Logs;
import mobi.mellaria.hmp.utils.RegistrationUtils;
import mobi.mellaria.hmp.ws.device.DeviceClient;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class BatteryStatusReceiver extends BaseReceiver {
    private static final String TAG = "[BatteryStatusReceiver]";

    /**
     * -1 means nothing has been sent yet in this process. It is set as soon as the request is
     * issued, not when it succeeds, so a failed send is not repeated for the same level.
     */
    private static int lastLevelSent = -1;

    @Inject DeviceClient deviceClient;

    @Override
    public void onReceive(final Context context, Intent intent) {
        super.onReceive(context, intent);

        // If it is not primary device or a user not registered ignore receiver
        if (Devices.isPrimary(context) && RegistrationUtils.isRegistrationProcessDone(context)) {
            try {
                int level = BatteryUtils.getBatteryStatus(intent);
                // The rules below combine, and the last one overrides the others, even the
                // low-battery action. A plain update at 37 is skipped, 35 is sent, and 7 is sent.
                // A second 35 in a row is skipped because it equals lastLevelSent.
                boolean send = false;

                // If the phone have a low battery warning send it
                if (intent.getAction().equals(Intent.ACTION_BATTERY_LOW)) send = true;
                // Send every 5% step
                if (level % 5 == 0) send = true;
                // Send every 1% under 10% (low battery)
                if (level < 10) send = true;
                // Don't send if last level was already sent ( can be not multiple of 5
                if (lastLevelSent == level) send = false;

                if (send) {
                    Logs.info(TAG, "[onReceive] Sending update to level: " + level);
                    sendBatteryStatusUpdate(level);
                    lastLevelSent = level;
                }
            } catch (Exception e) {
                ExceptionsHandler.handle(e);
            }
        }
    }

    private void sendBatteryStatusUpdate(final int level) {
        deviceClient.updateDeviceBatteryStatus(level, new Callback<Response>() {
            @Override
            public void success(Response response, Response response2) {
                Logs.debug(TAG, "[sendBatteryStatusUpdate][success]");
            }

            @Override
            public void failure(RetrofitError error) {
                Logs.debug(TAG, "[sendBatteryStatusUpdate][failure]");
            }
        });
    }
}
