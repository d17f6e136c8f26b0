package mobi.mellaria.hmp.sync.utils;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import mobi.mellaria.hmp.Prefs;
import mobi.mellaria.hmp.services.AllSyncReminderService;
import mobi.mellaria.hmp.services.CallLogsSyncReminderService;
import mobi.mellaria.hmp.services.ContactSyncReminderService;
import mobi.mellaria.hmp.services.SmsSyncReminderService;
import mobi.mellaria.hmp.services.SyncReminderService;
import mobi.mellaria.hmp.services.SyncReminderService.SyncTypeNeeded;
import mobi.mellaria.hmp.utils.Logs;
import mobi.mellaria.hmp.utils.SharedPrefs;

/**
 * The flag logic shared by the contact, SMS and call log sync utils. Each subclass passes its own
 * flag keys, so the key order of each method matters.
 */
public class ModelSyncUtils {

	private static final String TAG = "[SYNC][UTILS][MODEL]";

	/**
	 * A delayed sync runs this long after the request; an escalated one this long times the
	 * escalation multiplier, which grows by one with each escalated delay until it is reset to 1.
	 */
	public static final long DELAY_SYNC_MS = 60 * 1000L;

	//---------------------------------------------------------------------
	//-- SHARED PREFS METHODS
	//---------------------------------------------------------------------

	public static void setSyncDeltasDoing(Context context, String deltasDoingKey, boolean isDoing) {
		SharedPrefs.editBoolean(context, deltasDoingKey, isDoing);
	}

	public static void setSyncFullDone(Context context, String fullDoneKey, boolean isDone) {
		SharedPrefs.editBoolean(context, fullDoneKey, isDone);
	}

	public static void setSyncFullDoing(Context context, String fullDoingKey, boolean isDoing) {
		SharedPrefs.editBoolean(context, fullDoingKey, isDoing);
	}

	//---------------------------------------------------------------------
	//-- BACKUP METHODS
	//---------------------------------------------------------------------

	public static boolean shouldMakeInitialBackup(Context context, String backupDoingKey, String backupDoneKey) {
		return !SharedPrefs.getBoolean(context, backupDoingKey) && !SharedPrefs.getBoolean(context, backupDoneKey);
	}

	public static void resetInitialBackup(Context context, String backupDoingKey, String backupDoneKey) {
		SharedPrefs.editBoolean(context, backupDoingKey, false);
		SharedPrefs.editBoolean(context, backupDoneKey, false);
	}

	//---------------------------------------------------------------------
	//-- SYNC METHODS
	//---------------------------------------------------------------------

	public static boolean isSyncDoing(Context context, String deltasDoingKey, String fullDoingKey) {
		return SharedPrefs.getBoolean(context, deltasDoingKey) || SharedPrefs.getBoolean(context, fullDoingKey);
	}

	/**
	 * The backup is done and no sync of this kind is running.
	 */
	public static boolean canSyncNow(Context context, String backupDoneKey, String fullDoingKey, String deltasDoingKey) {
		return SharedPrefs.getBoolean(context, backupDoneKey) && !isSyncDoing(context, deltasDoingKey, fullDoingKey);
	}

	/**
	 * A full sync runs once, after the backup, and never beside another one.
	 */
	public static boolean canSyncFull(Context context, String fullDoingKey, String fullDoneKey, String backupDoneKey) {
		return SharedPrefs.getBoolean(context, backupDoneKey)
				&& !SharedPrefs.getBoolean(context, fullDoneKey)
				&& !SharedPrefs.getBoolean(context, fullDoingKey);
	}

	/**
	 * Deltas follow a finished backup and a finished full sync, with no sync of this kind running.
	 */
	public static boolean canSyncDeltas(Context context, String backupDoingKey, String backupDoneKey, String fullDoingKey, String fullDoneKey, String deltasDoingKey) {
		return !SharedPrefs.getBoolean(context, backupDoingKey)
				&& SharedPrefs.getBoolean(context, backupDoneKey)
				&& SharedPrefs.getBoolean(context, fullDoneKey)
				&& !isSyncDoing(context, deltasDoingKey, fullDoingKey);
	}

	/**
	 * The negation of canSyncNow: while the backup is missing or a sync runs, the request is
	 * retried later instead of being dropped.
	 */
	public static boolean shouldDelaySync(Context context, String backupDoneKey, String deltasDoingKey, String fullDoingKey) {
		return !canSyncNow(context, backupDoneKey, fullDoingKey, deltasDoingKey);
	}

	//---------------------------------------------------------------------
	//-- DELAY SYNC METHODS
	//---------------------------------------------------------------------

	public static void delaySyncWithEscalation(Context context, SyncTypeNeeded syncTypeNeeded) {
		String multiplierKey = escalationMultiplierKey(syncTypeNeeded);
		if (multiplierKey == null) {
			delaySync(context, syncTypeNeeded);
			return;
		}
		// Unset reads 0, and Prefs.reset writes 1: both are the first step.
		int multiplier = Math.max(1, SharedPrefs.getInt(context, multiplierKey));
		remindSyncIn(context, syncTypeNeeded, DELAY_SYNC_MS * multiplier);
		SharedPrefs.editInt(context, multiplierKey, multiplier + 1);
	}

	public static void delaySync(Context context, SyncTypeNeeded syncTypeNeeded) {
		remindSyncIn(context, syncTypeNeeded, DELAY_SYNC_MS);
	}

	/**
	 * One pending reminder per kind: a new delay replaces the previous one.
	 */
	private static void remindSyncIn(Context context, SyncTypeNeeded syncTypeNeeded, long delay) {
		Logs.info(TAG, "[remindSyncIn] " + syncTypeNeeded + " sync in " + delay / 1000 + " seconds");
		Intent reminder = new Intent(context, reminderService(syncTypeNeeded));
		PendingIntent pendingIntent = PendingIntent.getService(context.getApplicationContext(), 0, reminder,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		AlarmManager alarmManager = (AlarmManager) context.getApplicationContext().getSystemService(Context.ALARM_SERVICE);
		alarmManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + delay, pendingIntent);
	}

	private static Class<? extends SyncReminderService> reminderService(SyncTypeNeeded syncTypeNeeded) {
		switch (syncTypeNeeded) {
			case CALL_LOGS: return CallLogsSyncReminderService.class;
			case CONTACTS:  return ContactSyncReminderService.class;
			case SMS:       return SmsSyncReminderService.class;
			default:        return AllSyncReminderService.class;
		}
	}

	/**
	 * The call log key has no "_sync_" (Prefs.java). ALL has no multiplier of its own.
	 */
	private static String escalationMultiplierKey(SyncTypeNeeded syncTypeNeeded) {
		switch (syncTypeNeeded) {
			case CALL_LOGS: return Prefs.CALL_LOGS_SYNC_FAILED_DELAY_ESCALATE_MULTIPLIER;
			case CONTACTS:  return Prefs.CONTACTS_SYNC_FAILED_DELAY_ESCALATE_MULTIPLIER;
			case SMS:       return Prefs.SMS_SYNC_FAILED_DELAY_ESCALATE_MULTIPLIER;
			default:        return null;
		}
	}
}
