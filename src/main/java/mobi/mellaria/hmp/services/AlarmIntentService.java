/*
 * Handles a wakeful alarm broadcast by reading the "alarm_type" string extra, mapping it to an
 * AlarmUtils.AlarmType constant and dispatching the matching work. That work is one of: starting a
 * contacts service, clearing a logging pref flag, sending the log file, or logging the hotel guest
 * out. Every path ends by releasing the wake lock through AlarmReceiver.completeWakefulIntent,
 * including a null intent, empty extras, a missing type and a thrown exception. The alarm must
 * therefore have started this service through the wakeful receiver.
 */
package mobi.mellaria.hmp.services;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import mobi.mellaria.hmp.injects.base.BaseIntentService;
import mobi.mellaria.hmp.receivers.AlarmReceiver;
import mobi.mellaria.hmp.utils.AlarmUtils;
import mobi.mellaria.hmp.utils.ExceptionsHandler;
import mobi.mellaria.hmp.utils.HotelUtils;
import mobi.mellaria.hmp.utils.LogUtils;
import mobi.mellaria.hmp.utils.Logs;
import mobi.mellaria.hmp.utils.SharedPrefs;
import mobi.mellaria.hmp.utils.StringUtils;

public class AlarmIntentService extends BaseIntentService {

    private static final String TAG = "[SERVICE][ALARM_INTENT]";

    public AlarmIntentService() {
        super("AlarmIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Logs.debug(TAG, "onHandleIntent()");
        // The application context is used for the prefs and helper calls because it is not tied to
        // this short-lived service instance.
        final Context context = getApplicationContext();
        if(intent == null) {
            Logs.debug(TAG, "[onHandleIntent] received alarm with null intent");
        } else {
            final Bundle extras = intent.getExtras();
            try {
                // An intent with no extras, or an empty bundle, does nothing here but still
                // reaches completeWakefulIntent below.
                if(extras != null && !extras.isEmpty()) {

                    // Retrieve intent extras
                    final String alarmType = intent.getStringExtra("alarm_type");
                    if(StringUtils.isNullOrEmpty(alarmType)) {
                        Logs.error(TAG, "[onHandleIntent] No alarm type given.");
                    } else {

                        // valueOf is case-sensitive and throws IllegalArgumentException for a name
                        // that matches no constant, such as "stop_logging". The catch below passes
                        // it to ExceptionsHandler and skips the switch.
                        final AlarmUtils.AlarmType type = AlarmUtils.AlarmType.valueOf(alarmType);
                        Logs.debug(TAG, "[onHandleIntent] Received alarm [" + alarmType + "]");

                        switch(type) {

                            case START_CONTACT_MERGE_SERVICE:
                                Intent intentContactsMerge = new Intent(getApplicationContext(), ContactsMergeService.class);
                                startService(intentContactsMerge);
                                break;

                            case START_CONTACT_UPDATES_SERVICE:
                                Intent intentContactsUpdates = new Intent(getApplicationContext(), ContactsUpdatesService.class);
                                startService(intentContactsUpdates);
                                break;

                            case START_CONTACT_STRICTIFY_SERVICE:
                                ContactsStrictifyService.runPhoneStrictifyService(getApplicationContext());
                                break;

                            case STOP_LOGGING:
                                Logs.debug(TAG, "[onHandleIntent][Log] Stop logging.");
                                // Only the pref flag is cleared in this branch; no LogUtils call
                                // is made.
                                SharedPrefs.editBoolean(context, "alarm_stop_logging_enabled", false);
                                break;

                            case SEND_LOG_FILE:
                                Logs.debug(TAG, "[onHandleIntent][Log] Send log file.");
                                // The flag is cleared before sending, so it stays false even if
                                // sendLogFile throws.
                                SharedPrefs.editBoolean(context, "alarm_send_log_file_enabled", false);
                                LogUtils.sendLogFile(context, true, true);
                                break;

                            case GUEST_HOTEL_AUTO_LOGOUT:
                                HotelUtils.guestWebLogOut(context);
                                break;
                            default:
                                Logs.debug(TAG, "[onHandleIntent] Other alarm type.");
                                break;
                        }
                    }
                }
            } catch(Exception e) {
                ExceptionsHandler.handle(e);
            }
        }
        // This call sits outside the try, so it runs on every path, including the null-intent
        // branch where the null intent is passed as is.
        AlarmReceiver.completeWakefulIntent(intent);
    }
}
