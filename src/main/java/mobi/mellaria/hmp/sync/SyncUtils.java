package mobi.mellaria.hmp.sync;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.ContentResolver;
import android.content.Context;
import android.os.Bundle;
import android.provider.CallLog;
import android.provider.ContactsContract;

import mobi.mellaria.hmp.R;
import mobi.mellaria.hmp.sync.utils.CallLogSyncUtils;
import mobi.mellaria.hmp.sync.utils.ContactSyncUtils;
import mobi.mellaria.hmp.sync.utils.SmsSyncUtils;
import mobi.mellaria.hmp.sync.v2.SyncTypeV2;
import mobi.mellaria.hmp.utils.Devices;
import mobi.mellaria.hmp.utils.Logs;

/**
 * Sync requests to the four sync adapters. They all run under the app's one account, each on its
 * content authority (res/xml/syncadapter_*.xml): the device's contacts, SMS and call log, and the
 * app's own authority for the HMP network.
 */
public class SyncUtils {

    private static final String TAG = "[SYNC][UTILS]";

    public static final String AUTHORITY_CONTACTS = ContactsContract.AUTHORITY;
    public static final String AUTHORITY_SMS = "sms";
    public static final String AUTHORITY_CALL_LOGS = CallLog.AUTHORITY;
    public static final String AUTHORITY_HMP_NETWORK = "mobi.mellaria.hmp.hmpnetwork";

    /** The extra of an HMP network sync request that holds the SyncTypeV2 name. */
    public static final String EXTRA_SYNC_TYPE_V2 = "sync_type_v2";

    private static final String[] AUTHORITIES = { AUTHORITY_CONTACTS, AUTHORITY_SMS, AUTHORITY_CALL_LOGS, AUTHORITY_HMP_NETWORK };

    /**
     * The sync account, added to the device the first time it is asked for.
     */
    public static Account getAccount(Context context) {
        Account account = new Account(context.getString(R.string.app_name), context.getString(R.string.sync_account_type));
        // Returns false and changes nothing when the account already exists.
        AccountManager.get(context).addAccountExplicitly(account, null, null);
        return account;
    }

    private static void requestSync(Context context, String authority, Bundle extras) {
        Logs.debug(TAG, "[requestSync] " + authority);
        extras.putBoolean(ContentResolver.SYNC_EXTRAS_MANUAL, true);
        extras.putBoolean(ContentResolver.SYNC_EXTRAS_EXPEDITED, true);
        ContentResolver.requestSync(getAccount(context), authority, extras);
    }

    public static void syncContactsNow(Context context) {
        requestSync(context, AUTHORITY_CONTACTS, new Bundle());
    }

    public static void syncSmsNow(Context context) {
        requestSync(context, AUTHORITY_SMS, new Bundle());
    }

    public static void syncCallLogsNow(Context context) {
        requestSync(context, AUTHORITY_CALL_LOGS, new Bundle());
    }

    public static void syncAllNow(Context context) {
        syncContactsNow(context);
        syncSmsNow(context);
        syncCallLogsNow(context);
    }

    /**
     * A full sync sends the sync queues that the initial backups fill, so it starts over from the
     * backups (Devices.forceFullSync); the syncs asked for here wait (delaySync) until they are done.
     */
    public static void fullSyncAllNow(Context context) {
        Logs.info(TAG, "[fullSyncAllNow]");
        Devices.forceFullSync(context);
        syncAllNow(context);
    }

    public static void runHmpNetworkSync(Context context, SyncTypeV2 syncTypeV2) {
        Bundle extras = new Bundle();
        extras.putString(EXTRA_SYNC_TYPE_V2, syncTypeV2.name());
        requestSync(context, AUTHORITY_HMP_NETWORK, extras);
    }

    public static boolean isInitialBackupDone(Context context) {
        return ContactSyncUtils.isInitialBackupDone(context)
                && SmsSyncUtils.isInitialBackupDone(context)
                && CallLogSyncUtils.isInitialBackupDone(context);
    }

    public static void cancelAllSyncs(Context context) {
        Account account = getAccount(context);
        for (String authority : AUTHORITIES) {
            ContentResolver.cancelSync(account, authority);
        }
    }

    /**
     * Read by the canSyncDeltasFull checks, which act on it on a non-primary device only.
     */
    public static void askForSyncFullDeltas(Context context) {
        setSyncFullDeltasAsNeeded(context, true);
        syncAllNow(context);
    }

    public static void ensureNotAskingForSyncFullDeltas(Context context) {
        setSyncFullDeltasAsNeeded(context, false);
    }

    private static void setSyncFullDeltasAsNeeded(Context context, boolean needed) {
        ContactSyncUtils.setSyncFullDeltasAsNeeded(context, needed);
        SmsSyncUtils.setSyncFullDeltasAsNeeded(context, needed);
        CallLogSyncUtils.setSyncFullDeltasAsNeeded(context, needed);
    }
}
