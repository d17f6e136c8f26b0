/*
 * Checks that Google Play services are usable and registers the device for GCM on a background
 * task. The registration id is stored in shared preferences, and getRegistrationId reads it back
 * under the same key. The background step returns a message string: empty means success and any
 * text means failure. On the main thread that message becomes a success or failure event on the
 * default EventBus.
 */
package mobi.mellaria.hmp.utils;

import android.content.Context;
import android.os.AsyncTask;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;

import de.greenrobot.event.EventBus;

import java.io.IOException;

import mobi.mellaria.hmp.R;
import mobi.mellaria.hmp.ws.ClientFailure;
import mobi.mellaria.hmp.ws.device.events.RegisterGcmFailedEvent;
import mobi.mellaria.hmp.ws.device.events.RegisterGcmSuccessEvent;

public class GcmUtils {
	
	private static final String TAG = "[GcmUtils]";
	
	public static final String GCM_COMMAND = "command";
	public static final String GCM_PARAMETERS = "parameters";	
	
	private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;
	
	/**
	 * Shared static client, created on the first registration and reused by later ones.
	 */
	public static GoogleCloudMessaging gcm;
	
	/**
	 * Both failure kinds show a toast and return false; they differ only in log level and message,
	 * where a user-recoverable error means the services can be installed or enabled.
	 */
	public static boolean checkPlayServices(Context context) {
	    int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(context);
	    if (resultCode != ConnectionResult.SUCCESS) {
	        if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
	        	Logs.warn("[GCM_UTILS] Google Play service is not installed or is not enabled");
				Toasts.warn(context, R.string.dialog_google_play_not_enabled);
	        } else {
	            Logs.error("[GCM_UTILS] Google Play service is not supported");
	        	Toasts.warn(context, R.string.dialog_google_play_not_available);
	        }
	        return false;
	    }
	    
	    return true;
	}
	
	public static String getRegistrationId(Context context) {
		return SharedPrefs.getString(context, "gcm_registration_id");
	}
	
	public static void registerInBackground(final Context context) {
		new AsyncTask<String, Void, String>() {
			@Override
			protected String doInBackground(String... params) {
				// Stays empty unless one of the failure paths below assigns text, and
				// onPostExecute reads an empty message as success.
				String msg = "";
				try {
					if (checkPlayServices(context)) {
							
						if (gcm == null) {
							gcm = GoogleCloudMessaging.getInstance(context);
						}
						if (gcm != null) {
							// register is a blocking network call, which is why it runs in
							// doInBackground; the sender id comes from string resources.
							String regID = gcm.register(context.getString(R.string.gcm_sender_id));
	
							// Persist the regID - no need to register again.
							SharedPrefs.editString(context, "gcm_registration_id", regID);
	
						}
						else {
							msg = "GCM is null, it cannot be registered.";
						}
					}
				} catch (IOException ex) {
					// The message carries the exception text only to mark failure; the user sees a
					// fixed toast and the exception goes to ExceptionsHandler.
					msg = "Error :" + ex.getMessage();
					Logs.error(TAG, "[registerInBackground] IOException: " + ex.getMessage());
					Toasts.warn(context, R.string.dialog_google_gcm_not_available);
					
					ExceptionsHandler.handle(ex);
				} catch (Exception ex) {
					msg = "Error :" + ex.getMessage();
					Toasts.warn(context, R.string.dialog_google_gcm_not_working_unknown);
					
					ExceptionsHandler.handle(ex);
				}
				return msg;
			}
			
			@Override
	        protected void onPostExecute(String msg) {

				// Runs on the main thread after doInBackground. Every failure is reported as
				// ClientFailure.UNKNOWN, whatever its cause.
				if (StringUtils.isNullOrEmpty(msg)) {
					EventBus.getDefault().post(new RegisterGcmSuccessEvent());
				}
				else {
					EventBus.getDefault().post(new RegisterGcmFailedEvent(ClientFailure.UNKNOWN));
				}
	        }
		}.execute(null, null, null);
	}
}
