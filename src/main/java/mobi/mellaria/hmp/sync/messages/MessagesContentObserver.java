package mobi.mellaria.hmp.sync.messages;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

import javax.inject.Inject;

import mobi.mellaria.hmp.Prefs;
import mobi.mellaria.hmp.injects.base.BaseContentObserver;
import mobi.mellaria.hmp.model.contact.repositories.ContactRepository;
import mobi.mellaria.hmp.model.sms.Sms;
import mobi.mellaria.hmp.model.sms.SmsBatch;
import mobi.mellaria.hmp.model.sms.SmsSync;
import mobi.mellaria.hmp.model.sms.repositories.SmsBatchRepository;
import mobi.mellaria.hmp.model.sms.repositories.SmsRepository;
import mobi.mellaria.hmp.model.sms.repositories.SmsSyncRepository;
import mobi.mellaria.hmp.sync.SyncUtils;
import mobi.mellaria.hmp.sync.messages.events.SmsReceivedEvent;
import mobi.mellaria.hmp.sync.messages.events.SmsSentEvent;
import mobi.mellaria.hmp.sync.utils.ContactSyncUtils;
import mobi.mellaria.hmp.sync.utils.SmsSyncUtils;
import mobi.mellaria.hmp.utils.Devices;
import mobi.mellaria.hmp.utils.ExceptionsHandler;
import mobi.mellaria.hmp.utils.Logs;
import mobi.mellaria.hmp.utils.SharedPrefs;

/**
 * Mirrors changes in the native SMS store into the local repository and queues a sync record for
 * each change.
 */
public class MessagesContentObserver extends BaseContentObserver {
    public static final String TAG = "[MessagesContentObserver]";
    /**
     * Number of newest rows always checked for status changes before an unchanged known row may
     * end the scan.
     */
    public static final int NB_LEAST_SMS_TO_CHECK = 20;
    private static MessagesContentObserver instance = null;
    @Inject
    protected SmsRepository smsRepository;
    @Inject
    protected ContactRepository contactRepository;
    @Inject
    protected SmsSyncRepository smsSyncRepository;
    @Inject
    protected SmsBatchRepository smsBatchRepository;
    private Context context;

    private MessagesContentObserver(Context context) {
        super(context, null);
        this.context = context;
    }

    public static MessagesContentObserver getInstance(Context context) {
        if (instance == null)
            instance = new MessagesContentObserver(context);
        return instance;
    }

    @Override
    public boolean deliverSelfNotifications() {
        return false;
    }

    @Override
    public void onChange(boolean selfChange) {
        Logs.info(TAG, "[onChange]");

        Cursor cursor = null;

        try {
            if (!Devices.isPrimary(context)) {
                Logs.debug(TAG, "[onChange] device is not primary");
                return;
            }

            // Changes are ignored until the initial SMS backup flag is set.
            boolean initialSmsDone = SharedPrefs.getBoolean(context, "sms_backup_initial_done");

            if (!initialSmsDone) {
                Logs.debug(TAG, "[onChange] too soon to check changes");
                return;
            }

            ContentResolver contentResolver = context.getContentResolver();
            // Newest first, so the scan can stop at the first older row it already knows.
            String sortOrder = "_id DESC";

            String[] projection = new String[] {"type", "_id", "body", "address", "read", "date", "status"};

            cursor = contentResolver.query(Uri.parse("content://sms/"), projection, null, null, sortOrder);

            if (cursor == null) {
                ExceptionsHandler.handle(new Exception(TAG + "[onChange] cursor is null"));
                return;
            }

            ArrayList<String> smsNativeIdList = new ArrayList<String>();
            int nativeSmsCount = cursor.getCount();
            // Native count from the previous run. A lower count now means native messages were
            // deleted, and every native id must then be collected.
            int lastSmsCount = SharedPrefs.getInt(context, "sms_last_native_count");
            int nbProcessedSms = 0;
            boolean smsSyncAvailable = false;
            boolean isAlreadyCollectingTooManySms = false;

            while (cursor.moveToNext()) {
                try {
                    nbProcessedSms++;

                    Sms sms = SmsSyncUtils.cursorToSms(context, cursor);

                    if (sms == null) {
                        continue;
                    }

                    // In collecting mode, ids are only gathered so the deletion pass sees every
                    // native row.
                    if (isAlreadyCollectingTooManySms) {
                        smsNativeIdList.add(sms.nativeId);
                        continue;
                    }

                    // Recorded before the lookup so that this row is never removed by the deletion
                    // pass.
                    smsNativeIdList.add(sms.nativeId);

                    Sms existingSms = smsRepository.getFromNativeId(sms.nativeId);

                    // Insert or Update
                    if (existingSms == null) {
                        Logs.debug(TAG, "[onChange] ContentObserver Creating sms (current id :" + sms.nativeId + ", max : " + Prefs.getInt(context, "sms_last_created_id") + ")");

                        boolean syncAvailableBefore = smsSyncAvailable;
                        smsSyncAvailable = true;

                        Logs.debug(TAG, "[onChange] " + sms);

                        sms.contactId = ContactSyncUtils.getContactIdFromNumber(context,
                                contactRepository, smsRepository, sms.phoneNumber);

                        // A batch matching the number and text means a stored message now appears
                        // natively, so the stored id is reused.
                        SmsBatch smsBatch = smsBatchRepository.get(sms.phoneNumber, sms.text);

                        // The sms matches a stored batch
                        if (smsBatch != null) {
                            Logs.debug(TAG, "[onChange] ContentObserver creating sms - It's an sms linked to a SmsBatch (smsId=" + smsBatch.smsId + ")");
                            sms.id = smsBatch.smsId;
                            Sms tempSms = smsRepository.get(smsBatch.smsId);

                            if (tempSms != null) {
                                // A non-pending status already stored wins over the native status.
                                if (tempSms.status != Sms.Status.PENDING) {
                                    sms.status = tempSms.status;
                                }
                                sms.isInternal = tempSms.isInternal;
                                update(sms);
                            }
                            else {
                                insert(sms);
                                if (Integer.parseInt(sms.nativeId) > Prefs.getInt(context, "sms_last_created_id")) {
                                    Prefs.editInt(context, "sms_last_created_id", Integer.parseInt(sms.nativeId));
                                }
                            }
                            smsBatchRepository.delete(smsBatch);
                            // This row asks for no sync of its own; earlier rows still do.
                            smsSyncAvailable = syncAvailableBefore;
                        }
                        else { // No matching batch
                            Logs.debug(TAG, "[onChange] ContentObserver - No batch found...");
                            // Only ids above the highest created id count as new. For example,
                            // with a highest id of 120, row 121 is inserted, while row 118 without
                            // a local record ends the scan unless the count dropped.
                            if (Integer.parseInt(sms.nativeId) > Prefs.getInt(context, "sms_last_created_id")) {
                                Logs.debug(TAG, "[onChange] ContentObserver - No batch found... inserting sms");
                                insert(sms);
                                Prefs.editInt(context, "sms_last_created_id", Integer.parseInt(sms.nativeId));
                            }
                            else if (nativeSmsCount >= lastSmsCount) {
                                Logs.debug(TAG, "[onChange] ContentObserver - it seems there is no more updates.");
                                break;
                            }
                            else {
                                isAlreadyCollectingTooManySms = true;
                                Logs.debug(TAG, "[onChange] ContentObserver - it seems there is no more updates, just gather nativeIds.");
                                // Nothing was stored for this row: no event and no sync for it.
                                smsSyncAvailable = syncAvailableBefore;
                                continue;
                            }
                        }
                        if (sms.type == Sms.Type.OUTGOING) {
                            EventBus.getDefault().post(new SmsSentEvent(sms));
                        } else {
                            EventBus.getDefault().post(new SmsReceivedEvent(sms));
                        }
                    }
                    else {
                        // The row is known locally; only a status change needs recording.
                        boolean hasSameStatus = existingSms.status.equals(sms.status);

                        // If the status is different
                        if (!hasSameStatus) {
                            if (sms.status != Sms.Status.PENDING) { // Pending statuses are ignored
                                existingSms.status = sms.status;
                                update(existingSms);
                                smsSyncAvailable = true;
                            }
                        }
                        else if (nbProcessedSms > NB_LEAST_SMS_TO_CHECK) { // Past the most recent sms: only keep going if native sms were deleted
                            if (nativeSmsCount < lastSmsCount) {
                                isAlreadyCollectingTooManySms = true;
                            }
                            else {
                                // No need to do more
                                break;
                            }
                        }
                    }
                }
                catch (Exception e) {
                    // A failing row is reported and the scan moves on to the next row.
                    ExceptionsHandler.handle(e);
                }
            }

            // Saved before the deletion pass so the next run compares against this count.
            Prefs.editInt(context, "sms_last_native_count", nativeSmsCount);
            Logs.debug(TAG, "[onChange] Last native sms count: " + lastSmsCount + ", current sms count: " + nativeSmsCount);

            // Scans only break when the count did not drop, so here smsNativeIdList holds every
            // native id.
            if (nativeSmsCount < lastSmsCount) {
                ArrayList<Sms> smsList = new ArrayList<Sms>(smsRepository.getAll());

                for (int i = 0; i < smsList.size(); i++) {
                    Sms sms = smsList.get(i);
                    // Local messages without a native id are never deleted here.
                    if (sms != null && !smsNativeIdList.contains(sms.nativeId) && sms.nativeId != null) {
                        delete(sms);
                        smsSyncAvailable = true;
                    }
                }
            }

            if (smsSyncAvailable) {
                // One sync request per change notification, whatever the number of rows changed.
                SyncUtils.syncSmsNow(context);
            }
        }
        catch (Exception e) {
            ExceptionsHandler.handle(e);
        }
        finally {
            // Runs on the early returns too, so the cursor is always released.
            if (cursor != null) {
                cursor.close();
            }
        }
    }

	/**
	 * Writes the message, then queues a CREATE sync record keyed by sms.id as it stands after the
	 * write.
	 */
	public void insert(Sms sms) {
		Logs.debug(TAG, "[insert] Inserting new sms : " + sms.toString());
		smsRepository.insert(sms);

		SmsSync smsSync = new SmsSync();
		smsSync.smsId = sms.id;
		smsSync.action = SmsSync.Action.CREATE;
		smsSyncRepository.insert(smsSync);
	}

	/**
	 * Writes the message, then queues an UPDATE sync record for it.
	 */
	public void update(Sms sms) {
		Logs.debug(TAG, "[update] Updating sms : " + sms.toString());
		smsRepository.update(sms);

		SmsSync smsSync = new SmsSync();
		smsSync.smsId = sms.id;
		smsSync.action = SmsSync.Action.UPDATE;
		smsSyncRepository.insert(smsSync);
	}

	/**
	 * Removes the message, then queues a DELETE sync record so the removal is synced.
	 */
	public void delete(Sms sms) {
		Logs.debug(TAG, "[delete] Deleting sms : " + sms.toString());
		smsRepository.delete(sms);

		SmsSync smsSync = new SmsSync();
		smsSync.smsId = sms.id;
		smsSync.action = SmsSync.Action.DELETE;
		smsSyncRepository.insert(smsSync);
	}
}
