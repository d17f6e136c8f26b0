/*
 * An IntentService that finds contacts sharing a full name and a normalised phone number and
 * merges each group into one main contact. It moves the duplicates' SMS and call logs onto that
 * main contact and then deletes the duplicates. onHandleIntent raises a "merge in progress" flag
 * and requires the initial contact backup. It then either runs mergeContacts or, when another sync
 * is busy, schedules an alarm to retry 15 seconds later. The flag is cleared in a finally block.
 * mergeContacts works in two passes. The first picks main contacts, gathers their duplicates and
 * extra phone numbers, and updates the mains. The second records a ContactMerge per duplicate,
 * deletes it and rewrites its SMS and call logs. Every change queues a sync record. A running
 * service can be reached through the static instance, and stop sets a volatile flag that each loop
 * checks so the work ends early.
 */
package mobi.mellaria.hmp.services;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import javax.inject.Inject;

import mobi.mellaria.hmp.injects.base.BaseIntentService;
import mobi.mellaria.hmp.model.calllog.CallLog;
import mobi.mellaria.hmp.model.calllog.CallLogSync;
import mobi.mellaria.hmp.model.calllog.repositories.CallLogRepository;
import mobi.mellaria.hmp.model.calllog.repositories.CallLogSyncRepository;
import mobi.mellaria.hmp.model.contact.Contact;
import mobi.mellaria.hmp.model.contact.ContactMerge;
import mobi.mellaria.hmp.model.contact.ContactPhone;
import mobi.mellaria.hmp.model.contact.ContactSync;
import mobi.mellaria.hmp.model.contact.repositories.ContactMergeRepository;
import mobi.mellaria.hmp.model.contact.repositories.ContactRepository;
import mobi.mellaria.hmp.model.contact.repositories.ContactSyncRepository;
import mobi.mellaria.hmp.model.sms.Sms;
import mobi.mellaria.hmp.model.sms.SmsSync;
import mobi.mellaria.hmp.model.sms.repositories.SmsRepository;
import mobi.mellaria.hmp.model.sms.repositories.SmsSyncRepository;
import mobi.mellaria.hmp.repositories.db.ContactDB;
import mobi.mellaria.hmp.repositories.db.ContactPhoneDB;
import mobi.mellaria.hmp.sync.SyncUtils;
import mobi.mellaria.hmp.sync.contacts.events.ContactsReloadEvent;
import mobi.mellaria.hmp.sync.utils.CallLogSyncUtils;
import mobi.mellaria.hmp.sync.utils.ContactSyncUtils;
import mobi.mellaria.hmp.sync.utils.SmsSyncUtils;
import mobi.mellaria.hmp.utils.AlarmUtils;
import mobi.mellaria.hmp.utils.ExceptionsHandler;
import mobi.mellaria.hmp.utils.Logs;
import mobi.mellaria.hmp.utils.StringUtils;

import org.joda.time.DateTime;

public class ContactsMergeService extends BaseIntentService {
	private static final String TAG = "[ContactsMergeService]";
	public static final String EXTRA_STRING_INITIAL_MERGE = "extra_string_initial_merge";

	/**
	 * Set by the constructor and cleared in onDestroy, so getInstance returns null whenever no
	 * service object is alive; callers use it to reach stop.
	 */
	private static ContactsMergeService instance;
	/**
	 * Volatile because stop is called from another thread while the merge loops run on the
	 * IntentService worker thread.
	 */
	private volatile boolean shouldStopNow;

	/**
	 * These repositories are filled by the inject adapter after construction and are null before
	 * injection.
	 */
	@Inject protected CallLogRepository callLogRepository;
	@Inject protected CallLogSyncRepository callLogSyncRepository;
	@Inject protected ContactMergeRepository contactMergeRepository;
	@Inject protected ContactRepository contactRepository;
	@Inject protected ContactSyncRepository contactSyncRepository;
	@Inject protected SmsRepository smsRepository;
	@Inject protected SmsSyncRepository smsSyncRepository;

	public ContactsMergeService() {
		super("ContactsMergeService");
		ContactsMergeService.instance = this;
		this.shouldStopNow = false;
	}

	public static ContactsMergeService getInstance() {
		return instance;
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		// Exceptions from the merge are only logged, and the finally block clears the
		// merge-in-progress flag on every path, including failure.
		try {
			Logs.info(TAG, "[onHandleIntent]");
			// Mark merge start
			ContactSyncUtils.setMergeDoing(this.getApplicationContext(), true);
			// When the initial backup is not done, no alarm is set, so this run simply ends
			// without a retry.
			if (ContactSyncUtils.isInitialBackupDone(this.getApplicationContext())) {
				if (ContactsMergeService.canRunMergeService(this.getApplicationContext())) {
					DateTime before = new DateTime();
					List<Contact> mergedContacts = this.mergeContacts(this.getApplicationContext());
					// Mark initial merge success!
					ContactSyncUtils.setInitialMergeDone(this.getApplicationContext(), true);
					DateTime after = new DateTime();
					// after.minus(before millis) leaves the elapsed milliseconds as a DateTime,
					// and integer division gives whole seconds; for example, 2500 ms logs as 2.
					Logs.info(TAG, "[onHandleIntent] " + mergedContacts.size() + " contacts merged in " + (after.minus(before.getMillis()).getMillis() / 1000) + " seconds");
				} else {
					Logs.debug(TAG, "[onHandleIntent] Skipped : There is an ongoing sync. Delaying for 15 seconds.");
					long timeDelay = 1000 * 15; // 15 seconds
					long timeNow = System.currentTimeMillis();
					// The service still stops after this; the alarm is what starts it again once
					// the delay has passed.
					AlarmUtils.activateAlarm(this.getApplicationContext(), AlarmUtils.AlarmType.START_CONTACT_MERGE_SERVICE, timeNow + timeDelay);
				}
			} else {
				Logs.debug(TAG, "[onHandleIntent] Skipped : Initial contact backup not completed.");
			}
		} catch (Exception e) {
			// Log exception
			ExceptionsHandler.handle(e);
		} finally {
			// Mark merge done
			ContactSyncUtils.setMergeDoing(this.getApplicationContext(), false);
		}
		// Stop the service when finished
		this.stopSelf();
	}

	/**
	 * True only when contacts may be modified (checked with the flag values as written) and none
	 * of the contact, call log or SMS syncs is running. Each of the three initial backups must
	 * also be finished. The && chain stops at the first failing check.
	 */
	private static boolean canRunMergeService(Context context) {
		return (
			ContactSyncUtils.canModifyContacts(context, false, true, false, false, false) &&
				// Contacts
				!ContactSyncUtils.isSyncDoing(context) &&
				ContactSyncUtils.isInitialBackupDone(context) &&
				// Call logs
				!CallLogSyncUtils.isSyncDoing(context) &&
				CallLogSyncUtils.isInitialBackupDone(context) &&
				// Sms
				!SmsSyncUtils.isSyncDoing(context) &&
				SmsSyncUtils.isInitialBackupDone(context)
		);
	}

	/**
	 * Returns the main contacts that absorbed at least one duplicate, or an empty list when the
	 * contact database is unavailable.
	 */
	public List<Contact> mergeContacts(Context context) {
		ContactDB db = ContactDB.getInstance(context);
		ContactPhoneDB dbPhones = ContactPhoneDB.getInstance(context);
		List<Contact> mergedContacts;
		if (db != null) {
			// Groups joined contact/phone rows by name and normalised number and keeps groups with
			// more than one row. SQLite then reports c1.id from one row of each group, giving one
			// candidate id per group. A single contact holding the same number twice also forms
			// such a group.
			Cursor cursor = db.getDatabase().rawQuery(
					"SELECT c1.id, p1.id as phoneId, c1.fullName, p1.strictPhoneNumber " +
							"FROM contacts AS c1 " +
							"INNER JOIN contacts_phone AS p1 ON (c1.id = p1.contactId) " +
							"WHERE p1.strictPhoneNumber<>'' " +
							"GROUP BY c1.fullName, p1.strictPhoneNumber " +
							"HAVING count(*) > 1",
					new String[] { });

			// The set collapses repeats when one contact is the representative of several groups.
			Set<String> idsOfDuplicates = new HashSet<>();
			String id;
			try {
				while (cursor.moveToNext()) {
					id = cursor.getString(cursor.getColumnIndex("id"));
					idsOfDuplicates.add(id);
				}
			} catch (Exception e) {
				ExceptionsHandler.handle(e);
			} finally {
				if (cursor != null) cursor.close();
			}

			Logs.info(TAG, "[mergeContacts] Found " + idsOfDuplicates.size() + " possible main contacts for merging.");
			// Each duplicate maps to the one main contact it was merged into. A contact already in
			// the map is skipped as a later main or duplicate, and so is a main that took duplicates.
			HashMap<String /* pplId of contact to delete */, String /* pplId of merged contact */> contactsToDelete = new HashMap<>();
			List<Contact> listToDelete = new ArrayList<>();
			mergedContacts = new ArrayList<>();

			int counterIds = 0;
			// HashSet order is unspecified, so which contact of a group becomes the main one
			// depends on iteration order.
			for (String idOfDuplicate : idsOfDuplicates) {
				if (shouldStopNow) {
					break;
				}

				// A candidate already absorbed as a duplicate of an earlier main contact is not
				// used as a main itself.
				if (contactsToDelete.containsKey(idOfDuplicate)) continue;
				boolean toMerge = false;
				Contact tempMainContact = contactRepository.get(idOfDuplicate);
				counterIds++;
				Logs.debug(TAG, "[mergeContacts] Possible main contact (#" + counterIds + ") - id: " + idOfDuplicate + ", fullName: " + tempMainContact.fullName + ", size(phones): " + tempMainContact.phones.size() + ", nativeId: " + tempMainContact.nativeId);

				// Phone numbers already held by the main contact
				Set<String> phoneNumbers = new HashSet<>();
				// Seeding with the main contact's own numbers keeps the phone copy step below from
				// adding numbers it already has.
				for (ContactPhone phone : tempMainContact.phones) {
					phoneNumbers.add(phone.strictPhoneNumber);
				}
				List<ContactPhone> phonesToAddToMainContact = new ArrayList<>();

				for (ContactPhone phone : tempMainContact.phones) {
					if (shouldStopNow) {
						break;
					}

					Logs.debug(TAG, "[mergeContacts] Finding duplicates for fullName: " + tempMainContact.fullName + ", phone number: " + phone.strictPhoneNumber);
					if (StringUtils.isNullOrEmpty(phone.strictPhoneNumber)) {
						Logs.debug(TAG, "[mergeContacts] Phone number not yet strictified; Skipping.");
						continue;
					}
					// Finds every other contact (id<>? excludes the main) with the same full name
					// and this phone's normalised number. A duplicate matching several of the
					// main's numbers is returned once per number and is skipped the second time at
					// the check below.
					cursor = db.getDatabase().rawQuery(
							"SELECT * FROM (" +
									"SELECT c1.*, p1.id as phoneId, p1.strictPhoneNumber " +
									"FROM contacts AS c1 " +
									"INNER JOIN contacts_phone AS p1 ON (c1.id = p1.contactId)" +
									") WHERE id<>? AND fullName=? AND strictPhoneNumber=?",
							new String[]{ tempMainContact.id, tempMainContact.fullName, phone.strictPhoneNumber });
					List<Contact> contactsDup = db.getList(cursor);
					Logs.debug(TAG, "[mergeContacts] Found " + contactsDup.size() + " duplicates.");

					// Process duplicates
					for (Contact tempDup : contactsDup) {
						if (shouldStopNow) {
							break;
						}

						// The key check catches contacts already assigned to a main contact; the
						// value check catches contacts that are themselves a main with absorbed
						// duplicates, so they are never deleted.
						if (contactsToDelete.containsKey(tempDup.id) || contactsToDelete.containsValue(tempDup.id)) {
							Logs.warn(TAG, "[mergeContacts] Trying to merge a contact (id: " + tempDup.id + ", fullName: " + tempDup.fullName + ", nativeLookupKey: " + tempDup.nativeLookupKey + ") that's already been merged to main contact with id: " + contactsToDelete.get(tempDup.id));
							continue;
						}
						toMerge = true;
						// The row from the join carries only one phone, so the duplicate's full
						// phone list is reloaded from the phone table.
						tempDup.phones = dbPhones.getAllForContact(tempDup);
						// A single-phone duplicate matched on that very number, so it has nothing
						// new to give. Example: a duplicate has X (matched) and Y. Y is missing
						// from phoneNumbers, so it is copied with a new id under the main contact.
						// Y is then added to the set, so a second duplicate holding Y adds
						// nothing.
						if (tempDup.phones.size() > 1) {
							Logs.debug(TAG, "[mergeContacts] Duplicate has more than one phone number! id: " + tempDup.id + ", fullName: " + tempDup.fullName + ", nativeId: " + tempDup.nativeId);
							for (ContactPhone phoneDup : tempDup.phones) {
								Logs.debug(TAG, "[mergeContacts] Checking number " + phoneDup.strictPhoneNumber);
								if (!phoneNumbers.contains(phoneDup.strictPhoneNumber)) {
									Logs.debug(TAG, "[mergeContacts] Main contact doesnt yet have " + phoneDup.strictPhoneNumber + " ! Adding it to main contact..");
									ContactPhone newCP = new ContactPhone();
									newCP.id = UUID.randomUUID().toString();
									newCP.contactId = idOfDuplicate;
									newCP.title = phoneDup.title;
									newCP.phoneNumber = phoneDup.phoneNumber;
									newCP.strictPhoneNumber = phoneDup.strictPhoneNumber;
									phonesToAddToMainContact.add(newCP);
									phoneNumbers.add(newCP.strictPhoneNumber);
								}
							}
						} else {
							Logs.debug(TAG, "[mergeContacts] No phone numbers to add from this contact to merge. We will simply delete it. id: " + tempDup.id + ", fullName: " + tempDup.fullName + ", nativeId: " + tempDup.nativeId);
						}
						// Recorded as duplicate id to main id; the deletion pass reads the target
						// from this map.
						contactsToDelete.put(tempDup.id, idOfDuplicate);
						listToDelete.add(tempDup);
					}
				}

				// The main is updated only if at least one duplicate was accepted. On a stop
				// request the pending phones are dropped, and the deletion loop below exits before
				// its first item.
				if (toMerge && !shouldStopNow) {
					tempMainContact.phones.addAll(phonesToAddToMainContact);
					contactRepository.update(tempMainContact);
					mergedContacts.add(tempMainContact);
					contactSyncRepository.insert(ContactSync.update(tempMainContact));
				}
			}

			// These counts decide below which of the SMS and call log syncs get triggered.
			int nbSmsUpdated = 0;
			int nbCallLogsUpdated = 0;
			// Delete duplicates and move their sms and call logs to the merged contact
			for (Contact contact : listToDelete) {
				if (shouldStopNow) {
					break;
				}
				
				Logs.warn(TAG, "[mergeContacts] Deleting contact id: " + contact.id + ", fullName: " + contact.fullName);
				// Always present, since each contact in listToDelete was put in the map in the
				// same step.
				String mergedContactPplId = contactsToDelete.get(contact.id);
				/* FIRST SET MERGED CONTACTS THEN DELETE */
				ContactMerge contactMerge = new ContactMerge();
				// The duplicate's native identifiers and its main contact id are stored before the
				// contact row is deleted, because they cannot be read from it afterwards.
				contactMerge.id = UUID.randomUUID().toString();
				contactMerge.nativeId = contact.nativeId;
				contactMerge.nativeVersion = contact.nativeVersion;
				contactMerge.nativeLookupKey = contact.nativeLookupKey;
				contactMerge.mergedContactPplId = mergedContactPplId;
				contactMergeRepository.insert(contactMerge);
				/* THEN DELETE CONTACTS */
				contactRepository.delete(contact.id);
				// Pending sync records for the deleted id are removed first, then a delete record
				// is queued, so the sync sees the deletion last.
				contactSyncRepository.delete(contact.id);
				contactSyncRepository.insert(ContactSync.delete(contact));

				/* NOW CORRECT SMS AND CALL LOGS */
				/*** SMS ***/
				List<Sms> smsList = smsRepository.getThreadByContactId(contact.id);
				// Each SMS of the deleted contact is pointed at the main contact and queued as an
				// update for sync.
				for (Sms tempSms : smsList) {
					Logs.debug(TAG, "[mergeContacts] Changing sms (id: " + tempSms.id + ") from contactId " + contact.id + " to contactId " + mergedContactPplId);
					tempSms.contactId = mergedContactPplId;
					smsRepository.update(tempSms);
					smsSyncRepository.insert(SmsSync.update(tempSms));
					nbSmsUpdated++;
				}
				/*** CALL LOGS ***/
				List<CallLog> callLogList = callLogRepository.getAllByContactId(contact.id);
				// Call logs get the same reassignment and sync record as the SMS above.
				for (CallLog tempCallLog : callLogList) {
					Logs.debug(TAG, "[mergeContacts] Changing callLog (id: " + tempCallLog.id + ") from contactId " + contact.id + " to contactId " + mergedContactPplId);
					tempCallLog.contactId = mergedContactPplId;
					callLogRepository.update(tempCallLog);
					callLogSyncRepository.insert(CallLogSync.update(tempCallLog));
					nbCallLogsUpdated++;
				}
			}

			// After a stop, changes already written remain, but no reload event is posted and no
			// sync is started.
			if (shouldStopNow) {
				Logs.warn(TAG, "[mergeContacts] Service stopped.");
			} else {
				/*** NOTIFY CHANGES ***/
				// Update UI
				EventBus.getDefault().post(new ContactsReloadEvent());

				// Sync contacts
				if (mergedContacts.size() > 0) {
					// Syncs run only when some main contact was updated. SMS and call log syncs
					// are added only if at least one record of that kind moved.
					SyncUtils.syncContactsNow(this.getApplicationContext());
					if (nbSmsUpdated > 0) {
						SyncUtils.syncSmsNow(this.getApplicationContext());
					}
					if (nbCallLogsUpdated > 0) {
						SyncUtils.syncCallLogsNow(this.getApplicationContext());
					}
				}

				Logs.warn(TAG, "[mergeContacts] Merging done. Removed " + listToDelete.size() + " duplicate contacts into " + mergedContacts.size() + " merged contacts.");
				Logs.warn(TAG, "[mergeContacts] All removed contacts:");
				// Lists every stored ContactMerge record, not just the ones inserted by this run.
				List<ContactMerge> contactMerges = contactMergeRepository.getAll();
				for (ContactMerge contactMerge : contactMerges) {
					Logs.debug(TAG, "[mergeContacts] nativeId: " + contactMerge.nativeId + ", contactLookupKey: " + contactMerge.nativeLookupKey + ", mergedContactPplId:" + contactMerge.mergedContactPplId);
				}
				Logs.warn(TAG, "[mergeContacts] All merged contacts:");
				for (Contact contact : mergedContacts) {
					Logs.debug(TAG, "[mergeContacts] pplId: " + contact.id + ", fullName: " + contact.fullName + ", nativeId: " + contact.nativeId + ", contactLookupKey: " + contact.nativeLookupKey);
				}
				Logs.debug(TAG, "[mergeContacts] SMS updated count: " + nbSmsUpdated);
				Logs.debug(TAG, "[mergeContacts] Call Logs updated count: " + nbCallLogsUpdated);
			}
		} else {
			mergedContacts = new ArrayList<>();
		}
		return mergedContacts;
	}

	/**
	 * Only sets the flag; the current step finishes, and the merge exits at the next loop check.
	 */
	public void stop() {
		this.shouldStopNow = true;
	}

	@Override
	public void onDestroy() {
		// Clears the static reference so getInstance no longer returns a destroyed service, and
		// resets the stop flag.
		ContactsMergeService.instance = null;
		this.shouldStopNow = false;
		super.onDestroy();
	}

}
