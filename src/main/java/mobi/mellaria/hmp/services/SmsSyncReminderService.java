package mobi.mellaria.hmp.services;

import android.content.Intent;

import mobi.mellaria.hmp.utils.Logs;

/**
 * Each intent triggers an immediate SMS sync on the worker thread.
 */
public class SmsSyncReminderService extends SyncReminderService {

    public SmsSyncReminderService() {
        super("SmsSyncReminderService");
    }

    @Override
    protected void onHandleIntent(Intent workIntent) {
        Logs.info("[SYNC][REMINDER][SMS] remind()");
        remindSync(SyncTypeNeeded.SMS);
    }
}
