/*
 * Reminds about a pending contacts sync by passing SyncTypeNeeded.CONTACTS to the inherited
 * remindSync; the intent's content is ignored.
 */
package mobi.mellaria.hmp.services;

import android.content.Intent;

import mobi.mellaria.hmp.utils.Logs;

public class ContactSyncReminderService extends SyncReminderService {

    public ContactSyncReminderService() {
        super("ContactsSyncReminderService");
    }

    @Override
    protected void onHandleIntent(Intent workIntent) {
        Logs.info("[SYNC][REMINDER][CONTACTS] remind()");
        remindSync(SyncTypeNeeded.CONTACTS);
    }
}
