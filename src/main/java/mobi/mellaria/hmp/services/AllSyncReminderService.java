/*
 * Reminds about a pending sync of every data type by passing SyncTypeNeeded.ALL to the inherited
 * remindSync; the intent's content is ignored.
 */
package mobi.mellaria.hmp.services;

import android.content.Intent;

import mobi.mellaria.hmp.utils.Logs;

public class AllSyncReminderService extends SyncReminderService {

    public AllSyncReminderService() {
        super("AllSyncReminderService");
    }

    @Override
    protected void onHandleIntent(Intent workIntent) {
        Logs.info("[SYNC][REMINDER][ALL] remind()");
        remindSync(SyncTypeNeeded.ALL);
    }
}
