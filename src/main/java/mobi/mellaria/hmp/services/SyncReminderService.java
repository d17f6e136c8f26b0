package mobi.mellaria.hmp.services;

import android.app.IntentService;

import mobi.mellaria.hmp.sync.SyncUtils;

/**
 * An IntentService subclass for handling asynchronous task requests in
 * a service on a separate handler thread.
 */
public abstract class SyncReminderService extends IntentService {

    /**
     * The name labels the IntentService worker thread.
     */
    public SyncReminderService(String name) {
        super(name);
    }

    /**
     * Maps each enum value to its immediate sync call. A value added to the enum without a case
     * here does nothing.
     */
    protected void remindSync(SyncTypeNeeded syncTypeNeeded) {
        switch (syncTypeNeeded) {
            case CALL_LOGS:
                SyncUtils.syncCallLogsNow(getApplicationContext());
                break;
            case SMS:
                SyncUtils.syncSmsNow(getApplicationContext());
                break;
            case CONTACTS:
                SyncUtils.syncContactsNow(getApplicationContext());
                break;
            case ALL:
                SyncUtils.syncAllNow(getApplicationContext());
                break;
        }
    }

    public enum SyncTypeNeeded {
        ALL, CALL_LOGS, CONTACTS, SMS
    }
}
