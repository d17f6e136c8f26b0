/*
 * Executes one remote command per start. The "command" extra names a Command constant, and the
 * optional "parameters" string carries its argument, parsed per command as a boolean, a number of
 * seconds, a SyncType or SyncTypeV2 name, a JSON payload, a phone number or plain text. Commands
 * act through prefs, the sync utilities, LogUtils and other services. ACCOUNT_DELETED and the loss
 * of primary status both go through clearAndLogoutApp. Each handled intent ends with stopSelf,
 * also after a failure, which is passed to ExceptionsHandler.
 */
package mobi.mellaria.hmp.services;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.IBinder;

import com.google.gson.Gson;

import java.util.Date;

import mobi.mellaria.hmp.Prefs;
import mobi.mellaria.hmp.injects.base.BaseService;
import mobi.mellaria.hmp.model.SyncType;
import mobi.mellaria.hmp.repositories.db.SQLLiteDB;
import mobi.mellaria.hmp.services.payloads.GcmCustomNotificationPayload;
import mobi.mellaria.hmp.sync.SyncUtils;
import mobi.mellaria.hmp.sync.v2.SyncTypeV2;
import mobi.mellaria.hmp.utils.APIUtils;
import mobi.mellaria.hmp.utils.AppUtils;
import mobi.mellaria.hmp.utils.Devices;
import mobi.mellaria.hmp.utils.ExceptionsHandler;
import mobi.mellaria.hmp.utils.LogUtils;
import mobi.mellaria.hmp.utils.Logs;
import mobi.mellaria.hmp.utils.Notifications;
import mobi.mellaria.hmp.utils.SharedPrefs;
import mobi.mellaria.hmp.utils.StringUtils;

public class CommandHandlerService extends BaseService {


    @Override
    public IBinder onBind(Intent intent) {
        // The service is only started, never bound, so binding yields null.
        return null;
    }

    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);

        final Context context = getApplicationContext();
        if(intent == null) {
            Logs.debug("[COMMAND] received command with null intent");
        } else {

            // Retrieve extras
            final String command = intent.getStringExtra("command");
            final String parameters = intent.getStringExtra("parameters");
            // A new password is not logged.
            Logs.debug("[COMMAND] Received command [" + command + "] [" + (Command.PASSWORD_UPDATED.name().equals(command) ? "..." : parameters) + "]");

            try {
                // A null command makes valueOf throw NullPointerException, and an unknown name
                // throws IllegalArgumentException. Both are caught below and the service stops, so
                // unknown strings never reach the default branch.
                final Command cmd = Command.valueOf(command);
                switch(cmd) {

                    case PASSWORD_UPDATED:
                        String password = parameters;
                        Logs.debug("[COMMAND] User password updated");

                        // A null or empty password is not stored, but authentication is still
                        // cancelled.
                        if(!StringUtils.isNullOrEmpty(parameters)) {
                            SharedPrefs.editString(context, "user_password", password);
                        }
                        APIUtils.cancelAuthentication(context);
                        break;

                    case ACCOUNT_DELETED:
                        Logs.debug("[COMMAND] User account has been deleted, all data will be removed");
                        clearAndLogoutApp(context);
                        break;

                    case SYNC:
                        // Get sync type
                        final SyncType syncType = SyncType.valueOf(parameters);
                        if (syncType.equals(SyncType.SYNC_FULL)) {
                            SyncUtils.fullSyncAllNow(getApplicationContext());
                        } else {
                            // Every type other than SYNC_FULL triggers both a regular sync and a
                            // DELTA network sync.
                            SyncUtils.syncAllNow(getApplicationContext());
                            SyncUtils.runHmpNetworkSync(getApplicationContext(), SyncTypeV2.DELTA);
                        }
                        break;

                    case SET_PRIMARY:
                        // parseBoolean is true only for "true" in any case; any other value, null
                        // included, counts as not primary.
                        final boolean isPrimaryNow = Boolean.parseBoolean(parameters);                   // Is now primary?
                        final boolean wasPrimaryBefore = Devices.isPrimary(context);      // Was primary?

                        // Primary before and not now clears all data; not primary before and
                        // primary now forces primary; the same state on both sides only logs.
                        if(wasPrimaryBefore && !isPrimaryNow) {

                            Logs.info("[COMMAND][SET_PRIMARY] This device is not primary anymore");

                            // Device is no longer primary: clear app data and logout user
                            clearAndLogoutApp(context);

                        } else if(!wasPrimaryBefore && isPrimaryNow) {

                            Logs.info("[COMMAND][SET_PRIMARY] This device is now primary");

                            // Device is now primary
                            Devices.forceSetAsPrimary(context);

                        } else if(wasPrimaryBefore && isPrimaryNow || !wasPrimaryBefore && !isPrimaryNow) {

                            Logs.info("[COMMAND][SET_PRIMARY] This device is still "+(wasPrimaryBefore && isPrimaryNow ? "" : "not ")+"primary");

                        }

                        break;

                    case CUSTOM_NOTIFICATION:
                        Gson gson = new Gson();
                        // Gson returns null for null parameters, so the field access on the next
                        // line throws and the notification is not shown.
                        GcmCustomNotificationPayload gcmParameters = gson.fromJson(parameters, GcmCustomNotificationPayload.class);
                        Notifications.showCustomNotification(context, gcmParameters.title, gcmParameters.text);
                        break;

                    // Save logs to disk for X seconds
                    case ENABLE_LOG_TO_DISK_AND_SEND:
                        String lengthOfTimeToLog = parameters;
                        Logs.debug("[COMMAND] Saving logs to disk for " + lengthOfTimeToLog + " seconds");
                        // Long.valueOf throws NumberFormatException on non-numeric text, which
                        // aborts the command. A value of zero or less only logs a warning.
                        if(Long.valueOf(lengthOfTimeToLog) > 0) {
                            // The existing log file is deleted only when disk logging is off, so a
                            // session already in progress keeps its file.
                            if(!Prefs.getBoolean(getApplicationContext(), "log_to_disk")) {
                                LogUtils.deleteLogFile(context.getApplicationContext(), LogUtils.getLogFileLocation());
                            }

                            long time_now = new Date().getTime();
                            Prefs.editLong(getApplicationContext(), "log_to_disk_time_begin", time_now);
                            // The length is stored in milliseconds, so "300" seconds is stored as
                            // 300000.
                            Prefs.editLong(getApplicationContext(), "log_to_disk_time_length", Long.valueOf(lengthOfTimeToLog)*1000);
                            Prefs.editBoolean(getApplicationContext(), "log_send_file_when_done", true);
                            Prefs.editBoolean(getApplicationContext(), "log_file_sent", false);
                            Prefs.editBoolean(getApplicationContext(), "log_to_disk", true);

                            LogUtils.startLogToDisk(context);
                            LogUtils.activateLogSendFileReminder(getApplicationContext());
                        } else {
                            Logs.warn("[COMMAND] Can't save log to disk, invalid length value: " + lengthOfTimeToLog);
                        }
                        break;

                    // Log file on / off
                    case TOGGLE_LOG_TO_DISK:
                        boolean logToDisk = Boolean.parseBoolean(parameters);
                        Logs.debug("[COMMAND] Logging to disk is now '"+logToDisk+"'");

                        // A zero length and both send flags set to false remove any timed-session
                        // state written by ENABLE_LOG_TO_DISK_AND_SEND.
                        Prefs.editLong(getApplicationContext(), "log_to_disk_time_length", 0);
                        Prefs.editBoolean(getApplicationContext(), "log_send_file_when_done", false);
                        Prefs.editBoolean(getApplicationContext(), "log_file_sent", false);
                        Prefs.editBoolean(getApplicationContext(), "log_to_disk", logToDisk);

                        if(logToDisk) {
                            long time_logging_started = new Date().getTime();
                            Prefs.editLong(getApplicationContext(), "log_to_disk_time_begin", time_logging_started);

                            LogUtils.startLogToDisk(getApplicationContext());
                        } else {
                            LogUtils.stopLogToDisk();
                        }
                        break;

                    case SEND_LOG_FILE:
                        boolean deleteLogFile = Boolean.parseBoolean(parameters);
                        Logs.debug("[COMMAND] Send log file + delete: "+deleteLogFile);

                        LogUtils.sendLogFile(getApplicationContext(), deleteLogFile, false);

                        break;

                    case SET_LOG_LEVEL:
                        String logLevel = parameters;
                        Logs.debug("[COMMAND] Logging level now set to '"+logLevel+"'");

                        LogUtils.setLogLevel(getApplicationContext(), logLevel);
                        break;

                    case CALL_NUMBER:
                        Intent callIntent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + parameters));
                        // NEW_TASK is required because the activity is started from a Service
                        // context rather than an Activity.
                        callIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(callIntent);
                        break;

                    case SEND_SMS:
                        Intent serviceIntent = new Intent(context, SmsSenderService.class);
                        // The raw parameters string is handed to SmsSenderService without being
                        // parsed here.
                        serviceIntent.putExtra("INTENT_EXTRA_REQUEST", parameters);
                        startService(serviceIntent);
                        break;

                    case SYNC_HMP_NETWORK:
                        Logs.debug("[COMMAND] Sync HMP network");
                        SyncTypeV2 syncTypeV2 = SyncTypeV2.valueOf(parameters);
                        SyncUtils.runHmpNetworkSync(getApplicationContext(), syncTypeV2);
                        break;

                    default:
                        Logs.debug("[COMMAND] Unknown command: " + command);
                        break;
                }
                // stopSelf without a start id stops the service after each command; the next
                // command creates it again.
                stopSelf();
            } catch(Exception e) {
                ExceptionsHandler.handle(e);
                stopSelf();
            }
        }
    }

    /**
     * Clears application data and kills it.
     * @param context Application context, used to retrieve
     * shared preferences.
     */
    private void clearAndLogoutApp(Context context) {

        // Empty shared preferences
        Prefs.clear(context);

        // Empty SQLite database
        SQLLiteDB db = SQLLiteDB.getInstance(context);
        // Prefs are cleared first, then the database, then the initial backup state, and the kill
        // call comes last so that every clearing step runs before it.
        db.onRemoveAccount(db.getDatabase());

        // Reset initial backup parameters
        InitialBackupService.resetInitialBackup(context);

        // Kill
        AppUtils.killApp(false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * The names must match the "command" extra exactly, because Command.valueOf is case-sensitive.
     */
    public enum Command {
        ACCOUNT_DELETED,
        CALL_NUMBER,
        PASSWORD_UPDATED,
        SEND_SMS,
        SET_PRIMARY,
        SYNC,
        CUSTOM_NOTIFICATION, ENABLE_LOG_TO_DISK_AND_SEND, TOGGLE_LOG_TO_DISK, SEND_LOG_FILE, SET_LOG_LEVEL, SYNC_HMP_NETWORK
    }
}
