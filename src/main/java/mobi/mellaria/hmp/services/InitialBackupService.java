package mobi.mellaria.hmp.services;

import android.content.Context;
import android.content.Intent;

import de.greenrobot.event.EventBus;

import mobi.mellaria.hmp.injects.base.BaseIntentService;
import mobi.mellaria.hmp.sync.events.InitialBackupStartEvent;
import mobi.mellaria.hmp.sync.utils.CallLogSyncUtils;
import mobi.mellaria.hmp.sync.utils.ContactSyncUtils;
import mobi.mellaria.hmp.sync.utils.SmsSyncUtils;
import mobi.mellaria.hmp.utils.Logs;

/**
 * Starts the SMS, call log and contacts initial backups that are neither done nor running. They
 * run side by side; the contacts backup starts the merge, which waits for the other two.
 */
public class InitialBackupService extends BaseIntentService {

    private static final String TAG = "[InitialBackupService]";

    public InitialBackupService() {
        super("InitialBackupService");
    }

    public static void start(Context context) {
        context.startService(new Intent(context, InitialBackupService.class));
    }

    /**
     * Asks the running backups to stop after their current row.
     */
    public static void stop(Context context) {
        Logs.info(TAG, "[stop]");
        if (SmsInitialBackupService.getInstance() != null) SmsInitialBackupService.getInstance().stop();
        if (CallLogsInitialBackupService.getInstance() != null) CallLogsInitialBackupService.getInstance().stop();
        if (ContactsInitialBackupService.getInstance() != null) ContactsInitialBackupService.getInstance().stop();
    }

    /**
     * Marks the three backups as neither done nor running, so the next start makes them again.
     */
    public static void resetInitialBackup(Context context) {
        SmsSyncUtils.resetInitialBackup(context);
        CallLogSyncUtils.resetInitialBackup(context);
        ContactSyncUtils.resetInitialBackup(context);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Logs.info(TAG, "[onHandleIntent]");
        final Context context = getApplicationContext();
        EventBus.getDefault().post(new InitialBackupStartEvent());
        if (SmsSyncUtils.shouldMakeInitialBackup(context)) {
            startService(new Intent(context, SmsInitialBackupService.class));
        }
        if (CallLogSyncUtils.shouldMakeInitialBackup(context)) {
            startService(new Intent(context, CallLogsInitialBackupService.class));
        }
        if (ContactSyncUtils.shouldMakeInitialBackup(context)) {
            startService(new Intent(context, ContactsInitialBackupService.class));
        }
    }
}
