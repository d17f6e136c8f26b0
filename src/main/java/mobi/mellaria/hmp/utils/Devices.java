/*
 * Holds this device's "primary" flag and the stored flags for sync and initial backup progress in
 * Prefs. Making the device primary clears the done flags and starts InitialBackupService for a
 * full sync. Making it not primary stops that service, marks every phase done and asks SyncUtils
 * for a full-deltas sync. setFullSyncAsDone and setInitialBackupAsDone always reset the "doing"
 * flags to false, whatever the value of isDone.
 */
package mobi.mellaria.hmp.utils;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import mobi.mellaria.hmp.Prefs;
import mobi.mellaria.hmp.services.InitialBackupService;
import mobi.mellaria.hmp.sync.SyncUtils;
import mobi.mellaria.hmp.sync.utils.CallLogSyncUtils;
import mobi.mellaria.hmp.sync.utils.ContactSyncUtils;
import mobi.mellaria.hmp.sync.utils.SmsSyncUtils;

public class Devices {
    private static final String TAG = "[DEVICES]";

    /**
     * Return if current device is primary.
     * @param context The context
     * @return true if primary, false if not
     */
    public static boolean isPrimary(Context context) {
        return Prefs.getBoolean(context, "device_is_primary");
    }

    /**
     * Joins the model and the manufacturer with ";" and adds a fixed suffix; for model "M" and
     * manufacturer "F" the result is "M;F_hmp_android".
     */
    public static String getDeviceType() {
        String manuf = Build.MANUFACTURER + "_hmp_android";
        String model = Build.MODEL;
        String type = model + ";" + manuf;
        return type;
    }

    /**
     * Set current device as primary.
     * @param context The context
     */
    public static void setAsPrimary(Context context) {
        Logs.debug("[DEVICES][PRIMARY] setAsPrimary()");
        Prefs.editBoolean(context, "device_is_primary", true);
    }

    /**
     * Set current device as not primary.
     * @param context The context
     */
    public static void setAsNotPrimary(Context context) {
        Logs.debug("[DEVICES][PRIMARY] setAsNotPrimary()");
        Prefs.editBoolean(context, "device_is_primary", false);
    }

    /**
     * Set current device as primary and launch full synchronization.
     * This ignore the current synchronization state (sync full done or sync full doing).
     * @param context The context
     */
    public static void forceSetAsPrimary(Context context) {
        // Writes the flag before the sync starts, so the full sync runs with the device already
        // marked primary.
        Logs.debug("[DEVICES][PRIMARY] forceSetAsPrimary()");
        setAsPrimary(context);
        forceFullSync(context);
    }

    /**
     * Clears the primary flag and then switches to delta sync, which is the reverse of
     * forceSetAsPrimary.
     */
    public static void forceSetAsNotPrimary(Context context) {
        Logs.debug("[DEVICES][PRIMARY] forceSetAsNotPrimary()");
        setAsNotPrimary(context);
        forceFullDeltasSync(context);
    }

    /**
     * Force full synchronization.
     * @param context The context
     */
    public static void forceFullSync(Context context) {
        Logs.debug(TAG, "[forceFullSync]");
        // The done flags are cleared before the service starts, so its state already reads as not
        // done when it begins.
        setInitialBackupAsDone(context, false);
        setFullSyncAsDone(context, false);
        InitialBackupService.start(context);
        SyncUtils.ensureNotAskingForSyncFullDeltas(context);
    }

    public static void forceFullDeltasSync(Context context) {
        // The backup service is stopped first, then every phase is marked done, and only after
        // that is the full-deltas sync requested.
        InitialBackupService.stop(context);
        Devices.setInitialBackupAsDone(context, true);
        Devices.setFullSyncAsDone(context, true);
        SyncUtils.askForSyncFullDeltas(context);
    }

    public static void setFullSyncAsDone(Context context, boolean isDone) {
        // Applies the same done value to SMS, call-log and contact sync, and clears each "doing"
        // flag, so no sync stays marked as in progress.
        SmsSyncUtils.setSyncFullDone(context, isDone);
        SmsSyncUtils.setSyncFullDoing(context, false);

        CallLogSyncUtils.setSyncFullDone(context, isDone);
        CallLogSyncUtils.setSyncFullDoing(context, false);

        ContactSyncUtils.setSyncFullDone(context, isDone);
        ContactSyncUtils.setSyncFullDoing(context, false);
    }

    public static void setInitialBackupAsDone(Context context, boolean isDone) {
        Logs.debug("setInitialBackupAsDone("+isDone+")");
        // Covers five kinds of backup (SMS, call logs, contacts, contact merge, timeline); each
        // gets the same done value and its "doing" flag set to false.
        Prefs.editBoolean(context, "sms_backup_initial_done", isDone);
        Prefs.editBoolean(context, "sms_backup_initial_doing", false);

        Prefs.editBoolean(context, "call_logs_backup_initial_done", isDone);
        Prefs.editBoolean(context, "call_logs_backup_initial_doing", false);

        Prefs.editBoolean(context, "contacts_backup_initial_done", isDone);
        Prefs.editBoolean(context, "contacts_backup_initial_doing", false);

        Prefs.editBoolean(context, "contacts_merge_initial_done", isDone);
        Prefs.editBoolean(context, "contacts_merge_doing", false);

        Prefs.editBoolean(context, "time_line_backup_initial_done", isDone);
        Prefs.editBoolean(context, "time_line_backup_initial_doing", false);

        // Progress counters are reset only when marking done; marking not done leaves the stored
        // counters as they are.
        if (isDone) {
            Prefs.editInt(context, "contacts_initial_backup_nb_total", 100);
            Prefs.editInt(context, "contacts_initial_backup_nb_current", 0);

            Prefs.editInt(context, "sms_initial_backup_nb_total", 100);
            Prefs.editInt(context, "sms_initial_backup_nb_current", 0);

            Prefs.editInt(context, "call_logs_initial_backup_nb_total", 100);
            Prefs.editInt(context, "call_logs_initial_backup_nb_current", 0);

            Prefs.editInt(context, "time_line_initial_backup_nb_total", 10);
            Prefs.editInt(context, "time_line_initial_backup_nb_current", 10);
        }
    }

    public static String getAndroidUniqueId(Context context) {
        // Reads Settings.Secure.ANDROID_ID through the context's content resolver and returns it
        // unchanged.
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return androidId;
    }
}
