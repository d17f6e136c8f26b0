/*
 * Tracks call-log backup and sync progress as booleans in SharedPrefs under call_logs_* keys, and
 * answers whether a backup, full sync or delta sync may start. Most decisions pass the key names
 * to ModelSyncUtils, which reads them, while the methods here add the conditions particular to
 * call logs. Several gates also read ContactSyncUtils, so call logs wait until the contacts'
 * initial backup and merge are done and no merge is running. The rest converts between rows of
 * Android's CallLog provider and the app's CallLog model in both directions.
 */
package mobi.mellaria.hmp.sync.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import java.util.UUID;

import mobi.mellaria.hmp.Prefs;
import mobi.mellaria.hmp.model.calllog.CallLog;
import mobi.mellaria.hmp.services.SyncReminderService;
import mobi.mellaria.hmp.utils.Devices;
import mobi.mellaria.hmp.utils.ExceptionsHandler;
import mobi.mellaria.hmp.utils.SharedPrefs;
import mobi.mellaria.hmp.utils.StringUtils;

import org.joda.time.DateTime;

public class CallLogSyncUtils extends ModelSyncUtils {

	/**
	 * Each string is a SharedPrefs key name, not a flag value; the setters write through these
	 * names and the checks hand them to ModelSyncUtils.
	 */
	private static String isInitialBackupDoing = "call_logs_backup_initial_doing";
	private static String isInitialBackupDone  = "call_logs_backup_initial_done";
	private static String isSyncFullDoing      = "call_logs_sync_full_doing";
	private static String isSyncFullDone       = "call_logs_sync_full_done";
	private static String isSyncDeltasDoing    = "call_logs_sync_deltas_doing";

	//---------------------------------------------------------------------
	//-- SHARED PREFS METHODS
	//---------------------------------------------------------------------

	// GETTERS

	public static boolean isInitialBackupDone(Context context) {
		return SharedPrefs.getBoolean(context, isInitialBackupDone);
	}

	public static boolean isFullSyncDone(Context context) {
		return SharedPrefs.getBoolean(context, isSyncFullDone);
	}

	public static boolean isFullSyncDoing(Context context) {
		return SharedPrefs.getBoolean(context, isSyncFullDoing);
	}

	// SETTERS

	public static void setSyncFullDeltasAsNeeded(Context context, boolean needed) {
		// canSyncDeltasFull reads this same key, so setting it true is what lets a non-primary
		// device pass that check.
		SharedPrefs.editBoolean(context, "call_logs_sync_deltas_full_needed", needed);
	}

	public static void setSyncDeltasDoing(Context context, boolean isDoing) {
		// Only a start writes the stamp, as the current time in Joda ISO-8601 text; clearing the
		// flag leaves the last start time in place.
		if (isDoing) Prefs.editString(context, "call_logs_sync_last_time", new DateTime().toString());
		ModelSyncUtils.setSyncDeltasDoing(context, isSyncDeltasDoing, isDoing);
	}

	public static void setSyncFullDone(Context context, boolean isDone) {
		ModelSyncUtils.setSyncFullDone(context, isSyncFullDone, isDone);
	}

	public static void setSyncFullDoing(Context context, boolean isDoing) {
		// Shares call_logs_sync_last_time with setSyncDeltasDoing, so the stamp shows whichever
		// kind of sync started most recently.
		if (isDoing) Prefs.editString(context, "call_logs_sync_last_time", new DateTime().toString());
		ModelSyncUtils.setSyncFullDoing(context, isSyncFullDoing, isDoing);
	}

	//---------------------------------------------------------------------
	//-- BACKUP METHODS
	//---------------------------------------------------------------------

	// BOOLEANS WHEN LOGICAL UNISON REQUIRED

	public static boolean shouldMakeInitialBackup(Context context) {
		return ModelSyncUtils.shouldMakeInitialBackup(context, isInitialBackupDoing, isInitialBackupDone);
	}

	// ACTIONS

	public static void resetInitialBackup(Context context) {
		ModelSyncUtils.resetInitialBackup(context, isInitialBackupDoing, isInitialBackupDone);
	}

	//---------------------------------------------------------------------
	//-- SYNC UNIVERSAL METHODS
	//---------------------------------------------------------------------

	// BOOLEANS WHEN LOGICAL UNISON REQUIRED

	public static boolean isSyncDoing(Context context) {
		return ModelSyncUtils.isSyncDoing(context, isSyncDeltasDoing, isSyncFullDoing);
	}

	/**
	 * Short-circuits in order: a false contact condition returns before ModelSyncUtils is asked.
	 * Call logs thus never sync before contacts have finished their initial backup and merge, or
	 * while a contact merge runs.
	 */
	public static boolean canSyncNow(Context context) {
		return ContactSyncUtils.isInitialBackupDone(context) &&
			   ContactSyncUtils.isInitialMergeDone(context) &&
			   !ContactSyncUtils.isMergeDoing(context) &&
			   ModelSyncUtils.canSyncNow(context, isInitialBackupDone, isSyncFullDoing,  isSyncDeltasDoing);
	}

	//---------------------------------------------------------------------
	//-- SYNC FULL METHODS
	//---------------------------------------------------------------------

	// BOOLEANS WHEN LOGICAL UNISON REQUIRED

	public static boolean canSyncFull(Context context) {
		// Every condition is evaluated before combining, so Devices.isPrimary is always queried;
		// all five must be true, so only the primary device can get true.
		boolean contactInitBackupDone = ContactSyncUtils.isInitialBackupDone(context);
		boolean contactInitMergeDone = ContactSyncUtils.isInitialMergeDone(context);
		boolean contactMergeDoing = ContactSyncUtils.isMergeDoing(context);
		boolean canSyncFull = ModelSyncUtils.canSyncFull(context, isSyncFullDoing, isSyncFullDone, isInitialBackupDone);
		boolean deviceIsPrimary = Devices.isPrimary(context);
		return contactInitBackupDone && contactInitMergeDone && !contactMergeDoing && canSyncFull && deviceIsPrimary;
	}

	//---------------------------------------------------------------------
	//-- SYNC DELTAS METHODS
	//---------------------------------------------------------------------

	// BOOLEANS WHEN LOGICAL UNISON REQUIRED

	public static boolean canSyncDeltas(Context context) {
		// Unlike canSyncNow and canSyncFull, no contact state is checked here; ModelSyncUtils
		// alone decides from the five call-log keys.
		return ModelSyncUtils.canSyncDeltas(context, isInitialBackupDoing, isInitialBackupDone, isSyncFullDoing, isSyncFullDone, isSyncDeltasDoing);
	}

	/**
	 * The reverse device role of canSyncFull: a primary device always gets false. Example:
	 * non-primary, flag set by setSyncFullDeltasAsNeeded(true) and canSyncDeltas true gives true;
	 * clearing the flag gives false.
	 */
	public static boolean canSyncDeltasFull(Context context) {
		boolean canSyncDeltas = ModelSyncUtils.canSyncDeltas(context, isInitialBackupDoing, isInitialBackupDone, isSyncFullDoing, isSyncFullDone, isSyncDeltasDoing);
		boolean deviceIsNotPrimary = !Devices.isPrimary(context);
		boolean needToSyncDeltasFull = Prefs.getBoolean(context, "call_logs_sync_deltas_full_needed");
		return canSyncDeltas && deviceIsNotPrimary && needToSyncDeltasFull;
	}

	//---------------------------------------------------------------------
	//-- DELAY SYNC METHODS
	//---------------------------------------------------------------------

	// BOOLEANS WHEN LOGICAL UNISON REQUIRED

	public static boolean shouldDelaySync(Context context) {
		// Any failing contact prerequisite is enough to delay; only when contacts are ready does
		// ModelSyncUtils weigh the call-log keys.
		return !ContactSyncUtils.isInitialBackupDone(context) ||
			   !ContactSyncUtils.isInitialMergeDone(context) ||
			   ContactSyncUtils.isMergeDoing(context) ||
			   ModelSyncUtils.shouldDelaySync(context, isInitialBackupDone, isSyncDeltasDoing, isSyncFullDoing);
	}

	// ACTIONS

	public static void delaySyncWithEscalation(Context context) {
		ModelSyncUtils.delaySyncWithEscalation(context, SyncReminderService.SyncTypeNeeded.CALL_LOGS);
	}

	public static void delaySync(Context context) {
		ModelSyncUtils.delaySync(context, SyncReminderService.SyncTypeNeeded.CALL_LOGS);
	}

	public static void resetDelaySyncEscalation(Context context) {
		SharedPrefs.editInt(context, "call_logs_failed_delay_escalate_multiplier", 1);
	}

	//---------------------------------------------------------------------
	//-- ANDROID UTILS
	//---------------------------------------------------------------------

	public static CallLog cursorToCallLog(Context context, Cursor cursor) {
		// Returns null for a row without date or number, and also when anything throws before the
		// object is built; an exception from the later SharedPrefs reads returns the partly filled
		// object.
		CallLog callLog = null;
		try {
			// A fresh random UUID on each call, so converting the same row twice gives two
			// different ids; the provider's own _ID is kept in nativeId.
			String id = UUID.randomUUID().toString();
			// DATE is read as text and parsed as epoch milliseconds below; non-numeric text throws
			// NumberFormatException, which the catch turns into a null result.
			String date = cursor.getString(cursor.getColumnIndex(android.provider.CallLog.Calls.DATE));
			String phoneNumber = cursor.getString(cursor.getColumnIndex(android.provider.CallLog.Calls.NUMBER));
			if (StringUtils.isNullOrEmpty(date) || StringUtils.isNullOrEmpty(phoneNumber)) return null;
			String nativeId = cursor.getString(cursor.getColumnIndex(android.provider.CallLog.Calls._ID));
			long timeStamp = Long.parseLong(date);
			int callType = cursor.getInt(cursor.getColumnIndex(android.provider.CallLog.Calls.TYPE));
			int duration = cursor.getInt(cursor.getColumnIndex(android.provider.CallLog.Calls.DURATION));
			// Formats in the default time zone with its offset, e.g. 0 becomes
			// 1970-01-01T00:00:00.000Z when that zone is UTC.
			String dateTime = new DateTime(timeStamp).toString();
			CallLog.Type type = null;
			CallLog.Status status = null;
			// Missed calls become INCOMING with status MISSED. Any other TYPE value leaves type
			// and status null, yet a CallLog is still returned.
			if (callType == android.provider.CallLog.Calls.INCOMING_TYPE) {
				type = CallLog.Type.INCOMING;
				status =CallLog.Status.ANSWERED;
			}
			else if (callType == android.provider.CallLog.Calls.MISSED_TYPE) {
				type = CallLog.Type.INCOMING;
				status = CallLog.Status.MISSED;
			}
			else if (callType == android.provider.CallLog.Calls.OUTGOING_TYPE) {
				type = CallLog.Type.OUTGOING;
				status =CallLog.Status.ANSWERED;
			}
			callLog = new CallLog();
			callLog.id          = id;
			callLog.nativeId    = nativeId;
			callLog.status	    = status;
			callLog.type	    = type;
			callLog.dateTime    = dateTime;
			callLog.duration    = duration;
			callLog.phoneNumber = phoneNumber;
			// userId and deviceId come from SharedPrefs at conversion time, not from the provider
			// row.
			callLog.userId		= SharedPrefs.getString(context, "user_id");
			callLog.deviceId	= SharedPrefs.getString(context, "device_id");
		}
		catch (Exception e) {
			ExceptionsHandler.handle(e);
		}
		return callLog;
	}

	//---------------------------------------------------------------------
	//-- CONTENT PROVIDER METHODS
	//---------------------------------------------------------------------

	public static void insertIntoNativeDatabase(Context context, CallLog callLog) {
		ContentValues cv = new ContentValues();
		// Reverses the mapping in cursorToCallLog. A null type, or INCOMING with a null status,
		// leaves 0, which is then written as the TYPE value.
		int type = 0;
		if (callLog.type == CallLog.Type.INCOMING) {
			if (callLog.status == CallLog.Status.ANSWERED) type = android.provider.CallLog.Calls.INCOMING_TYPE;
			else if (callLog.status == CallLog.Status.MISSED) type = android.provider.CallLog.Calls.MISSED_TYPE;
		}
		else if (callLog.type == CallLog.Type.OUTGOING) type = android.provider.CallLog.Calls.OUTGOING_TYPE;
		cv.put(android.provider.CallLog.Calls.NUMBER, callLog.phoneNumber);
		// DATE holds epoch milliseconds, as cursorToCallLog reads it; dateTime is ISO-8601 text.
		cv.put(android.provider.CallLog.Calls.DATE, new DateTime(callLog.dateTime).getMillis());
		cv.put(android.provider.CallLog.Calls.DURATION, "" + callLog.duration);
		cv.put(android.provider.CallLog.Calls.TYPE, type);
		// NEW set to 1 marks the inserted call as not yet acknowledged in the phone's call log.
		cv.put(android.provider.CallLog.Calls.NEW, 1);
		cv.put(android.provider.CallLog.Calls.CACHED_NUMBER_TYPE, 0);
		// The label is whatever SharedPrefs holds with the phone number itself as the key.
		cv.put(android.provider.CallLog.Calls.CACHED_NUMBER_LABEL, SharedPrefs.getString(context, callLog.phoneNumber));
		// The returned row URI is discarded, and the new row's provider _ID is not set from
		// callLog.nativeId.
		context.getContentResolver().insert(android.provider.CallLog.Calls.CONTENT_URI, cv);
	}

}
