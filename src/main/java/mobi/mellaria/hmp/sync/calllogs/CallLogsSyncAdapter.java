package mobi.mellaria.hmp.sync.calllogs;

import android.accounts.Account;
import android.content.ContentProviderClient;
import android.content.ContentResolver;
import android.content.Context;
import android.content.SyncResult;
import android.os.Bundle;

import de.greenrobot.event.EventBus;

import java.util.List;

import javax.inject.Inject;

import mobi.mellaria.hmp.injects.base.BaseSyncAdapter;
import mobi.mellaria.hmp.model.SyncType;
import mobi.mellaria.hmp.model.calllog.CallLog;
import mobi.mellaria.hmp.model.calllog.CallLogSync;
import mobi.mellaria.hmp.model.calllog.repositories.CallLogRepository;
import mobi.mellaria.hmp.model.calllog.repositories.CallLogSyncRepository;
import mobi.mellaria.hmp.model.contact.repositories.ContactRepository;
import mobi.mellaria.hmp.model.sms.repositories.SmsRepository;
import mobi.mellaria.hmp.sync.calllogs.events.CallLogsClearEvent;
import mobi.mellaria.hmp.sync.utils.CallLogSyncUtils;
import mobi.mellaria.hmp.sync.utils.ContactSyncUtils;
import mobi.mellaria.hmp.utils.Devices;
import mobi.mellaria.hmp.utils.ExceptionsHandler;
import mobi.mellaria.hmp.utils.Logs;
import mobi.mellaria.hmp.utils.SharedPrefs;
import mobi.mellaria.hmp.ws.ClientFailure;
import mobi.mellaria.hmp.ws.CommonCallback;
import mobi.mellaria.hmp.ws.authentication.AuthenticationClient;
import mobi.mellaria.hmp.ws.authentication.payloads.AuthenticationSession;
import mobi.mellaria.hmp.ws.calllogs.CallLogSyncClient;
import mobi.mellaria.hmp.ws.calllogs.payloads.CallLogSyncPayload;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Runs one call-log sync per framework request: it picks a single mode, logs in, uploads the local
 * queue, and for delta modes merges the rows the server sends back.
 */
public class CallLogsSyncAdapter extends BaseSyncAdapter {

	private static final String TAG = "[SYNC][CALLLOGS][ADAPTER]";
	protected ContentResolver mContentResolver;
	@Inject protected AuthenticationClient authenticationClient;
    @Inject protected SmsRepository smsRepository;
    @Inject protected CallLogSyncRepository callLogSyncRepository;
    @Inject protected CallLogRepository callLogRepository;
    @Inject protected ContactRepository contactRepository;
    @Inject protected CallLogSyncClient callLogSyncClient;

	public CallLogsSyncAdapter(Context context, boolean autoInitialize) {
		super(context, autoInitialize);
        mContentResolver = context.getContentResolver();
	}
	
	public CallLogsSyncAdapter(Context context, boolean autoInitialize, boolean allowParallelSyncs) {
        super(context, autoInitialize, allowParallelSyncs);
        mContentResolver = context.getContentResolver();
    }
	
	@Override
	public void onPerformSync(Account account, Bundle extras, String authority,
			ContentProviderClient provider, SyncResult syncResult) {
        
		// Every exception is caught here so none reaches the sync framework. The branch order sets
		// priority: full sync first, then deltas-full, then deltas, then a delay; if none applies
		// the run ends.
		try {
			Logs.info(TAG, "[onPerformSync]");
			// SyncFull?
			if (CallLogSyncUtils.canSyncFull(getContext())) {
				Logs.info(TAG, "[onPerformSync] SyncFull");
				authenticateBeforeSync(SyncType.SYNC_FULL);
			} 
			// Deltas sync Full?
			else if (CallLogSyncUtils.canSyncDeltasFull(getContext())) {
				Logs.info(TAG, "[onPerformSync] SyncFullDeltas");
				authenticateBeforeSync(SyncType.SYNC_DELTAS_FULL);
			}
			// Deltas sync partial?
			else if (CallLogSyncUtils.canSyncDeltas(getContext())) {
				Logs.info(TAG, "[onPerformSync] SyncDeltas");
				authenticateBeforeSync(SyncType.SYNC_DELTAS);
			}
			// Delay sync?
			else if (CallLogSyncUtils.shouldDelaySync(getContext())) {
				CallLogSyncUtils.delaySyncWithEscalation(getContext());
			}
			// All other cases, the sync job gives up!
			else {
				Logs.warn(TAG, "[onPerformSync] sync gave up");
			}
		} catch (Exception e) {
			Logs.error(TAG, "[onPerformSync] Failed - Exception.");
			ExceptionsHandler.handle(e);
		}
	}

	// Remove all call logs
	private void cleanCallLogs() {

		callLogRepository.empty();
		callLogSyncRepository.empty();
		// The event is posted only after both the call logs and the sync queue have been emptied.
		EventBus.getDefault().post(new CallLogsClearEvent());

	}

    // Let's link Call Logs to a contact ID when possible
    private void linkCallLogs(Context context) {

        Logs.debug(TAG, "[linkCallLogs]");
        // The user and device ids are set on the repository before any read or update below.
        String userId = SharedPrefs.getString(context, "user_id");
        callLogRepository.setUserId(userId);

        Logs.debug(TAG, "[linkCallLogs] Linking all call logs to UserID: " + userId);

        String deviceId = SharedPrefs.getString(context, "device_id");
        callLogRepository.setDeviceId(deviceId);

        List<CallLog> callLogs = callLogRepository.getAll();

        for (CallLog callLog : callLogs) {

            // Get contact ID from phone number
            String contactId = ContactSyncUtils.getContactIdFromNumber(context, contactRepository, smsRepository, callLog.phoneNumber);

            // Contact linked ?
            if (contactId != null) {
                // Only logs with a resolved contact are written back; unmatched logs keep their
                // current contactId.
                callLog.contactId = contactId;
                callLogRepository.update(callLog);
            }
        }
    }

	// Authenticate before call logs sync
	private void authenticateBeforeSync(final SyncType syncType) {
		// A full sync uses the full flag, and both delta modes share the deltas flag. Every exit
		// path clears the flag it set: a running merge, a login failure, each sync callback, or an
		// exception.
		if (syncType == SyncType.SYNC_FULL) {
			CallLogSyncUtils.setSyncFullDoing(getContext(), true);
		} else {
			CallLogSyncUtils.setSyncDeltasDoing(getContext(), true);
		}

		boolean cantSync = ContactSyncUtils.isMergeDoing(getContext());
		
		if (cantSync) {
			if (syncType == SyncType.SYNC_FULL) {
				CallLogSyncUtils.setSyncFullDoing(getContext(), false);
			} else {
				CallLogSyncUtils.setSyncDeltasDoing(getContext(), false);
			}
			Logs.warn(TAG, "[authenticateBeforeSync] Contact Merge service is currently running. Delaying sync.");
			// This reschedule does not escalate, unlike the delays used after network errors.
			CallLogSyncUtils.delaySync(getContext());
		} else {			
			// Login is asynchronous, so this method returns at once and the doing flag stays set
			// until a callback clears it.
			authenticationClient.login(new CommonCallback<AuthenticationSession>(getContext(), new Callback<AuthenticationSession>() {

				@Override
				public void success(AuthenticationSession authenticationSession, Response response) {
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
					
					if (syncType == SyncType.SYNC_FULL) {
						CallLogSyncUtils.setSyncFullDoing(getContext(), false);
					} else {
						CallLogSyncUtils.setSyncDeltasDoing(getContext(), false);
					}

					// Some times we should retry later
					ClientFailure failure = ClientFailure.retrofit(getContext(), error);
					// An UNAUTHORIZED failure is never rescheduled, even if it is retryable.
					if (failure.getType() != ClientFailure.Type.UNAUTHORIZED && failure.isRetryable()) {
						CallLogSyncUtils.delaySync(getContext());
					}
				}
			}));
		}
		
	}

	// Perform full call logs sync to server
	private void performFullSync() {

        try {
        // Linking runs before the queue is read, so the call logs attached below already carry
        // contact ids.
        linkCallLogs(getContext());

		List<CallLogSync> rowsToSync = callLogSyncRepository.getAll();
		Logs.debug(TAG, "[performFullSync] " + rowsToSync.size() + " Calllogs");

		// Inject CallLog to calllog_sync object
		for(CallLogSync row : rowsToSync) {
			// Each queued row gets its call log attached by callLogId before upload.
			row.callLog = callLogRepository.get(row.callLogId);
		}
		
		Callback<CallLogSyncPayload> callback = new CommonCallback<CallLogSyncPayload>(getContext(), new Callback<CallLogSyncPayload>() {
			
			@Override
			public void success(CallLogSyncPayload payload, Response response) {
				
				Logs.info(TAG, "[performFullSync][Callback][success] client request onSuccess");

				// Remember when the server was updated
				SharedPrefs.editString(getContext(), "call_logs_sync_last_updated", payload.lastUpdated);

				// The rows sent leave the queue only after the server accepts the upload; rows
				// queued meanwhile stay for the next sync.
				for (CallLogSync row : rowsToSync) callLogSyncRepository.delete(row);
				
				// reset delay escalation
				CallLogSyncUtils.resetDelaySyncEscalation(getContext());
				
				CallLogSyncUtils.setSyncFullDoing(getContext(), false);
				
				// only if we get to here is when we mark it as done
				SharedPrefs.editBoolean(getContext(), "call_logs_sync_full_done", true);
			}
			
			@Override
			public void failure(RetrofitError error) {
				Logs.error(TAG, "[performFullSync][Callback][failure] client request onFail : " + error.getMessage());
				
				CallLogSyncUtils.setSyncFullDoing(getContext(), false);

				// Only network errors reschedule; other failures wait for the next scheduled run.
				if (error.isNetworkError()) {
					CallLogSyncUtils.delaySyncWithEscalation(getContext());
				}
			}
		});

		callLogSyncClient.syncFull(rowsToSync, callback);

        } catch (Exception e) {
            // This covers failures before the request is sent, when no callback will clear the
            // flag.
            CallLogSyncUtils.setSyncFullDoing(getContext(), false);
            ExceptionsHandler.handle(e);
        }
	}
	
	// Perform deltas call logs sync to server
	private void performDeltasSync(final SyncType syncType) {

        try {
            if (syncType == SyncType.SYNC_DELTAS_FULL) {
                // cleanCallLogs also empties the sync queue, so a deltas-full run uploads no rows
                // and only pulls from the server.
                cleanCallLogs();
                // reset the cursor
                SharedPrefs.editString(getContext(), "call_logs_sync_last_updated", null);
            }

            List<CallLogSync> rowsToSync = callLogSyncRepository.getAll();
            Logs.info(TAG, "[performDeltasSync][" + syncType.name() + "] " + rowsToSync.size() + " Deltas");

            // Inject CallLog to calllog_sync object
            for (CallLogSync row : rowsToSync) {
                row.callLog = callLogRepository.get(row.callLogId);
            }

            Callback<CallLogSyncPayload> callback = new CommonCallback<CallLogSyncPayload>(getContext(), new Callback<CallLogSyncPayload>() {

                @Override
                public void success(CallLogSyncPayload payload, Response response) {

                    Logs.info(TAG, "[performDeltasSync][" + syncType.name() + "][Callback][success] client request onSuccess");

                    // Clean up the rows sent from the sync queue
                    for (CallLogSync row : rowsToSync) callLogSyncRepository.delete(row);

                    if (payload != null) {
                        // Save last updated time
                        SharedPrefs.editString(getContext(), "call_logs_sync_last_updated", payload.lastUpdated);

                        // The server rows are merged on another thread. The flags and cursor below
                        // are updated before that merge finishes.
                        handleServerDeltasInBackground(payload.rows, syncType);

                        if (syncType == SyncType.SYNC_DELTAS_FULL) {
                            // For deltas-full, a non-empty response clears the "needed" flag. An
                            // empty response schedules an escalating retry.
                            if (payload.rows.size() > 0) {
                                CallLogSyncUtils.setSyncFullDeltasAsNeeded(getContext(), false);
                            } else {
                                CallLogSyncUtils.setSyncDeltasDoing(getContext(), false);
                                CallLogSyncUtils.delaySyncWithEscalation(getContext());
                                return;
                            }
                        }
                    }
                    CallLogSyncUtils.resetDelaySyncEscalation(getContext());
                    CallLogSyncUtils.setSyncDeltasDoing(getContext(), false);
                }

                @Override
                public void failure(RetrofitError error) {
                    Logs.error(TAG, "[performDeltasSync][" + syncType.name() + "][Callback][failure] client request onFail : " + error.getMessage());

                    CallLogSyncUtils.setSyncDeltasDoing(getContext(), false);

                    if (error.isNetworkError()) {
                        CallLogSyncUtils.delaySyncWithEscalation(getContext());
                    }
                }
            });

            callLogSyncClient.syncDeltas(rowsToSync, callback);

        } catch (Exception e) {
            CallLogSyncUtils.setSyncDeltasDoing(getContext(), false);
            ExceptionsHandler.handle(e);
        }
	}

    /**
     * Each call starts a new thread. handleServerDeltas handles its own exceptions.
     */
    private void handleServerDeltasInBackground(final List<CallLogSync> serverDeltas, final SyncType syncType) {
        new Thread() {
            @Override
            public void run() {
                handleServerDeltas(serverDeltas, syncType);
            }
        }.start();
    }

	// Read and merge call logs from the server
	private void handleServerDeltas(List<CallLogSync> serverDeltas, final SyncType syncType) {
        // An exception stops the rest of the batch. Rows applied before it stay applied.
        try {
            Logs.info(TAG, "[handleServerDeltas][" + syncType.name() + "] " + serverDeltas.size() + " server Deltas");

            for (CallLogSync delta : serverDeltas) {

                // Actions other than CREATE and DELETE are ignored.
                switch (delta.action) {
                    case CREATE:

                        // A call log created from a server delta takes its dateTime as its
                        // nativeId.
                        delta.callLog.nativeId = delta.callLog.dateTime;
                        callLogRepository.insert(delta.callLog);

                        if (Devices.isPrimary(getContext()) && syncType == SyncType.SYNC_DELTAS) {
                        }
                        break;
                    case DELETE:

                        // A DELETE removes the local call log and also the delta row from the sync
                        // queue.
                        callLogRepository.deleteById(delta.callLogId);
                        callLogSyncRepository.delete(delta);

                        if (Devices.isPrimary(getContext()) && syncType == SyncType.SYNC_DELTAS) {
                        }
                        break;
                    default:
                        break;
                }
            }
        } catch (Exception e) {
            ExceptionsHandler.handle(e);
        }
	}
	
}
