package mobi.mellaria.hmp.sync.contacts;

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

import mobi.mellaria.hmp.Prefs;
import mobi.mellaria.hmp.injects.base.BaseSyncAdapter;
import mobi.mellaria.hmp.model.SyncType;
import mobi.mellaria.hmp.model.contact.Contact;
import mobi.mellaria.hmp.model.contact.ContactPhone;
import mobi.mellaria.hmp.model.contact.ContactSync;
import mobi.mellaria.hmp.model.contact.repositories.ContactRepository;
import mobi.mellaria.hmp.model.contact.repositories.ContactSyncRepository;
import mobi.mellaria.hmp.sync.contacts.events.ContactsClearEvent;
import mobi.mellaria.hmp.sync.contacts.events.ContactsReloadEvent;
import mobi.mellaria.hmp.sync.contacts.events.Top5RecalculateEvent;
import mobi.mellaria.hmp.sync.messages.events.SmsClearEvent;
import mobi.mellaria.hmp.sync.utils.ContactSyncUtils;
import mobi.mellaria.hmp.utils.ExceptionsHandler;
import mobi.mellaria.hmp.utils.Logs;
import mobi.mellaria.hmp.utils.Notifications;
import mobi.mellaria.hmp.utils.SharedPrefs;
import mobi.mellaria.hmp.utils.StringUtils;
import mobi.mellaria.hmp.utils.guava.Lists;
import mobi.mellaria.hmp.ws.ClientFailure;
import mobi.mellaria.hmp.ws.CommonCallback;
import mobi.mellaria.hmp.ws.authentication.AuthenticationClient;
import mobi.mellaria.hmp.ws.authentication.payloads.AuthenticationSession;
import mobi.mellaria.hmp.ws.contact.ContactSyncClient;
import mobi.mellaria.hmp.ws.contact.payloads.ContactSyncPayload;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * SyncAdapter responsible for sending and downloading the ContactSync rows from the server.
 */
public class ContactsSyncAdapter extends BaseSyncAdapter {

    /** Logging identifier */
    private static final String TAG = "[SYNC]" + "[CONTACTS]" + "[ADAPTER]";
    /** The number of rows sent and requested per page upon any full sync */
    private static final int NB_ROWS_PER_PAGE = 100;
    /** Database repository for managing ContactSync database rows storage */
    @Inject protected ContactSyncRepository contactSyncRepository;
    /** Database repository for managing Contact database rows storage */
    @Inject protected ContactRepository contactRepository;
    /** Client for communicating contacts sync specific requests to the server */
    @Inject protected ContactSyncClient contactSyncClient;
    /** Client for managing authentication with the backend */
    @Inject protected AuthenticationClient authenticationClient;
    /** A list of pages, each page being a list of ContactSync */
    protected List<List<ContactSync>> pages;
    /** The page the server last answered back (so that we can send them the next one for a full sync) */
    protected int currentPageNumber = 0;
    /** Whether or not the current sync has been cancelled by the sync framework */
    private boolean isSyncCancelled = false;
    /** The ContentResolver */
    protected ContentResolver mContentResolver;

    /**
     * Constructor.
     *
     * @param context          Application context
     * @param autoInitialize    Forwarded
     */
    public ContactsSyncAdapter(Context context, boolean autoInitialize) {
        super(context, autoInitialize);
        // By the time this line runs, Java has already run the field initializers right after
        // super() returned, so both callbacks saw a valid getContext(). The same holds in the
        // other constructor.
        mContentResolver = context.getContentResolver();
    }

    /**
     * Constructor.
     *
     * @param context           Application context
     * @param autoInitialize    Forwarded
     * @param allowParallelSyncs Forwarded
     */
    public ContactsSyncAdapter(Context context, boolean autoInitialize, boolean allowParallelSyncs) {
        super(context, autoInitialize, allowParallelSyncs);
        mContentResolver = context.getContentResolver();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onPerformSync(Account account, Bundle extras, String authority,
                              ContentProviderClient provider, SyncResult syncResult) {

        // The adapter instance is reused across syncs, so a cancel flag left over from an earlier
        // run would otherwise stop this one.
        isSyncCancelled = false;

        try {
            Logs.info(TAG, "[onPerformSync]");
            // The checks run in priority order: full, then deltas-full, then deltas. A delay is
            // scheduled only when none of them applies.
            if (ContactSyncUtils.canSyncFull(getContext())) {
                Logs.info(TAG, "[onPerformSync] SyncFull");
                authenticateBeforeSync(SyncType.SYNC_FULL);
            } else if (ContactSyncUtils.canSyncDeltasFull(getContext())) {
                Logs.info(TAG, "[onPerformSync] SyncFullDeltas");
                authenticateBeforeSync(SyncType.SYNC_DELTAS_FULL);
            } else if (ContactSyncUtils.canSyncDeltas(getContext())) {
                Logs.info(TAG, "[onPerformSync] SyncDeltas");
                authenticateBeforeSync(SyncType.SYNC_DELTAS);
            } else if (ContactSyncUtils.shouldDelaySync(getContext())) {
                ContactSyncUtils.delaySyncWithEscalation(getContext());
            } else {
                Logs.warn(TAG, "[onPerformSync] sync gave up");
            }
        } catch (Exception e) {
            Logs.error(TAG, "[onPerformSync] Failed - Exception.");
            ExceptionsHandler.handle(e);
            // Both doing flags are cleared because this handler can't tell which one
            // authenticateBeforeSync had set before the exception.
            ContactSyncUtils.setSyncFullDoing(getContext(), false);
            ContactSyncUtils.setSyncDeltasDoing(getContext(), false);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onSyncCanceled() {
        // This only sets a flag and does not abort a request already sent. Only performFullSync
        // and the full-sync page callback check it.
        isSyncCancelled = true;
    }

    /**
     * Callback called after each page sync for full sync.
     */
    private Callback<ContactSyncPayload> syncFullPageCallback = new CommonCallback<>(getContext(), new Callback<ContactSyncPayload>() {
        @Override
        public void success(ContactSyncPayload payload, Response response) {
            Logs.info(TAG, "[syncFullPage][Callback][success] client request onSuccess");
            if (payload == null) {
                Logs.error(TAG, "[syncFullPage][Callback][success] FAILURE: payload is null");
            } else {
                // update last updated
                SharedPrefs.editString(getContext(), "contacts_sync_last_updated", payload.lastUpdated);
                // reset delay sync escalation
                ContactSyncUtils.resetDelaySyncEscalation(getContext());

                // if the sync was cancelled when we were waiting on the server response, then we stop here.
                if (isSyncCancelled) {
                    // The last-updated stamp and the escalation reset are already saved at this
                    // point, but the remaining pages are not sent, and the full sync is no longer
                    // running.
                    Logs.info(TAG, "[syncFullPage][Callback][success] Sync was cancelled");
                    ContactSyncUtils.setSyncFullDoing(getContext(), false);
                } else {
                    // increment page number sent
                    currentPageNumber++;
                    // The page counter is raised only once the server has answered, so it becomes
                    // the index of the next page to send. With 3 pages, after page 0 is answered
                    // it becomes 1. The stored progress value follows the same count.
                    Prefs.editInt(getContext(), "contacts_sync_full_nb_current", currentPageNumber);

                    // handle server deltas
                    handleServerDeltasInBackground(payload.rows, SyncType.SYNC_FULL);

                    // syncFull calls
                    List<ContactSync> currentPage = pages.get(currentPageNumber);
                    // pages is non-null here because this callback is only reached through the
                    // paginated branch, which needs more than NB_ROWS_PER_PAGE rows and so at
                    // least 2 pages.
                    Logs.debug(TAG, "[syncFullPage][Callback][success] " + currentPage.size() + " rows in this page ("+currentPageNumber+")");
                    // Example: 250 rows give pages of 100, 100 and 50. Page 0 goes through
                    // syncFull, page 1 through syncFullPage with this callback, and page 2 with
                    // the final flag and syncFullFinalCallback.
                    boolean isLastPage = (currentPageNumber == pages.size() - 1);
                    if (isLastPage) {
                        contactSyncClient.syncFullPage(currentPageNumber, currentPage, true, syncFullFinalCallback);
                    } else {
                        contactSyncClient.syncFullPage(currentPageNumber, currentPage, false, syncFullPageCallback);
                    }
                }
            }
        }

        @Override
        public void failure(RetrofitError retrofitError) {
            Logs.error(TAG, "[syncFullPage][Callback][failure] client request onFail : " + retrofitError.getMessage());
            // A failed page ends the chain. The next full sync rebuilds the pages and restarts
            // from page 0, because performFullSync resets the counter. Only network errors
            // escalate the delay.
            ContactSyncUtils.setSyncFullDoing(getContext(), false);
            if (retrofitError.isNetworkError()) {
                ContactSyncUtils.delaySyncWithEscalation(getContext());
            }
        }
    });

    /**
     * Callback called after sync of last page for full sync.
     */
    private Callback<ContactSyncPayload> syncFullFinalCallback = new CommonCallback<>(getContext(), new Callback<ContactSyncPayload>() {
        @Override
        public void success(ContactSyncPayload payload, Response response) {
            Logs.info(TAG, "[syncFullFinal][Callback][success] client request onSuccess");
            // The rows sent leave the sync buffer only after the last page succeeds, so a full
            // sync that fails midway keeps every row for the next attempt, and rows written
            // meanwhile stay for the next sync. The server deltas are applied on another thread
            // and may still be running when the rows are deleted.
            if (payload == null) {
                Logs.error(TAG, "[syncFullFinal][Callback][success] FAILURE: payload is null");
            } else {
                // update last updated
                SharedPrefs.editString(getContext(), "contacts_sync_last_updated", payload.lastUpdated);
                // handle server deltas
                handleServerDeltasInBackground(payload.rows, SyncType.SYNC_FULL);
                // delete the rows sent (every page) from the local sync buffer
                for (List<ContactSync> page : pages) for (ContactSync row : page) contactSyncRepository.delete(row);
                // reset delay sync escalation
                ContactSyncUtils.resetDelaySyncEscalation(getContext());
                // set last full sync as done
                ContactSyncUtils.setSyncFullDoing(getContext(), false);
                // The done flag is written only after the rows sent have been deleted and the
                // doing flag cleared.
                SharedPrefs.editBoolean(getContext(), "contacts_sync_full_done", true);
            }
        }

        @Override
        public void failure(RetrofitError retrofitError) {
            Logs.error(TAG, "[syncFullFinal][Callback][failure] client request onFail : " + retrofitError.getMessage());
            ContactSyncUtils.setSyncFullDoing(getContext(), false);
            if (retrofitError.isNetworkError()) {
                ContactSyncUtils.delaySyncWithEscalation(getContext());
            }
        }
    });

    /**
     * Truncate the contacts database, clear the sync-buffer database and notify that contacts were cleared.
     */
    private void cleanContacts() {
        contactRepository.empty();
        contactSyncRepository.empty();
        EventBus.getDefault().post(new ContactsClearEvent());
    }

    /**
     * Update all local contacts in the database to be linked with the user id
     * @param context   Context used to read the stored user id
     */
    private void linkContacts(Context context) {
        String userId = SharedPrefs.getString(context, "user_id");
        Logs.debug(TAG, "[linkContacts] Linking all contacts to UserID: " + userId);
        contactRepository.setUserId(userId);
    }

    /**
     * Authenticates the user before doing any sync.
     * This function will do the full or deltas sync if authentication succeeds.
     *
     * @param syncType   If the sync type to be performed after authentication should be a full or a deltas sync.
     */
    private void authenticateBeforeSync(final SyncType syncType) {
        if (syncType == SyncType.SYNC_FULL) {
            // SYNC_DELTAS_FULL and SYNC_DELTAS both use the deltas doing flag. Only SYNC_FULL uses
            // the full one.
            ContactSyncUtils.setSyncFullDoing(getContext(), true);
        } else {
            ContactSyncUtils.setSyncDeltasDoing(getContext(), true);
        }

        // before we authenticate with the server, check if a service that can potentially modify contacts (or anything that can interfere with contactsync) is running.
        boolean canSync = ContactSyncUtils.canModifyContacts(getContext(),false, false, false, false, false);

        if (!canSync) {
            if (syncType == SyncType.SYNC_FULL) {
                ContactSyncUtils.setSyncFullDoing(getContext(), false);
            } else {
                ContactSyncUtils.setSyncDeltasDoing(getContext(), false);
            }
            Logs.warn(TAG, "[authenticateBeforeSync] A service that can potentially modify contacts is currently running. Delaying sync.");
            // This path uses a plain delay, not the escalating one used for network failures.
            ContactSyncUtils.delaySync(getContext());
        } else {

            authenticationClient.login(new CommonCallback<>(getContext(), new Callback<AuthenticationSession>() {
                @Override
                public void success(AuthenticationSession session, Response httpResponse) {
                    Logs.info(TAG, "[authenticateBeforeSync][AuthClient][Callback][success]");
                    if (syncType == SyncType.SYNC_FULL) {
                        // This runs after onPerformSync may already have returned. A cancel that
                        // arrives meanwhile is caught by the check in performFullSync.
                        performFullSync();
                    } else {
                        performDeltasSync(syncType);
                    }
                }

                @Override
                public void failure(RetrofitError retrofitError) {
                    Logs.error(TAG, "[authenticateBeforeSync][AuthClient][Callback][failure]");

                    ClientFailure failure = ClientFailure.retrofit(getContext(), retrofitError);
                    if (syncType == SyncType.SYNC_FULL) {
                        ContactSyncUtils.setSyncFullDoing(getContext(), false);
                    } else {
                        ContactSyncUtils.setSyncDeltasDoing(getContext(), false);
                    }
                    // An UNAUTHORIZED failure, or one that is not retryable, schedules nothing.
                    // Only the doing flag is cleared.
                    if (failure.getType() != ClientFailure.Type.UNAUTHORIZED && failure.isRetryable()) {
                        ContactSyncUtils.delaySync(getContext());
                    }
                }
            }));
        }
    }

    /**
     * Performs a full sync.
     */
    private void performFullSync() {
       // The cancel check comes after login, since the framework may cancel while the login
       // request is pending.
       if (isSyncCancelled) {
           Logs.debug(TAG, "[performFullSync] Sync was cancelled.");
           ContactSyncUtils.setSyncFullDoing(getContext(), false);
       } else {
            try {
                // reset full sync variables
                currentPageNumber = 0;
                // Clearing pages keeps a list from an earlier run from being read by the page
                // callback.
                pages = null;

                // set all local contacts as linked with the user id
                linkContacts(getContext());

                // get all local contact_sync rows with their associated contact object
                List<ContactSync> rowsToSync = contactSyncRepository.getAll();
                Logs.debug(TAG, "[performFullSync] " + rowsToSync.size() + " contacts)");
                // Each row carries its contact object in the payload. Unlike the deltas path, rows
                // whose contact is missing are not removed here.
                for (ContactSync row : rowsToSync) {
                    row.contact = contactRepository.get(row.contactId);
                }

                // if there are more rows than fit in one page
                if (rowsToSync.size() > NB_ROWS_PER_PAGE) {

                    // paginate
                    pages = Lists.partition(rowsToSync, NB_ROWS_PER_PAGE);

                    // store sync values for progress bar
                    Prefs.editInt(getContext(), "contacts_sync_full_nb_total", pages.size());
                    Prefs.editInt(getContext(), "contacts_sync_full_nb_current", 0);

                    // start sync full, send page 0
                    currentPageNumber = 0;
                    List<ContactSync> currentPage = pages.get(currentPageNumber);
                    Logs.debug(TAG, "[performFullSync] " + currentPage.size() + " rows in this page");
                    // Page 0 goes out through syncFull with the final flag false. The following
                    // pages are sent from syncFullPageCallback.
                    contactSyncClient.syncFull(currentPage, false, syncFullPageCallback);
                } else {
                    // store sync values for progress bar
                    Prefs.editInt(getContext(), "contacts_sync_full_nb_total", 1);
                    // Exactly NB_ROWS_PER_PAGE rows, or none at all, also take this branch. An
                    // empty list is still sent as the final page, so the full sync completes.
                    Prefs.editInt(getContext(), "contacts_sync_full_nb_current", 0);

                    // less than a page of data, send all the data in one page
                    pages = Lists.partition(rowsToSync, NB_ROWS_PER_PAGE);
                    contactSyncClient.syncFull(rowsToSync, true, syncFullFinalCallback);
                }
            } catch (Exception e) {
                ExceptionsHandler.handle(e);
                ContactSyncUtils.setSyncFullDoing(getContext(), false);
            }
       }
    }

    /**
     * Performs a deltas or a deltas-full sync.
     *
     * @param syncType   The sync type to perform (either SYNC_DELTAS_FULL or SYNC_DELTAS)
     */
    private void performDeltasSync(SyncType syncType) {
        try {
            if (syncType == SyncType.SYNC_DELTAS_FULL) {
                // Deltas-full wipes local contacts and the sync buffer, and clears the
                // last-updated stamp, before the buffer is read below.
                cleanContacts();
                SharedPrefs.editString(getContext(), "contacts_sync_last_updated", null);
            }

            // Rows to sync
            List<ContactSync> rowsToSync = contactSyncRepository.getAll();
            // A non-delete row whose contact no longer exists cannot be sent. It is left out of
            // the upload, and the success callback then deletes it with the rows sent.
            List<ContactSync> invalidRowsToRemove = new ArrayList<ContactSync>();
            Logs.info(TAG, "[performDeltasSync][" + syncType.toString() + "] " + rowsToSync.size() + " Deltas");

            // get all local contact_sync rows with their associated contact object
            boolean isRowsToDelete = false;
            for (ContactSync row : rowsToSync) {
                row.contact = contactRepository.get(row.contactId);
                if (row.action != ContactSync.Action.DELETE && row.contact == null) {
                    Logs.warn(TAG, "[performDeltasSync]["+syncType.name()+"] ContactSync row (contactId: " + row.contactId + ") non-delete with null contact object.");
                    invalidRowsToRemove.add(row);
                    isRowsToDelete = true;
                }
            }
            if (isRowsToDelete) {
                rowsToSync.removeAll(invalidRowsToRemove);
            }

            // Callback
            Callback<ContactSyncPayload> callback = new CommonCallback<>(getContext(), new Callback<ContactSyncPayload>() {
                @Override
                public void success(ContactSyncPayload payload, Response response) {
                    // The rows read are deleted whether or not a payload came back. The last-updated
                    // stamp and the server deltas are applied only when one did.
                    Logs.info(TAG, "[performDeltasSync][" + syncType.toString() + "][Callback][success] client request onSuccess");

                    // delete the local sync buffer rows read for this request; rows written
                    // meanwhile stay for the next sync
                    for (ContactSync row : rowsToSync) contactSyncRepository.delete(row);
                    for (ContactSync row : invalidRowsToRemove) contactSyncRepository.delete(row);

                    // handle server deltas
                    if (payload != null) {
                        SharedPrefs.editString(getContext(), "contacts_sync_last_updated", payload.lastUpdated);
                        handleServerDeltasInBackground(payload.rows, syncType);
                    }

                    if (syncType == SyncType.SYNC_DELTAS_FULL) {
                        // The deltas-full request is marked no longer needed only on success, so a
                        // failure keeps it pending.
                        ContactSyncUtils.setSyncFullDeltasAsNeeded(getContext(), false);
                    }

                    // reset delay sync escalation
                    ContactSyncUtils.resetDelaySyncEscalation(getContext());

                    // set syncing status to false
                    ContactSyncUtils.setSyncDeltasDoing(getContext(), false);
                }

                @Override
                public void failure(RetrofitError retrofitError) {
                    // Unlike the full sync, a failure here schedules no delayed retry. It only
                    // clears the doing flag.
                    Logs.error(TAG, "[performDeltasSync][" + syncType.toString() + "][Callback][failure] client request onFail : " + retrofitError.getMessage());

                    // set syncing status to false
                    ContactSyncUtils.setSyncDeltasDoing(getContext(), false);
                }
            });

            // Send Request
            contactSyncClient.syncDeltas(rowsToSync, callback);
        } catch (Exception e) {
            // Deltas-full also runs under the deltas doing flag, so clearing that flag covers both
            // types.
            ContactSyncUtils.setSyncDeltasDoing(getContext(), false);
            ExceptionsHandler.handle(e);
        }
    }

    /**
     * Manages the local insert after receiving the response of the server.
     * Backgrounds the task in a thread of its own.
     *
     * @param serverDeltas    Contact list received from the server payload.
     * @param syncType   The sync type that originated that server payload.
     */
    private void handleServerDeltasInBackground(final List<ContactSync> serverDeltas, final SyncType syncType) {
        // A new thread is started for each payload. During a full sync, several pages' deltas may
        // be applied at the same time and in no fixed order.
        new Thread() {
            @Override
            public void run() {
                handleServerDeltas(serverDeltas, syncType);
            }
        }.start();
    }

    /**
     * Manages the local insert after receiving the response of the server.
     *
     * @param serverDeltas    Contact list received from the server payload.
     * @param syncType   The sync type that originated that server payload.
     */
    private void handleServerDeltas(List<ContactSync> serverDeltas, SyncType syncType) {
        boolean shouldRefreshContactViews = false; // if the contact views should be reloaded
        boolean shouldRecalculateTop5Friends = false; // if the top 5 friends should be recalculated
        try {
            // A null delta list raises an exception that is caught below. No event is posted in
            // that case.
            Logs.info(TAG, "[handleServerDeltas][" + syncType.toString() + "] " + serverDeltas.size() + " server Deltas");
            for (ContactSync delta : serverDeltas) {
                // A broken non-delete delta is reported and skipped, so the rest of the list is
                // still applied.
                if (delta.action != ContactSync.Action.DELETE && delta.contact == null) {
                    Logs.warn(TAG, "[handleServerDeltas]["+syncType.name()+"] ContactSync row (contactId: " + delta.contactId + ") non-delete with null contact object.");
                    ExceptionsHandler.handle(new NullPointerException("Contact handleServerDeltas: contact is null for a non-delete row"));
                    continue;
                }
                switch (delta.action) {
                    case CREATE:
                        // check for null inconsistencies
                        if (delta.contact == null) {
                            throw new NullPointerException("Cannot create contact: contact is null");
                        } else if (delta.contactId == null) {
                            // A throw here stops the remaining deltas. The refresh and top-5
                            // events still fire for the deltas already applied, because the flags
                            // are checked after the catch.
                            throw new NullPointerException("Cannot create contact: contactId is null.");
                        } else {
                            Logs.debug(TAG, "[handleServerDeltas][" + syncType.toString() + "][CREATE] id: " + delta.contactId + " ; contact: " + delta.contact.toString());
                            // Always insert rows with nativeId as null.
                            delta.contact.nativeId = null;
                            contactRepository.insert(delta.contact);
                            // refresh contact views
                            shouldRefreshContactViews = true;
                            // recalculate top 5 friends if the contact is a PC user
                            if (!StringUtils.isNullOrEmpty(delta.contact.mellariaUserId)) {
                                shouldRecalculateTop5Friends = true;
                            }
                        }
                        break;
                    case UPDATE:
                        // check for null inconsistencies
                        if (delta.contact == null) {
                            throw new NullPointerException("Cannot update contact: contact is null");
                        } else if (delta.contactId == null) {
                            throw new NullPointerException("Cannot update contact: contactId is null.");
                        } else {
                            Logs.debug(TAG, "[handleServerDeltas][" + syncType.toString() + "][UPDATE] new contact: " + delta.contact.toString());

                            // recalculate top5 friends if the contact is newly a pc user or is not a user anymore (but still a contact)
                            Contact existingContact = contactRepository.get(delta.contact.id);
                            Logs.debug(TAG, "[handleServerDeltas][" + syncType.toString() + "][UPDATE] old contact: " + existingContact);

                            // With no existing row, the contact is still updated but the top-5 is
                            // not recalculated. Only a change of mellariaUserId between null and
                            // non-null triggers it.
                            if (existingContact != null) {
                                if (existingContact.mellariaUserId == null && delta.contact.mellariaUserId != null) {
                                    shouldRecalculateTop5Friends = true;

                                    // only for a simple deltas sync (not deltas-full) is a notification shown
                                    if (syncType == SyncType.SYNC_DELTAS) {

                                        // check if it isn't one of the ignored contacts
                                        boolean ignoreContact = false;
                                        // The notification is skipped when any phone ends with
                                        // either listed suffix.
                                        if (delta.contact.phones != null && !delta.contact.phones.isEmpty()) {
                                            for (ContactPhone contactPhone : delta.contact.phones) {
                                                if ((contactPhone.strictPhoneNumber.endsWith("5550100000")) ||
                                                        (contactPhone.strictPhoneNumber.endsWith("5550100001"))) {
                                                    ignoreContact = true;
                                                }
                                            }
                                        }

                                        if (!ignoreContact) {
                                            Notifications.showNewMellaRiaContact(getContext(), delta.contact);
                                        }
                                    }
                                } else if (existingContact.mellariaUserId != null && delta.contact.mellariaUserId == null) {
                                    shouldRecalculateTop5Friends = true;
                                }
                            }

                            // update the contact in the repository
                            contactRepository.update(delta.contact);

                            // refresh contact views
                            shouldRefreshContactViews = true;
                        }
                        break;
                    case DELETE:
                        // A delete for an unknown contact is ignored. Otherwise both the contact
                        // and its buffer row are removed.
                        Contact contactToDelete = contactRepository.get(delta.contactId);
                        if (contactToDelete != null) {
                            // delete the contact from the repository
                            contactRepository.delete(delta.contactId);
                            // remove its sync buffer row
                            contactSyncRepository.delete(delta.contactId);
                            // refresh contact views
                            shouldRefreshContactViews = true;
                            // recalculate top 5 friends if the contact is a PC user
                            if (!StringUtils.isNullOrEmpty(contactToDelete.mellariaUserId)) {
                                shouldRecalculateTop5Friends = true;
                            }
                        }
                        break;
                }
            }
        } catch (Exception e) {
            ExceptionsHandler.handle(e);
        }

        // Update UI
        if (shouldRefreshContactViews) {
            // These events are posted from the worker thread, not the main thread.
            EventBus.getDefault().post(new ContactsReloadEvent());
        }

        // recalculate the top 5 friends if needed
        if (shouldRecalculateTop5Friends) {
            // A top-5 recalculation is always paired with clearing SMS data.
            EventBus.getDefault().post(new Top5RecalculateEvent());
            EventBus.getDefault().post(new SmsClearEvent());
        }
    }
}
