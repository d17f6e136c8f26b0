/*
 * Rebuilds the local call log store from the device. onHandleIntent wipes both repositories and
 * posts CallLogsClearEvent, then retrieveCallLogs reads the system call log newest first and
 * stores up to 50 entries, each with a matching CallLogSync row. Progress is published through
 * prefs as a total and a current count, and the "doing"/"done" flags record the state of the run.
 * A static instance reference lets other code reach the running service through getInstance and
 * call stop, which sets a volatile flag that the copy loop checks before each row.
 */
package mobi.mellaria.hmp.services;

import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.provider.CallLog;

import de.greenrobot.event.EventBus;

import javax.inject.Inject;

import mobi.mellaria.hmp.Prefs;
import mobi.mellaria.hmp.injects.base.BaseIntentService;
import mobi.mellaria.hmp.model.calllog.CallLogSync;
import mobi.mellaria.hmp.model.calllog.repositories.CallLogRepository;
import mobi.mellaria.hmp.model.calllog.repositories.CallLogSyncRepository;
import mobi.mellaria.hmp.sync.calllogs.events.CallLogsClearEvent;
import mobi.mellaria.hmp.sync.utils.CallLogSyncUtils;
import mobi.mellaria.hmp.utils.ExceptionsHandler;
import mobi.mellaria.hmp.utils.Logs;
import mobi.mellaria.hmp.utils.SharedPrefs;

import org.joda.time.DateTime;

public class CallLogsInitialBackupService extends BaseIntentService {

    // Constants
    private static final String TAG = "[CallLogsInitialBackupService]";
    /**
     * This is the cap on copied call logs and also the largest value ever written as the progress
     * total.
     */
    private static final int LIMIT = 50;

    // Injected
    @Inject protected CallLogRepository callLogRepository;
    @Inject protected CallLogSyncRepository callLogSyncRepository;

    // Local
    private static CallLogsInitialBackupService instance;
    /**
     * stop() writes this flag while the worker thread running onHandleIntent reads it; volatile
     * makes the change visible to the loop before its next row.
     */
    private volatile boolean shouldStopNow;

    public CallLogsInitialBackupService() {
        super("CallLogsInitialBackupService");
        // Set in the constructor, so getInstance returns the most recently created service until
        // onDestroy clears it.
        instance = this;
        shouldStopNow = false;
    }

    public static CallLogsInitialBackupService getInstance() {
        return instance;
    }

    @Override
    protected void onHandleIntent(Intent workIntent) {


        // The "doing" flag is set before any data is cleared; both the normal path and the error
        // path set it back to false.
        SharedPrefs.editBoolean(
                getApplicationContext(),
                "call_logs_backup_initial_doing",
                true
        );



        try {
            Logs.info(TAG, "[onHandleIntent]");

            // Clear data
            callLogRepository.empty();
            // Both stores are emptied before copying, so a rerun never adds rows on top of an
            // earlier backup. The event then tells subscribers that the data is gone.
            callLogSyncRepository.empty();
            EventBus.getDefault().post(new CallLogsClearEvent());

            // Save start time, to compute backup duration
            final DateTime start = new DateTime();

            // Retrieve & save call logs
            int callLogsCount = retrieveCallLogs();

            // Compute backup duration
            final DateTime end = new DateTime();
            final DateTime backupDuration = end.minus(start.getMillis());

            Logs.info(TAG, "[onHandleIntent] Inserted " + callLogsCount + " call logs in " + backupDuration.getMillis()/1000L + " seconds");


            // A backup cut short by stop() is not done, so the next start makes it again.
            if (!shouldStopNow) SharedPrefs.editBoolean(
                    getApplicationContext(),
                    "call_logs_backup_initial_done",
                    true
            );
            // The "doing" flag is reset whether the run finished or was stopped; only "done"
            // depends on shouldStopNow.
            SharedPrefs.editBoolean(getApplicationContext(), "call_logs_backup_initial_doing", false);

        } catch(Exception error) {
            // On failure only the "doing" flag is reset; "done" is not written on this path.
            ExceptionsHandler.handle(error);


            SharedPrefs.editBoolean(
                    getApplicationContext(),
                    "call_logs_backup_initial_doing",
                    false
            );

        }
    }

    /**
     * Retrieves the last X device call logs and saves them in the SQLite database.
     */
    public int retrieveCallLogs() {

        int numberOfInsertedItems = 0;
        final ContentResolver contentResolver = getContentResolver();
        final String order = CallLog.Calls.DATE + " DESC";
        final String selection = CallLog.Calls.TYPE + "=?" + " OR " + CallLog.Calls.TYPE + "=?" + " OR " + CallLog.Calls.TYPE + "=?";
        final String[] params = new String[]{
                String.valueOf(CallLog.Calls.INCOMING_TYPE),
                String.valueOf(CallLog.Calls.MISSED_TYPE),
                String.valueOf(CallLog.Calls.OUTGOING_TYPE)
        };
        final String[] projection = new String[] {
                CallLog.Calls._ID,
                CallLog.Calls.NUMBER,
                CallLog.Calls.CACHED_NAME,
                CallLog.Calls.DATE,
                CallLog.Calls.TYPE,
                CallLog.Calls.DURATION
        };
        // DATE DESC puts the newest calls first, so the first LIMIT rows are the most recent
        // incoming, missed or outgoing calls; other call types do not match the selection.
        final Cursor cursor = contentResolver.query(CallLog.Calls.CONTENT_URI, projection, selection, params, order);
        if(cursor == null) {
            // With no cursor, nothing is copied, a later sync is scheduled, and 0 is returned. The
            // progress prefs are left untouched.
            CallLogSyncUtils.delaySync(getApplicationContext());
        } else {
            int count = cursor.getCount();
            // The total is min(count, LIMIT): 120 matching rows give 50 and 30 rows give 30, so
            // the current count can reach the total.
            if (count > LIMIT) {
                Prefs.editInt(
                        getApplicationContext(),
                        "call_logs_initial_backup_nb_total",
                        LIMIT
                );
            } else {
                Prefs.editInt(
                        getApplicationContext(),
                        "call_logs_initial_backup_nb_total",
                        count
                );
            }
            try {
                // moveToNext is evaluated first, so once 50 items are counted the cursor advances
                // once more before the limit check ends the loop; that extra row is never read.
                while(cursor.moveToNext() && numberOfInsertedItems < LIMIT && !shouldStopNow) {

                    // The counter rises before conversion, so rows that throw or convert to null
                    // still count toward LIMIT and toward the returned number.
                    ++numberOfInsertedItems;

                    Prefs.editInt(getApplicationContext(), "call_logs_initial_backup_nb_current", numberOfInsertedItems);
                    // The per-row try keeps one unreadable row from ending the whole copy.
                    try {
                        final mobi.mellaria.hmp.model.calllog.CallLog callLog = CallLogSyncUtils.cursorToCallLog(getApplicationContext(), cursor);
                        if (callLog != null) {
                            callLogRepository.insert(callLog);
                            callLogSyncRepository.insert(CallLogSync.create(callLog));
                        }
                    } catch(Exception callLogNotUnderstandable) {
                        ExceptionsHandler.handle(callLogNotUnderstandable);
                    }
                }
            } catch(Exception error) {
                ExceptionsHandler.handle(error);
            } finally {
                // The cursor is closed in finally, so it is released even when the loop throws.
                cursor.close();
            }

            if(shouldStopNow) {
                Logs.warn(TAG, "[retrieveCallLogs] stopped ");
            }
        }
        return numberOfInsertedItems;
    }

    public void stop() {
        shouldStopNow = true;
    }

    @Override
    public void onDestroy() {
        // Clearing the static reference makes getInstance return null once the service is gone, so
        // stop() can no longer be called on a destroyed instance through it.
        instance = null;
        shouldStopNow = false;
        super.onDestroy();
    }
}
