/*
 * Keeps contact backup, merge, sync and maintenance flags as SharedPrefs booleans under contacts_*
 * keys, and combines them into decisions on when sync may run or be delayed and when contacts may
 * be modified. Generic backup and sync checks pass key names to ModelSyncUtils; the merge flags
 * are handled here and gate every contact sync path. CallLogSyncUtils reads isInitialBackupDone,
 * isInitialMergeDone and isMergeDoing, so changing them also changes when call logs sync. The
 * Android helpers map native type codes to labels, resolve a phone number to an app contact id
 * through the repositories and the native phone book, and query contact phone rows.
 */
package mobi.mellaria.hmp.sync.utils;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;

import java.util.List;

import mobi.mellaria.hmp.Prefs;
import mobi.mellaria.hmp.model.contact.Contact;
import mobi.mellaria.hmp.model.contact.repositories.ContactRepository;
import mobi.mellaria.hmp.model.sms.Sms;
import mobi.mellaria.hmp.model.sms.repositories.SmsRepository;
import mobi.mellaria.hmp.services.SyncReminderService;
import mobi.mellaria.hmp.utils.Devices;
import mobi.mellaria.hmp.utils.ExceptionsHandler;
import mobi.mellaria.hmp.utils.SharedPrefs;
import mobi.mellaria.hmp.utils.StringUtils;

import org.joda.time.DateTime;

public class ContactSyncUtils extends ModelSyncUtils {

	public static final boolean needEmails = false;

	private static final String TAG = "[SYNC][UTILS][CONTACT]";

	/**
	 * SharedPrefs key names. Among the checks here, the strictify, updates and observer flags are
	 * read only by canModifyContacts; the rest also drive the sync decisions.
	 */
	private static final String isInitialBackupDoing = "contacts_backup_initial_doing";
	private static final String isInitialBackupDone  = "contacts_backup_initial_done";
	private static final String isInitialMergeDone   = "contacts_merge_initial_done";
	private static final String isMergeDoing 	     = "contacts_merge_doing";
	private static final String isStrictifyDoing 	 = "contacts_strictify_service_doing";
	private static final String isUpdatesDoing 	     = "contacts_updates_service_doing";
	private static final String isObserverDoing 	 = "contacts_observer_doing";
	private static final String isSyncFullDoing      = "contacts_sync_full_doing";
	private static final String isSyncFullDone       = "contacts_sync_full_done";
	private static final String isSyncDeltasDoing    = "contacts_sync_deltas_doing";

	//---------------------------------------------------------------------
	//-- SHARED PREFS METHODS
	//---------------------------------------------------------------------

	// GETTERS

	public static boolean isInitialBackupDone(Context context) {
		return SharedPrefs.getBoolean(context, isInitialBackupDone);
	}

	/**
	 * Writes only this flag; setting done leaves the doing flag as it was, so callers clear that
	 * through setInitialBackupDoing.
	 */
	public static void setInitialBackupDone(Context context, boolean isDone) {
		SharedPrefs.editBoolean(context, isInitialBackupDone, isDone);
	}

	public static boolean isInitialBackupDoing(Context context) {
		return SharedPrefs.getBoolean(context, isInitialBackupDoing);
	}

	public static void setInitialBackupDoing(Context context, boolean isDoing) {
		SharedPrefs.editBoolean(context, isInitialBackupDoing, isDoing);
	}

	public static boolean isInitialMergeDone(Context context) {
		return SharedPrefs.getBoolean(context, isInitialMergeDone);
	}

	public static void setInitialMergeDone(Context context, boolean isDone) {
		SharedPrefs.editBoolean(context, isInitialMergeDone, isDone);
	}

	public static boolean isMergeDoing(Context context) {
		return SharedPrefs.getBoolean(context, isMergeDoing);
	}

	/**
	 * CallLogSyncUtils also reads this flag, so leaving it true blocks call-log sync as well as
	 * contact sync.
	 */
	public static void setMergeDoing(Context context, boolean isDoing) {
		SharedPrefs.editBoolean(context, isMergeDoing, isDoing);
	}

	public static boolean isStrictifyDoing(Context context) {
		return SharedPrefs.getBoolean(context, isStrictifyDoing);
	}

	public static void setStrictifyDoing(Context context, boolean isDoing) {
		SharedPrefs.editBoolean(context, isStrictifyDoing, isDoing);
	}

	public static boolean isUpdatesDoing(Context context) {
		return SharedPrefs.getBoolean(context, isUpdatesDoing);
	}

	public static void setUpdatesDoing(Context context, boolean isDoing) {
		SharedPrefs.editBoolean(context, isUpdatesDoing, isDoing);
	}

	public static boolean isObserverDoing(Context context) {
		return SharedPrefs.getBoolean(context, isObserverDoing);
	}

	public static void setObserverDoing(Context context, boolean isDoing) {
		SharedPrefs.editBoolean(context, isObserverDoing, isDoing);
	}

	public static boolean isFullSyncDone(Context context) {
		return SharedPrefs.getBoolean(context, isSyncFullDone);
	}

	/**
	 * Goes through ModelSyncUtils, unlike the direct setters above, so that helper decides how the
	 * key is written.
	 */
	public static void setSyncFullDone(Context context, boolean isDone) {
		ModelSyncUtils.setSyncFullDone(context, isSyncFullDone, isDone);
	}

	public static boolean isFullSyncDoing(Context context) {
		return SharedPrefs.getBoolean(context, isSyncFullDoing);
	}

	public static void setSyncFullDoing(Context context, boolean isDoing) {
		// Shares contacts_sync_last_time with setSyncDeltasDoing; only a start writes the current
		// time.
		if (isDoing) Prefs.editString(context, "contacts_sync_last_time", new DateTime().toString());
		ModelSyncUtils.setSyncFullDoing(context, isSyncFullDoing, isDoing);
	}

	public static void setSyncFullDeltasAsNeeded(Context context, boolean needed) {
		// Read back by canSyncDeltasFull under the same key.
		SharedPrefs.editBoolean(context, "contacts_sync_deltas_full_needed", needed);
	}

	public static void setSyncDeltasDoing(Context context, boolean isDoing) {
		if (isDoing) Prefs.editString(context, "contacts_sync_last_time", new DateTime().toString());
		ModelSyncUtils.setSyncDeltasDoing(context, isSyncDeltasDoing, isDoing);
	}

	//---------------------------------------------------------------------
	//-- BACKUP METHODS
	//---------------------------------------------------------------------

	// BOOLEANS WHEN LOGICAL UNISON REQUIRED

	public static boolean shouldMakeInitialBackup(Context context) {
		return ModelSyncUtils.shouldMakeInitialBackup(context, isInitialBackupDoing, isInitialBackupDone);
	}

	/**
	 * True only when the merge is neither done nor running. Example: done false and doing true
	 * gives false, so a second merge does not start while one runs.
	 */
	public static boolean shouldMakeInitialMerge(Context context) {
		boolean isDoing = SharedPrefs.getBoolean(context, isMergeDoing);
		boolean isDone = SharedPrefs.getBoolean(context, isInitialMergeDone);
		return !isDone && !isDoing;
	}

	// ACTIONS

	public static void resetInitialBackup(Context context) {
		ModelSyncUtils.resetInitialBackup(context, isInitialBackupDoing, isInitialBackupDone);
	}

	/**
	 * Clears both flags, after which shouldMakeInitialMerge returns true again and canSyncNow
	 * returns false until a merge is marked done.
	 */
	public static void resetInitialMerge(Context context) {
		SharedPrefs.editBoolean(context, isMergeDoing, false);
		SharedPrefs.editBoolean(context, isInitialMergeDone, false);
	}

	//---------------------------------------------------------------------
	//-- SYNC UNIVERSAL METHODS
	//---------------------------------------------------------------------

	// BOOLEANS WHEN LOGICAL UNISON REQUIRED

	public static boolean isSyncDoing(Context context) {
		return ModelSyncUtils.isSyncDoing(context, isSyncDeltasDoing, isSyncFullDoing);
	}

	/**
	 * Needs a finished, idle merge first; the backup and running-sync checks happen inside
	 * ModelSyncUtils with these keys.
	 */
	public static boolean canSyncNow(Context context) {
		return isInitialMergeDone(context) &&
			   !isMergeDoing(context) &&
			   ModelSyncUtils.canSyncNow(context, isInitialBackupDone, isSyncFullDoing, isSyncDeltasDoing);
	}

	//---------------------------------------------------------------------
	//-- SYNC FULL METHODS
	//---------------------------------------------------------------------

	// BOOLEANS WHEN LOGICAL UNISON REQUIRED

	public static boolean canSyncFull(Context context) {
		// Same five conditions as the call-log version, all evaluated before combining; only a
		// primary device can get true.
		boolean contactInitBackupDone = isInitialBackupDone(context);
		boolean contactInitMergeDone = isInitialMergeDone(context);
		boolean contactMergeDoing = isMergeDoing(context);
		boolean canSyncFull = ModelSyncUtils.canSyncFull(context, isSyncFullDoing, isSyncFullDone, isInitialBackupDone);
		boolean deviceIsPrimary = Devices.isPrimary(context);
		return contactInitBackupDone && contactInitMergeDone && !contactMergeDoing && canSyncFull && deviceIsPrimary;
	}

	//---------------------------------------------------------------------
	//-- SYNC DELTAS METHODS
	//---------------------------------------------------------------------

	// BOOLEANS WHEN LOGICAL UNISON REQUIRED

	public static boolean canSyncDeltas(Context context) {
		// Unlike the call-log version, delta sync here also needs the initial merge done and no
		// merge running.
		return isInitialMergeDone(context) &&
			   !isMergeDoing(context) &&
			   ModelSyncUtils.canSyncDeltas(context, isInitialBackupDoing, isInitialBackupDone, isSyncFullDoing, isSyncFullDone, isSyncDeltasDoing);
	}

	/**
	 * Built on canSyncDeltas, so the merge conditions apply too; a primary device always gets
	 * false, and the flag from setSyncFullDeltasAsNeeded must be set.
	 */
	public static boolean canSyncDeltasFull(Context context) {
		boolean canSyncDeltas = canSyncDeltas(context);
		boolean deviceIsNotPrimary = !Devices.isPrimary(context);
		boolean needToSyncDeltasFull = Prefs.getBoolean(context, "contacts_sync_deltas_full_needed");
		return canSyncDeltas && deviceIsNotPrimary && needToSyncDeltasFull;
	}

	//---------------------------------------------------------------------
	//-- CONTACT MODIFY METHODS
	//---------------------------------------------------------------------

	public static boolean canModifyContacts(Context context, boolean skipInitialBackupCheck, boolean skipMergeCheck, boolean skipStrictifyCheck, boolean skipUpdatesCheck, boolean skipObserverCheck) {
		// Each skip argument waives one running-task check, so a task can ask while ignoring its
		// own flag. Example: merge running, others idle: skipMergeCheck true gives true, false
		// gives false. The backup check uses the doing flag, not done.
		return (!isInitialBackupDoing(context) || skipInitialBackupCheck) &&
			   (!isMergeDoing(context) || skipMergeCheck) &&
			   (!isStrictifyDoing(context) || skipStrictifyCheck) &&
			   (!isUpdatesDoing(context) || skipUpdatesCheck) &&
			   (!isObserverDoing(context) || skipObserverCheck);
	}

	//---------------------------------------------------------------------
	//-- DELAY SYNC METHODS
	//---------------------------------------------------------------------

	// BOOLEANS WHEN LOGICAL UNISON REQUIRED

	public static boolean shouldDelaySync(Context context) {
		// Delays whenever the merge is unfinished or running; otherwise ModelSyncUtils decides
		// from the sync keys.
		return !isInitialMergeDone(context) ||
			   isMergeDoing(context) ||
			   ModelSyncUtils.shouldDelaySync(context, isInitialBackupDone, isSyncDeltasDoing, isSyncFullDoing);
	}

	// ACTIONS

	public static void delaySyncWithEscalation(Context context) {
		ModelSyncUtils.delaySyncWithEscalation(context, SyncReminderService.SyncTypeNeeded.CONTACTS);
	}

	public static void delaySync(Context context) {
		ModelSyncUtils.delaySync(context, SyncReminderService.SyncTypeNeeded.CONTACTS);
	}

	public static void resetDelaySyncEscalation(Context context) {
		SharedPrefs.editInt(context, "contacts_sync_failed_delay_escalate_multiplier", 1);
	}

	//---------------------------------------------------------------------
	//-- ANDROID UTILS
	//---------------------------------------------------------------------

	// DATA TYPES

	public static String getPhoneTitleFromNativeType(String nativeType) {
		// Trims first, so " 2 " gives mobile. Codes follow ContactsContract's phone TYPE numbers;
		// 7, any other code and null all give other.
		if (nativeType == null) return "other";
		return  nativeType.trim().equals("1") ? "home"   :
				nativeType.trim().equals("2") ? "mobile" :
				nativeType.trim().equals("3") ? "work"   :
				nativeType.trim().equals("7") ? "other"  :
				"other";
	}

	/**
	 * Email numbering differs from phone: here 2 means work and 4 means mobile; 3, unknown codes
	 * and null give other.
	 */
	public static String getEmailTitleFromNativeType(String nativeType) {
		if (nativeType == null) return "other";
		return  nativeType.trim().equals("1") ? "home"   :
				nativeType.trim().equals("2") ? "work"   :
				nativeType.trim().equals("3") ? "other"  :
				nativeType.trim().equals("4") ? "mobile" :
				"other";
	}

	//---------------------------------------------------------------------
	//-- CONTENT PROVIDER METHODS
	//---------------------------------------------------------------------

	public static void insertIntoNativeDatabase(Context context, Contact contact) {

	}

	/**
	 * User entered phonenumber, try to match with EXISTING phone number
	 * return the best suggested contactid of that person.
	 */
	public static String getContactIdFromNumber(Context context, ContactRepository contactRepository, SmsRepository smsRepository, String phoneNumber) {
		// Null or empty input returns null at once. With one repository match that id is used;
		// with several, the one whose thread ends in the newest SMS wins; with none, the native
		// phone book is consulted.
		String id = null;
		if (StringUtils.isNullOrEmpty(phoneNumber)) id = null;
		else {
			try {
				List<String> contactids = contactRepository.getContactIdByPhoneNumber(phoneNumber);
				if (contactids.size() == 1) {
					id = contactids.get(0);
				}
				else if (contactids.size() > 0) {
					id = contactids.get(0);
					long latestSmsCreationTime = 0;
					// Starts from the first id, then walks all candidates. Example: A's thread
					// ends at created 100, B's at 250, so B wins; if no thread has messages, the
					// first id stays.
					for (int i=0; i<contactids.size(); i++) {
						List<Sms> tempSmsList = smsRepository.getThreadByContactId(contactids.get(i));
						if (tempSmsList.size() > 0) {
							// The thread's last element is taken as its newest message.
							Sms tempSms = tempSmsList.get(tempSmsList.size() - 1);
							long tempCreatedDate = tempSms.created;
							// Strict comparison: on equal times the earlier candidate keeps the
							// result, and a created value of 0 or less never replaces the default.
							if (tempCreatedDate > latestSmsCreationTime) {
								latestSmsCreationTime = tempCreatedDate;
								id = contactids.get(i);
							}
						}
					}
				}
				// last attempt: look the number up in the native phone book
				if (StringUtils.isNullOrEmpty(id)) {
				    String nativeId = null;
				    // Uri.encode escapes the number so characters such as + or spaces form a valid
				    // path segment.
				    Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(phoneNumber));
				    Cursor cu = context.getContentResolver().query(uri, new String[]{ ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
				    		ContactsContract.Contacts._ID}, null, null, null);
				    if (cu != null) {
				        // Only the first matching row is used; its _id is the native contact id.
				        if (cu.moveToNext()) nativeId = cu.getString(cu.getColumnIndex(ContactsContract.PhoneLookup._ID));
				        cu.close();
				    }
				    if (nativeId != null) {
				    	// The native id is mapped back to the app's contact; if the repository has
				    	// none, the result stays null.
				    	Contact contact = contactRepository.getByNativeId(nativeId);
				    	if (contact != null) id = contact.id;
				    }
				}
			}
			catch (Exception e) { ExceptionsHandler.handle(e); }
		}
		// Null means empty input, no match in either source, or an exception already passed to
		// ExceptionsHandler.
		return id;
	}

	/**
	 * Queries the phone data rows of all contacts that have a phone number,
	 * sorted by contact id.
	 */
	public static Cursor getViewContacts(Context context) {
		return getViewContacts(context, false);
	}

	public static Cursor getViewContacts(Context context, boolean sortDescending) {
		// Sorting by contact id keeps all phone rows of one contact adjacent; a contact with three
		// numbers yields three consecutive rows.
		String sort = ContactsContract.Data.CONTACT_ID + " ASC";
		if (sortDescending) sort = ContactsContract.Data.CONTACT_ID + " DESC";
		// Placeholders bound to the arguments below restrict results to phone data rows of
		// contacts flagged as having a number.
		String selection = ContactsContract.Data.HAS_PHONE_NUMBER + "=? AND " + ContactsContract.Data.MIMETYPE + "=?";
		String[] selectionArgs = { "1", ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE, };
		String[] projection = new String[] { ContactsContract.Data.CONTACT_ID, ContactsContract.Data.LOOKUP_KEY,
				ContactsContract.Data.DISPLAY_NAME, ContactsContract.Data.STARRED,  ContactsContract.Data.MIMETYPE,
				ContactsContract.CommonDataKinds.Phone.NUMBER, ContactsContract.CommonDataKinds.Phone.TYPE, ContactsContract.Data.DATA_VERSION };
		// ContentResolver.query can return null; a returned cursor must be closed by the caller.
		return context.getContentResolver().query(ContactsContract.Data.CONTENT_URI, projection, selection, selectionArgs, sort);
	}

}
