/*
 * Adapts the shared sync state machine in ModelSyncUtils to SMS by passing it this class's own
 * preference keys, and adds rules specific to SMS. Full sync and delta sync wait on the contacts'
 * initial backup and merge. Full sync runs only on the primary device, and other devices run a
 * "deltas full" pass while a flag asks for one. Every check reads the stored flags again, so
 * callers see each other's writes, and marking any sync as doing also stores its start time.
 * cursorToSms turns one row of the system SMS provider into the app's Sms model.
 */
package mobi.mellaria.hmp.sync.utils;

import android.content.Context;
import android.database.Cursor;
import android.provider.Telephony;

import java.util.UUID;

import mobi.mellaria.hmp.Prefs;
import mobi.mellaria.hmp.model.sms.Sms;
import mobi.mellaria.hmp.services.SyncReminderService;
import mobi.mellaria.hmp.utils.Devices;
import mobi.mellaria.hmp.utils.ExceptionsHandler;
import mobi.mellaria.hmp.utils.SharedPrefs;
import mobi.mellaria.hmp.utils.StringUtils;

import org.joda.time.DateTime;

public class SmsSyncUtils extends ModelSyncUtils {

	/**
	 * Flag keys, each a boolean in SharedPrefs; the "sms_" prefix keeps them apart from the contact
	 * and call log flags of the same roles.
	 */
	private static final String isInitialBackupDoing = "sms_backup_initial_doing";
	private static final String isInitialBackupDone  = "sms_backup_initial_done";
	private static final String isSyncFullDoing      = "sms_sync_full_doing";
	private static final String isSyncFullDone       = "sms_sync_full_done";
	private static final String isSyncDeltasDoing    = "sms_sync_deltas_doing";

	//---------------------------------------------------------------------
	//-- SHARED PREFS METHODS
	//---------------------------------------------------------------------

	public static boolean isInitialBackupDone(Context context) {
		// Reads false until the initial backup has been marked done, because SharedPrefs gives
		// false for a missing key.
		return SharedPrefs.getBoolean(context, isInitialBackupDone);
	}

	/**
	 * This is the key canSyncDeltasFull reads to decide whether a non-primary device should run
	 * its full delta pass.
	 */
	public static void setSyncFullDeltasAsNeeded(Context context, boolean needed) {
		SharedPrefs.editBoolean(context, "sms_sync_deltas_full_needed", needed);
	}

	public static void setSyncDeltasDoing(Context context, boolean isDoing) {
		// Only the start of a sync updates the time; clearing the doing flag leaves it alone, so
		// the stored value is when the latest sync began, not when it ended.
		if (isDoing) Prefs.editString(context, "sms_sync_last_time", new DateTime().toString());
		ModelSyncUtils.setSyncDeltasDoing(context, isSyncDeltasDoing, isDoing);
	}

	public static void setSyncFullDone(Context context, boolean isDone) {
		ModelSyncUtils.setSyncFullDone(context, isSyncFullDone, isDone);
	}

	public static void setSyncFullDoing(Context context, boolean isDoing) {
		// Same key as for deltas, so it holds the start of whichever kind of sync began last.
		if (isDoing) Prefs.editString(context, "sms_sync_last_time", new DateTime().toString());
		ModelSyncUtils.setSyncFullDoing(context, isSyncFullDoing, isDoing);
	}

	//---------------------------------------------------------------------
	//-- BACKUP METHODS
	//---------------------------------------------------------------------

	public static boolean shouldMakeInitialBackup(Context context) {
		return ModelSyncUtils.shouldMakeInitialBackup(context, isInitialBackupDoing, isInitialBackupDone);
	}

	public static void resetInitialBackup(Context context) {
		ModelSyncUtils.resetInitialBackup(context, isInitialBackupDoing, isInitialBackupDone);
	}

	//---------------------------------------------------------------------
	//-- SYNC METHODS
	//---------------------------------------------------------------------

	public static boolean isSyncDoing(Context context) {
		return ModelSyncUtils.isSyncDoing(context, isSyncDeltasDoing, isSyncFullDoing);
	}

	/**
	 * As for call logs: messages carry contact ids, so the contacts' initial backup and merge must
	 * be done, and no merge running. Full sync is for the primary device only.
	 */
	public static boolean canSyncFull(Context context) {
		boolean contactInitBackupDone = ContactSyncUtils.isInitialBackupDone(context);
		boolean contactInitMergeDone = ContactSyncUtils.isInitialMergeDone(context);
		boolean contactMergeDoing = ContactSyncUtils.isMergeDoing(context);
		// The ModelSyncUtils check covers this class's own full-sync and initial-backup flags; the
		// contact checks above cover the other model.
		boolean canSyncFull = ModelSyncUtils.canSyncFull(context, isSyncFullDoing, isSyncFullDone, isInitialBackupDone);
		boolean deviceIsPrimary = Devices.isPrimary(context);
		// Example: a secondary device with every other condition true gets false here and is
		// handled by canSyncDeltasFull instead.
		return contactInitBackupDone && contactInitMergeDone && !contactMergeDoing && canSyncFull && deviceIsPrimary;
	}

	public static boolean canSyncDeltas(Context context) {
		return ModelSyncUtils.canSyncDeltas(context, isInitialBackupDoing, isInitialBackupDone, isSyncFullDoing, isSyncFullDone, isSyncDeltasDoing);
	}

	/**
	 * The counterpart of full sync for non-primary devices, while "sms_sync_deltas_full_needed" is
	 * set.
	 */
	public static boolean canSyncDeltasFull(Context context) {
		// The regular delta conditions must hold as well, so this is never true while a backup or
		// another sync of SMS is under way.
		boolean canSyncDeltas = canSyncDeltas(context);
		boolean deviceIsNotPrimary = !Devices.isPrimary(context);
		boolean needToSyncDeltasFull = Prefs.getBoolean(context, "sms_sync_deltas_full_needed");
		return canSyncDeltas && deviceIsNotPrimary && needToSyncDeltasFull;
	}

	public static boolean shouldDelaySync(Context context) {
		// The contact checks come first and short-circuit, so ModelSyncUtils is asked only once
		// contacts are backed up, merged and not merging.
		return !ContactSyncUtils.isInitialBackupDone(context) ||
			   !ContactSyncUtils.isInitialMergeDone(context) ||
			   ContactSyncUtils.isMergeDoing(context) ||
			   ModelSyncUtils.shouldDelaySync(context, isInitialBackupDone, isSyncDeltasDoing, isSyncFullDoing);
	}

	public static void delaySyncWithEscalation(Context context) {
		// The SMS sync type tells the shared code which kind of sync the reminder is for.
		ModelSyncUtils.delaySyncWithEscalation(context, SyncReminderService.SyncTypeNeeded.SMS);
	}

	public static void delaySync(Context context) {
		ModelSyncUtils.delaySync(context, SyncReminderService.SyncTypeNeeded.SMS);
	}

	public static void resetDelaySyncEscalation(Context context) {
		// Stored under an SMS-only key, so resetting it leaves the escalation of the other models
		// as it is.
		SharedPrefs.editInt(context, "sms_sync_failed_delay_escalate_multiplier", 1);
	}

	//---------------------------------------------------------------------
	//-- ANDROID UTILS
	//---------------------------------------------------------------------

	/**
	 * Builds an Sms from a row of content://sms/ read with the columns type, _id, body, address,
	 * read, date and status. Drafts, rows without an address or date, and rows that fail to read
	 * give null. Messages still on their way out (outbox, queued) are PENDING.
	 */
	public static Sms cursorToSms(Context context, Cursor cursor) {
		Sms sms = null;
		try {
			String phoneNumber = cursor.getString(cursor.getColumnIndexOrThrow(Telephony.Sms.ADDRESS));
			String date = cursor.getString(cursor.getColumnIndexOrThrow(Telephony.Sms.DATE));
			int nativeType = cursor.getInt(cursor.getColumnIndexOrThrow(Telephony.Sms.TYPE));
			// Both checks run before the type is looked at, so a row without address or date is
			// dropped even if it is an inbox message; the date must be present because it is
			// parsed as a long below.
			if (StringUtils.isNullOrEmpty(phoneNumber) || StringUtils.isNullOrEmpty(date)) return null;

			// Every branch but inbox keeps this default, so sent, outbox, queued and failed rows
			// all count as outgoing.
			Sms.Type type = Sms.Type.OUTGOING;
			Sms.Status status;
			switch (nativeType) {
				case Telephony.Sms.MESSAGE_TYPE_INBOX:
					type = Sms.Type.INCOMING;
					status = Sms.Status.RECEIVED;
					break;
				case Telephony.Sms.MESSAGE_TYPE_SENT:
					// Delivery status is read only for sent messages; STATUS_FAILED gives FAILED,
					// and any other value, such as none, pending or complete, gives SENT.
					int deliveryStatus = cursor.getInt(cursor.getColumnIndexOrThrow(Telephony.Sms.STATUS));
					status = deliveryStatus == Telephony.Sms.STATUS_FAILED ? Sms.Status.FAILED : Sms.Status.SENT;
					break;
				case Telephony.Sms.MESSAGE_TYPE_OUTBOX:
				case Telephony.Sms.MESSAGE_TYPE_QUEUED:
					status = Sms.Status.PENDING;
					break;
				case Telephony.Sms.MESSAGE_TYPE_FAILED:
					status = Sms.Status.FAILED;
					break;
				// Drafts and any unknown type end here, before an Sms is built.
				default:
					return null;
			}

			Sms row = new Sms();
			// A fresh random id on every call, so reading the same row twice gives two different
			// ids; nativeId is what ties the Sms back to its provider row.
			row.id          = UUID.randomUUID().toString();
			row.nativeId    = cursor.getString(cursor.getColumnIndexOrThrow(Telephony.Sms._ID));
			row.text        = cursor.getString(cursor.getColumnIndexOrThrow(Telephony.Sms.BODY));
			row.phoneNumber = phoneNumber;
			// Only 1 counts as read; any other value gives an unread message.
			row.isRead      = cursor.getInt(cursor.getColumnIndexOrThrow(Telephony.Sms.READ)) == 1;
			// The provider's date is milliseconds since the epoch, held as text; a value that is
			// not a number throws NumberFormatException, which the catch below turns into a null
			// result.
			row.created     = Long.parseLong(date);
			row.type        = type;
			row.status      = status;
			// Both ids are "" when they were never stored, because SharedPrefs gives "" for a
			// missing string.
			row.userId      = SharedPrefs.getString(context, "user_id");
			row.deviceId    = SharedPrefs.getString(context, "device_id");
			// Assigned only after every field is set, so a failure midway leaves sms null rather
			// than half filled.
			sms = row;
		}
		catch (Exception e) {
			// Any failure, such as a column missing from the cursor, is logged and swallowed, and
			// the method returns null.
			ExceptionsHandler.handle(e);
		}
		return sms;
	}
}
