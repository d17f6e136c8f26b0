/*
 * Runs the SMS sync. onPerformSync picks one sync type from the SmsSyncUtils checks,
 * authenticateBeforeSync marks it in progress and logs in, and then performFullSync or
 * performDeltasSync sends the queued SmsSync rows through smsSyncClient. Local messages live in
 * smsRepository and the outgoing queue in smsSyncRepository; a successful response deletes the
 * rows it sent and stores the server's lastUpdated in SharedPrefs. Deltas returned by the server
 * are applied on a separate thread, which inserts, updates or deletes messages and posts EventBus
 * events. One in-progress flag covers full sync and another covers both delta types; each is set
 * before login and cleared on every outcome.
 */
package mobi.mellaria.hmp.sync.messages;

import android.accounts.Account;
import android.content.ContentProviderClient;
import android.content.ContentResolver;
import android.content.Context;
import android.content.SyncResult;
import android.os.Bundle;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

import mobi.mellaria.hmp.injects.base.BaseSyncAdapter;
import mobi.mellaria.hmp.model.SyncType;
import mobi.mellaria.hmp.model.contact.repositories.ContactRepository;
import mobi.mellaria.hmp.model.sms.Sms;
import mobi.mellaria.hmp.model.sms.SmsSync;
import mobi.mellaria.hmp.model.sms.repositories.SmsBatchRepository;
import mobi.mellaria.hmp.model.sms.repositories.SmsRepository;
import mobi.mellaria.hmp.model.sms.repositories.SmsSyncRepository;
import mobi.mellaria.hmp.sync.messages.events.SmsClearEvent;
import mobi.mellaria.hmp.sync.messages.events.SmsDeletedEvent;
import mobi.mellaria.hmp.sync.messages.events.SmsReceivedEvent;
import mobi.mellaria.hmp.sync.messages.events.SmsSentEvent;
import mobi.mellaria.hmp.sync.utils.ContactSyncUtils;
import mobi.mellaria.hmp.sync.utils.SmsSyncUtils;
import mobi.mellaria.hmp.utils.Devices;
import mobi.mellaria.hmp.utils.ExceptionsHandler;
import mobi.mellaria.hmp.utils.Logs;
import mobi.mellaria.hmp.utils.Notifications;
import mobi.mellaria.hmp.utils.SharedPrefs;
import mobi.mellaria.hmp.utils.StringUtils;
import mobi.mellaria.hmp.ws.ClientFailure;
import mobi.mellaria.hmp.ws.CommonCallback;
import mobi.mellaria.hmp.ws.authentication.AuthenticationClient;
import mobi.mellaria.hmp.ws.authentication.payloads.AuthenticationSession;
import mobi.mellaria.hmp.ws.sms.SmsSyncClient;
import mobi.mellaria.hmp.ws.sms.payloads.SmsSyncPayload;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class MessagesSyncAdapter extends BaseSyncAdapter {

	private static final String TAG = "[SYNC][MESSAGES][ADAPTER]";

	protected ContentResolver mContentResolver;

	/**
	 * These are filled in by field injection, not by the constructors, so they stay null until
	 * injection has run.
	 */
	@Inject protected AuthenticationClient authenticationClient;
	@Inject protected SmsSyncRepository smsSyncRepository;
	@Inject protected SmsRepository smsRepository;
	@Inject protected SmsBatchRepository smsBatchRepository;
	@Inject protected ContactRepository contactRepository;
	@Inject protected SmsSyncClient smsSyncClient;

	public MessagesSyncAdapter(Context context, boolean autoInitialize) {
		super(context, autoInitialize);
		mContentResolver = context.getContentResolver();
	}
	
	public MessagesSyncAdapter(Context context, boolean autoInitialize, boolean allowParallelSyncs) {
		super(context, autoInitialize, allowParallelSyncs);
		mContentResolver = context.getContentResolver();
	}
	
	/**
	 * The checks run in a fixed priority: full sync, then full deltas, then plain deltas, then
	 * delay. The first check that holds wins. When none holds, the give-up is only logged.
	 */
	public void onPerformSync(Account account, Bundle extras, String authority, ContentProviderClient provider, SyncResult syncResult) {
		try {
			
			Logs.info(TAG, "[onPerformSync]");
			
			if (SmsSyncUtils.canSyncFull(getContext())) {
				
				Logs.info(TAG, "[onPerformSync] SyncFull");
				authenticateBeforeSync(SyncType.SYNC_FULL);
			} else if (SmsSyncUtils.canSyncDeltasFull(getContext())) {

				Logs.info(TAG, "[onPerformSync] SyncFullDeltas");
				authenticateBeforeSync(SyncType.SYNC_DELTAS_FULL);
			} else if (SmsSyncUtils.canSyncDeltas(getContext())) {

				Logs.info(TAG, "[onPerformSync] SyncDeltas");
				authenticateBeforeSync(SyncType.SYNC_DELTAS);
			} else if (SmsSyncUtils.shouldDelaySync(getContext())) {

				SmsSyncUtils.delaySyncWithEscalation(getContext());
			} else {

				Logs.warn(TAG, "[onPerformSync] sync gave up");
			}
		} catch(Exception e) {
			
			Logs.error(TAG, "[onPerformSync] Failed - Exception.");
			ExceptionsHandler.handle(e);
			
			SmsSyncUtils.setSyncDeltasDoing(getContext(), false);
			SmsSyncUtils.setSyncFullDoing(getContext(), false);
		}
	}
	
	/**
	 * Wipes the local messages and the outgoing queue, then posts SmsClearEvent once both have
	 * run.
	 */
	private void cleanMessages() {
		smsRepository.empty();
		smsSyncRepository.empty();
		EventBus.getDefault().post(new SmsClearEvent());
	}
	
	/**
	 * Stamps the repository with the stored user and device ids. It then resolves a contact id for
	 * each stored message from its phone number. A null lookup leaves that message's contactId as
	 * it was and does not rewrite the message.
	 */
	private void linkMessages(Context context) {
		Logs.info(TAG, "[linkMessages]");

		String userId = SharedPrefs.getString(context, "user_id");
		smsRepository.setUserId(userId);
		Logs.debug(TAG, "[linkMessages] Linking all messages to UserID: " + userId);

		String deviceId = SharedPrefs.getString(context, "device_id");
		smsRepository.setDeviceId(deviceId);

		List<Sms> smses = smsRepository.getAll();
		for (Sms sms : smses) {
			String contactId = ContactSyncUtils.getContactIdFromNumber(context, contactRepository, smsRepository, sms.phoneNumber);
			if (contactId != null) {
				sms.contactId = contactId;
				smsRepository.update(sms);
			}
		}
	}

	/**
	 * SYNC_FULL uses the full-sync flag, while SYNC_DELTAS and SYNC_DELTAS_FULL share the deltas
	 * flag. The flag is set before the merge check and login, and each branch below that ends the
	 * attempt clears it again.
	 */
	private void authenticateBeforeSync(final SyncType syncType) {
		if (syncType == SyncType.SYNC_FULL) {
			SmsSyncUtils.setSyncFullDoing(getContext(), true);
		} else {
			SmsSyncUtils.setSyncDeltasDoing(getContext(), true);
		}
		
		// While a contact merge is running, the attempt is dropped and rescheduled with delaySync,
		// which has no escalation.
		boolean cantSync = ContactSyncUtils.isMergeDoing(getContext());
		if (cantSync) {
			if (syncType == SyncType.SYNC_FULL) {
				SmsSyncUtils.setSyncFullDoing(getContext(), false);
			} else {
				SmsSyncUtils.setSyncDeltasDoing(getContext(), false);
			}

			Logs.warn(TAG, "[authenticateBeforeSync] Contact Merge service is currently running. Delaying sync.");
			SmsSyncUtils.delaySync(getContext());
		} else {

			// On a successful login the flag stays set, and performFullSync or performDeltasSync
			// takes over clearing it.
			authenticationClient.login(new CommonCallback<>(getContext(), new Callback<AuthenticationSession>() {
				@Override
				public void success(AuthenticationSession t, Response response) {
					Logs.info(TAG, "[authenticateBeforeSync][AuthClient][Callback][success]");

					if (syncType == SyncType.SYNC_FULL) {
						performFullSync();
					} else {
						performDeltasSync(syncType);
					}
				}
				
				@Override
				public void failure(RetrofitError error) {
					Logs.error(TAG, "[authenticateBeforeSync][AuthClient][Callback][failure]");
					
					ClientFailure failure = ClientFailure.retrofit(getContext(), error);
					
					if (syncType == SyncType.SYNC_FULL) {
						SmsSyncUtils.setSyncFullDoing(getContext(), false);
					} else {
						SmsSyncUtils.setSyncDeltasDoing(getContext(), false);
					}
					
					// A retry is scheduled only for retryable failures that are not UNAUTHORIZED.
					// An unauthorized login ends with just the flag cleared.
					if (failure.getType() != ClientFailure.Type.UNAUTHORIZED && failure.isRetryable()) {
						SmsSyncUtils.delaySync(getContext());
					}
				}
			}));
		}
	}
	
	private void performFullSync() {
		try {
			// Messages are linked first, so the Sms objects attached to the queued rows below
			// carry the current contactId values.
			linkMessages(getContext());
			List<SmsSync> rowsToSync = smsSyncRepository.getAll();
			Logs.info(TAG, "[performFullSync] " + rowsToSync.size() + " Sms");

			for (SmsSync row : rowsToSync) {
				// Each row's Sms is looked up by smsId and attached for the request body. Rows
				// whose lookup returns null are sent as they are.
				row.sms = smsRepository.get(row.smsId);
			}

			Callback<SmsSyncPayload> callback = new CommonCallback<>(getContext(), new Callback<SmsSyncPayload>() {
				@Override
				public void success(SmsSyncPayload payload, Response response) {
					Logs.info(TAG, "[performFullSync][Callback][success] client request onSuccess");

					// update last updated var
					SharedPrefs.editString(getContext(), "sms_sync_last_updated", payload.lastUpdated);

					// Only the rows sent leave the queue; rows queued meanwhile stay for the next sync.
					for (SmsSync row : rowsToSync) smsSyncRepository.delete(row);
					// The delay escalation is reset only on success. Failures either leave it
					// alone or escalate it further.
					SmsSyncUtils.resetDelaySyncEscalation(getContext());

					SmsSyncUtils.setSyncFullDoing(getContext(), false);
					// Records that a full sync has completed, separately from clearing the
					// in-progress flag above.
					SharedPrefs.editBoolean(getContext(), "sms_sync_full_done", true);
				}
				
				@Override
				public void failure(RetrofitError retrofitError) {
					// Failures other than network errors, such as HTTP or conversion errors, clear
					// the flag without scheduling another attempt.
					Logs.error(TAG, "[performFullSync][Callback][failure] client request onFail : " + retrofitError.getMessage());
					SmsSyncUtils.setSyncFullDoing(getContext(), false);

					// escalate delay only on network errors
					if (retrofitError.isNetworkError()) {
						SmsSyncUtils.delaySyncWithEscalation(getContext());
					}
				}
			});

			smsSyncClient.syncFull(rowsToSync, callback);
		} catch (Exception e) {
			SmsSyncUtils.setSyncFullDoing(getContext(), false);

			ExceptionsHandler.handle(e);
		}
	}
	
	private void performDeltasSync(final SyncType syncType) {
		try {
			// A full-deltas sync starts from scratch. cleanMessages runs and the stored
			// lastUpdated is cleared before the queue is read below.
			if (syncType == SyncType.SYNC_DELTAS_FULL) {
				cleanMessages();
				SharedPrefs.editString(getContext(), "sms_sync_last_updated", null);
			}

			List<SmsSync> rowsToSync = smsSyncRepository.getAll();
			List<SmsSync> invalidRowsToRemove = new ArrayList<>();
			Logs.info(TAG, "[performDeltasSync][" + syncType.name() + "] " + rowsToSync.size() + " Deltas");
			
			boolean isRowsToDelete = false;
			for (SmsSync row : rowsToSync) {
				row.sms = smsRepository.get(row.smsId);
				
				// A DELETE row may have no local Sms because the message is already gone. Any
				// other action without one is set aside in invalidRowsToRemove.
				if (row.action != SmsSync.Action.DELETE && row.sms == null) {
					Logs.warn(TAG, "[performDeltasSync][" + syncType.name() + "] SmsSync row (smsId: " + 
							row.smsId + ") non-delete with null sms object.");
					invalidRowsToRemove.add(row);
					isRowsToDelete = true;
				}
			}
			
			if (isRowsToDelete) {
				// Invalid rows are left out of the request only. They stay in smsSyncRepository
				// until a successful response deletes them with the rows sent.
				rowsToSync.removeAll(invalidRowsToRemove);
			}
			
			Callback<SmsSyncPayload> callback = new CommonCallback<>(getContext(), new Callback<SmsSyncPayload>() {
				@Override
				public void success(SmsSyncPayload payload, Response response) {
					Logs.info(TAG, "[performDeltasSync][" + syncType.name() + "][Callback][success] client request onSuccess");

					// The rows read for this request are cleared on any success, even when the
					// payload is null; rows queued meanwhile stay for the next sync.
					for (SmsSync row : rowsToSync) smsSyncRepository.delete(row);
					for (SmsSync row : invalidRowsToRemove) smsSyncRepository.delete(row);
					if (payload != null) {
						// Server deltas are applied on another thread, so the lastUpdated below is
						// saved before they are written locally.
						handleServerDeltasInBackground(payload.rows, syncType);
						SharedPrefs.editString(getContext(), "sms_sync_last_updated", payload.lastUpdated);
						
						// Example: a SYNC_DELTAS_FULL reply with 12 rows clears the
						// full-deltas-needed flag, then falls through to reset escalation and
						// clear the doing flag. A reply with 0 rows clears the doing flag,
						// schedules an escalated delay and returns before the reset.
						if (syncType == SyncType.SYNC_DELTAS_FULL) {
							if (payload.rows.size() > 0) {
								SmsSyncUtils.setSyncFullDeltasAsNeeded(getContext(), false);
							} else {
								SmsSyncUtils.setSyncDeltasDoing(getContext(), false);
								SmsSyncUtils.delaySyncWithEscalation(getContext());	
								return;
							}
						}
					}
					
					SmsSyncUtils.resetDelaySyncEscalation(getContext());
					SmsSyncUtils.setSyncDeltasDoing(getContext(), false);
				}
				
				@Override
				public void failure(RetrofitError retrofitError) {
					// A failure schedules no delay, and the queue is kept because no row is
					// deleted on this path.
					Logs.error(TAG, "[performDeltasSync][" + syncType.name() + "][Callback][failure] client request onFail : " + retrofitError.getMessage());
					SmsSyncUtils.setSyncDeltasDoing(getContext(), false);
				}
			});

			smsSyncClient.syncDeltas(rowsToSync, callback);
		} catch (Exception e) {
			SmsSyncUtils.setSyncDeltasDoing(getContext(), false);
			ExceptionsHandler.handle(e);
		}
	}
	
	/**
	 * A new thread is started for each response, and nothing waits on it. Errors raised inside go
	 * to ExceptionsHandler via handleServerDeltas.
	 */
	private void handleServerDeltasInBackground(final List<SmsSync> serverDeltas, final SyncType syncType) {
		new Thread() {
			public void run() {
				handleServerDeltas(serverDeltas, syncType);
			}
	    }.start();
	}
	
	/**
	 * A null list is ignored. The single try around the loop means an exception on one delta stops
	 * the rest of the batch.
	 */
	private void handleServerDeltas(final List<SmsSync> serverDeltas, final SyncType syncType) {
		if (serverDeltas != null) {
			try {
				Logs.info(TAG, "[handleServerDeltas][" + syncType.name() + "] " + serverDeltas.size() + " server Deltas");
				
				List<String> readNativeIds = new ArrayList<>();
				for (SmsSync delta : serverDeltas) {
					
					// A non-delete delta without an Sms is reported and skipped, and the remaining
					// deltas still run.
					if (delta.action != SmsSync.Action.DELETE && delta.sms == null) {
						Logs.warn(TAG, "[handleServerDeltas][" + syncType.name() + "] SmsSync row (smsId: " + 
								delta.smsId + ") non-delete with null sms object.");
						
						ExceptionsHandler.handle(new NullPointerException("Messages handleServerDeltas: sms is null for a non-delete row"));
						continue;
					}

					// For non-delete deltas, a missing contact id is resolved from the phone
					// number before the message is stored.
					if (delta.action != SmsSync.Action.DELETE && delta.sms.contactId == null) {
						delta.sms.contactId = ContactSyncUtils.getContactIdFromNumber(getContext(), contactRepository, smsRepository, delta.sms.phoneNumber);
					}
					
					switch (delta.action) {
						case CREATE: {
							Logs.info(TAG, "[handleServerDeltas][" + syncType.name() + "][CREATE]");
							
							Sms found = smsRepository.get(delta.sms.id);
							
							// If the id is already stored, the local nativeId is kept and the row
							// is updated instead of inserted. continue moves to the next delta and
							// skips the events below.
							if (found != null) {
								Logs.debug(TAG, "[handleServerDeltas][" + syncType.name() + "][CREATE] Found in smsRepository.. server messing up");

								delta.sms.nativeId = found.nativeId;
								smsRepository.update(delta.sms);
								continue;
							}
							
							smsRepository.insert(delta.sms);
							
							// Events and the new-message notification fire only for plain delta
							// syncs, so a SYNC_DELTAS_FULL rebuild inserts without them.
							if (syncType == SyncType.SYNC_DELTAS) {
								if (delta.sms.type == Sms.Type.INCOMING) {
									EventBus.getDefault().post(new SmsReceivedEvent(delta.sms));
									
									Notifications.showNewMessageReceived(getContext(), smsRepository.getRecentUnreadsInternal(), contactRepository);
								} else {
									EventBus.getDefault().post(new SmsSentEvent(delta.sms));
								}
							}
							
							break;
						}
						case UPDATE: {
							Logs.debug(TAG, "[handleServerDeltas][" + syncType.name() + "][UPDATE] Sms: " + delta.sms);

							Sms existingSms = smsRepository.get(delta.sms.id);

							if (existingSms != null) {
								Logs.debug(TAG, "[" + syncType.name() + "][UPDATE] Found SMS: " + existingSms);

								// If this device is primary and the server has marked the sms as read,
								// collect its native id.
								if (!existingSms.isRead && delta.sms.isRead && Devices.isPrimary(getContext()) && !StringUtils.isNullOrEmpty(delta.sms.nativeId)) {
									readNativeIds.add(delta.sms.nativeId);
								}
							}

							// The update is written whether or not a local row exists. The re-read
							// below only feeds the log line.
							smsRepository.update(delta.sms);

							Sms found = smsRepository.get(delta.sms.id);

							Logs.debug(TAG, "[handleServerDeltas][" + syncType.name() + "][UPDATE] Updated SMS: " + found);

							break;
						}
						case DELETE: {
							Logs.debug(TAG, "[handleServerDeltas][" + syncType.name() + "][DELETE] delta: " + delta.toString());
							
							// Looked up by delta.smsId, since delete deltas may carry no Sms
							// object.
							Sms smsToDelete = smsRepository.get(delta.smsId);
							
							if (smsToDelete != null) {
								String contactIdOrPhoneNumber = smsToDelete.contactId;

								Logs.debug(TAG, "[handleServerDeltas][" + syncType.name() + "][DELETE] sms: " + smsToDelete);

								// The deleted event carries the contact id, or the phone number
								// when the message had no contact id.
								if (contactIdOrPhoneNumber == null) {
									contactIdOrPhoneNumber = smsToDelete.phoneNumber;
								}
								
								smsRepository.deleteById(delta.smsId);
								
								EventBus.getDefault().post(new SmsDeletedEvent(delta.smsId, contactIdOrPhoneNumber));
							}

							// The delta is passed to smsSyncRepository.delete even when no local
							// message matched.
							smsSyncRepository.delete(delta);
							break;
						}
					}
				}

			} catch (Exception e) {

				ExceptionsHandler.handle(e);
			}
		}
	}
}
