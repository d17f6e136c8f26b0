/*
 * Reminds about a pending call log sync by passing SyncTypeNeeded.CALL_LOGS to the inherited
 * remindSync; the intent's content is ignored.
 */
package mobi.mellaria.hmp.services;

import android.content.Intent;

import mobi.mellaria.hmp.utils.Logs;

public class CallLogsSyncReminderService extends SyncReminderService {

    public CallLogsSyncReminderService() {
        super("CallLogsSyncReminderService");
    }

    @Override
    protected void onHandleIntent(Intent workIntent) {
        Logs.info("[SYNC][REMINDER][CALL_LOGS] remind()");
        remindSync(SyncTypeNeeded.CALL_LOGS);
    }
}
