/*
 * Pulls contact changes, and the user's network stars and badges, from two web clients into local
 * storage. sync resets the stored contact cursor on GET, reads the cursor as the delta, and starts
 * both requests; each answer arrives later through its Retrofit callback. The contact path shares
 * a persisted doing flag and last-sync time with successful and done. Success applies deletes and
 * updates and then advances the time, while every failure only clears the flag. The stars and
 * badges request runs independently and never touches the flag.
 */
package mobi.mellaria.hmp.sync.v2;

import android.content.Context;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

import mobi.mellaria.hmp.model.contact.HmpContact;
import mobi.mellaria.hmp.model.contact.repositories.HmpContactRepository;
import mobi.mellaria.hmp.model.sync.SyncPayload;
import mobi.mellaria.hmp.sync.contacts.events.HmpContactDeleteEvent;
import mobi.mellaria.hmp.sync.contacts.events.HmpContactUpdateEvent;
import mobi.mellaria.hmp.sync.user.events.UserHmpNetworkUpdateEvent;
import mobi.mellaria.hmp.utils.ExceptionsHandler;
import mobi.mellaria.hmp.utils.Logs;
import mobi.mellaria.hmp.utils.SharedPrefs;
import mobi.mellaria.hmp.ws.contact.HmpContactSyncClient;
import mobi.mellaria.hmp.ws.user.UserClient;
import mobi.mellaria.hmp.ws.user.payloads.UserHmpNetworkPayload;

import org.joda.time.DateTime;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class HmpNetworkSync implements ISync {

    private static final String TAG = "[HmpNetworkSync]";
    /** Set by this process's first contact sync: a flag saved before it is a dead process's. */
    private static boolean syncedInThisProcess = false;

    private Context context;
    private HmpContactRepository hmpContactRepository;
    private HmpContactSyncClient hmpContactSyncClient;
    private UserClient userClient;

    public HmpNetworkSync(Context context,
                          HmpContactRepository hmpContactRepository,
                          HmpContactSyncClient hmpContactSyncClient,
                          UserClient userClient) {
        this.context = context;
        this.hmpContactRepository = hmpContactRepository;
        this.hmpContactSyncClient = hmpContactSyncClient;
        this.userClient = userClient;
    }

    @Override
    public void sync(SyncTypeV2 syncTypeV2) {
        // SEND is logged and dropped before the doing flag is touched, so it can never leave the
        // flag set.
        if (SyncTypeV2.SEND == syncTypeV2) {
            Logs.error(TAG, "don't support send");
            return;
        }

        try {

            // This time is taken before the request goes out and is saved as the next cursor. The
            // next delta therefore starts from the moment before this request, not from when its
            // answer arrived.
            final long now = DateTime.now().getMillis();

            // A persisted flag blocks overlapping contact syncs. Every path that ends the contact
            // sync must clear it through done(); one left by a process killed mid-request blocks
            // nothing in the next process.
            boolean isDoing = syncedInThisProcess && SharedPrefs.getBoolean(context, "hmp_contacts_sync_doing");
            // Setting this before the check means the saved flag is honoured from the second call
            // onward in this process.
            syncedInThisProcess = true;
            if (isDoing) {
                Logs.info(TAG, "already doing sync");
                return;
            } else {
                SharedPrefs.editBoolean(context, "hmp_contacts_sync_doing", true);
            }

            if (SyncTypeV2.GET == syncTypeV2) {
                // GET forces a full reload: the cursor goes to 0 and local contacts are cleared,
                // so the delta read next is 0. For DELTA the delta is the time saved by the last
                // successful().
                SharedPrefs.editLong(context, "hmp_contacts_sync_last_time", 0L);
                hmpContactRepository.empty();
            }

            long delta = SharedPrefs.getLong(context, "hmp_contacts_sync_last_time");

            // Only this request holds the doing flag. The flag stays set after sync returns, until
            // one of the callbacks below calls successful or done.
            hmpContactSyncClient.syncDeltas(delta, new Callback<SyncPayload<HmpContact>>() {
                @Override
                public void success(SyncPayload<HmpContact> hmpContactSyncPayload, Response response) {
                    Logs.debug(TAG, hmpContactSyncPayload.toString());
                    try {
                        // Deletes are applied before updates, each with its own event, so an id
                        // that appears in both lists is deleted first and then updated.
                        for (String hmpContactId : hmpContactSyncPayload.deletes) {
                            hmpContactRepository.delete(hmpContactId);
                            Logs.debug(TAG, "deleted " + hmpContactId);
                            EventBus.getDefault().post(new HmpContactDeleteEvent(hmpContactId));
                        }

                        for (HmpContact hmpContact : hmpContactSyncPayload.updates) {
                            hmpContactRepository.update(hmpContact);
                            Logs.debug(TAG, "update " + hmpContact.toString());
                            EventBus.getDefault().post(new HmpContactUpdateEvent(hmpContact));
                        }

                        successful(now);
                    } catch (Throwable e) {
                        done();
                        ExceptionsHandler.handle(e);
                    }
                }

                @Override
                public void failure(RetrofitError error) {
                    Logs.error(TAG, "[sync][hmpContactSyncClient][failure]");
                    done();
                }
            });

            userClient.getUserHmpNetwork(new Callback<UserHmpNetworkPayload>() {
                @Override
                public void success(UserHmpNetworkPayload userHmpNetworkPayload, Response response) {

                    Logs.info(TAG, userHmpNetworkPayload.toString());

                    // The old values are read before being overwritten so that the event fires
                    // only on a change. With 3 stars and 1 badge stored and a payload of 4 and 1,
                    // both values are saved and one event carries 4 and 1. An identical payload
                    // just rewrites them without an event.
                    int currentStars = SharedPrefs.getInt(context, "user_hmp_network_stars");
                    int currentBadges = SharedPrefs.getInt(context, "user_hmp_network_badges");

                    SharedPrefs.editInt(context, "user_hmp_network_stars", userHmpNetworkPayload.stars);
                    SharedPrefs.editInt(context, "user_hmp_network_badges", userHmpNetworkPayload.badges);

                    if (currentStars != userHmpNetworkPayload.stars || currentBadges != userHmpNetworkPayload.badges) {
                        EventBus.getDefault().post(new UserHmpNetworkUpdateEvent(userHmpNetworkPayload.stars, userHmpNetworkPayload.badges));
                    }
                }

                @Override
                public void failure(RetrofitError error) {
                    Logs.error(TAG, "[sync][userClient][failure]");
                }
            });

        } catch (Throwable t) {
            // Clears the doing flag so that an exception thrown while setting up the requests does
            // not block later syncs.
            done();
            ExceptionsHandler.handle(t);
        }
    }

    /**
     * Clears the flag, replaces the repository's saved deletes with an empty list, and stores the
     * capture time as the next delta cursor. It is reached here only after every delete and update
     * in the payload has been applied.
     */
    public void successful(long lastSynced) {
        done();
        hmpContactRepository.saveDeletes(new ArrayList<String>());
        SharedPrefs.editLong(context, "hmp_contacts_sync_last_time", lastSynced);
    }

    /**
     * Clears only the flag and leaves the cursor unchanged, so a failed contact sync is retried
     * over the same window.
     */
    public void done() {
        SharedPrefs.editBoolean(context, "hmp_contacts_sync_doing", false);
    }
}
