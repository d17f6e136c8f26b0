/*
 * Splits GCM broadcasts into two paths. An intent without a registration id goes to
 * GcmIntentService as a wakeful service. An intent with an id has the id stored and reported to
 * the server through DeviceClient, but only once GCM registration and user sign-up are both done.
 * A successful report clears the gcm_should_re_register preference that BootReceiver sets on each
 * boot. Exceptions are passed to ExceptionsHandler.
 */
package mobi.mellaria.hmp.receivers;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import javax.inject.Inject;

import mobi.mellaria.hmp.Prefs;
import mobi.mellaria.hmp.injects.base.BaseReceiver;
import mobi.mellaria.hmp.services.GcmIntentService;
import mobi.mellaria.hmp.utils.ExceptionsHandler;
import mobi.mellaria.hmp.utils.GcmUtils;
import mobi.mellaria.hmp.utils.Logs;
import mobi.mellaria.hmp.utils.RegistrationUtils;
import mobi.mellaria.hmp.utils.SharedPrefs;
import mobi.mellaria.hmp.utils.StringUtils;
import mobi.mellaria.hmp.ws.CommonCallback;
import mobi.mellaria.hmp.ws.device.DeviceClient;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class GcmReceiver extends BaseReceiver {
    @Inject
    DeviceClient deviceClient;

    @Override
    public void onReceive(final Context context, Intent intent) {
        super.onReceive(context, intent);
        Logs.debug("[GCM_RECEIVER] OnReceive()");
        try {
            String registrationId = intent.getStringExtra("registration_id");
            // Falls back to reading the id through the extras bundle; if getExtras returns null
            // this throws, and the catch below handles it.
            if (StringUtils.isNullOrEmpty(registrationId))
                registrationId = intent.getExtras().getString("registration_id");

            // With no id, the intent is handed to GcmIntentService with only its component
            // replaced.
            if (registrationId == null || registrationId.equals(""))
            {
                // Explicitly specify that GcmIntentService will handle the intent.
                ComponentName comp = new ComponentName(context.getPackageName(),
                        GcmIntentService.class.getName());
                // Start the service, keeping the device awake while it is launching.
                startWakefulService(context, (intent.setComponent(comp)));
                setResultCode(Activity.RESULT_OK);
            } else {
                final boolean isUserRegistrationDone = SharedPrefs.getBoolean(context, "sign_up_user_done");
                // another condition, also check for registrations, if it's first time app got registered successfully
                if (RegistrationUtils.isRegistrationGCMDone(context) && isUserRegistrationDone) {
                    Logs.debug("[GCM_RECEIVER] registration id : " + registrationId);
                    // The id is saved before the server call, but the call sends
                    // GcmUtils.getRegistrationId(context) rather than the local variable, so what
                    // is sent depends on that helper's lookup.
                    SharedPrefs.editString(context, "gcm_registration_id", registrationId);
                    // Notify the server about our GCM ID
                    deviceClient.notifyGcmId(GcmUtils.getRegistrationId(context), new CommonCallback(context, new Callback<Response>() {
                        @Override
                        public void success(Response response, Response response2) {
                            Logs.debug("[GCM_RECEIVER][NOTIFY_GCM_ID] success");
                            // GCM id successfully notified we can stop checking
                            Prefs.editBoolean(context, "gcm_should_re_register", false);
                        }

                        @Override
                        public void failure(RetrofitError error) {
                            // On failure only an error is logged, so gcm_should_re_register stays
                            // true.
                            Logs.error("[GCM_RECEIVER][NOTIFY_GCM_ID] failure : " + error.toString());
                        }
                    }));
                } else {
                    // When either registration step is incomplete, the received id is dropped
                    // without being saved.
                    Logs.debug("[GCM_RECEIVER] Registration incomplete, we don't have a gcm id. Can't notify server.");
                }
            }
        } catch (Exception e) {
            ExceptionsHandler.handle(e);
        }
    }
}
