package mobi.mellaria.hmp.services;

import android.app.IntentService;
import android.content.Intent;

import com.google.android.gms.gcm.GoogleCloudMessaging;

import mobi.mellaria.hmp.receivers.GcmReceiver;
import mobi.mellaria.hmp.utils.ExceptionsHandler;
import mobi.mellaria.hmp.utils.GcmUtils;
import mobi.mellaria.hmp.utils.Logs;

/**
 * Hands each push message from GcmReceiver to CommandHandlerService. Not injected: it is not in
 * MainModule's injects.
 */
public class GcmIntentService extends IntentService {

    private static final String TAG = "[SERVICE][GCM_INTENT]";

    public GcmIntentService() {
        super("GcmIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        try {
            String messageType = GoogleCloudMessaging.getInstance(this).getMessageType(intent);
            if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE.equals(messageType)) {
                Intent command = new Intent(getApplicationContext(), CommandHandlerService.class);
                command.putExtra(GcmUtils.GCM_COMMAND, intent.getStringExtra(GcmUtils.GCM_COMMAND));
                command.putExtra(GcmUtils.GCM_PARAMETERS, intent.getStringExtra(GcmUtils.GCM_PARAMETERS));
                startService(command);
            } else {
                Logs.debug(TAG, "[onHandleIntent] Ignored message type: " + messageType);
            }
        } catch (Exception e) {
            ExceptionsHandler.handle(e);
        }
        GcmReceiver.completeWakefulIntent(intent);
    }
}
