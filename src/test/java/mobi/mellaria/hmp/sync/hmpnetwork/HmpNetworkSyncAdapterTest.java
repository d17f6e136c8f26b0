package mobi.mellaria.hmp.sync.hmpnetwork;

import static org.junit.Assert.assertEquals;

import android.os.Bundle;

import mobi.mellaria.hmp.JobsRule;
import mobi.mellaria.hmp.model.contact.HmpContact;
import mobi.mellaria.hmp.model.contact.repositories.ContactRepositoryDB;
import mobi.mellaria.hmp.model.contact.repositories.HmpContactRepositoryDB;
import mobi.mellaria.hmp.services.InitialBackupService;
import mobi.mellaria.hmp.sync.SyncUtils;
import mobi.mellaria.hmp.sync.contacts.ContactsSyncAdapter;
import mobi.mellaria.hmp.utils.SharedPrefs;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowContentResolver;

import server.StandInServer;

/** The HMP network sync brings the network members with their stars, and the user's own. */
@RunWith(RobolectricTestRunner.class)
public class HmpNetworkSyncAdapterTest {

    @Rule
    public JobsRule app = new JobsRule();

    /** Runs the HMP network sync that the app asked for last, with its extras. */
    private void sync() {
        // The extras are those recorded with the push's sync request, so the adapter receives the
        // same extras the app put on that request.
        Bundle extras = ShadowContentResolver.getStatus(SyncUtils.getAccount(app.context), SyncUtils.AUTHORITY_HMP_NETWORK, true).syncExtras;
        app.sync(new HmpNetworkSyncAdapter(app.context, true), extras);
        // The adapter may finish off the test thread, so the assertions only see stored results
        // once the doing flag is false again.
        app.await(() -> !SharedPrefs.getBoolean(app.context, "hmp_contacts_sync_doing"));
    }

    @Test
    public void networkMembersAndStarsComeFromTheServer() {
        // Bob's number matches device contact 1, so he becomes the one network member; Ana's stars
        // and badges are asserted as the user's own.
        StandInServer.User bob = app.register("bob@example.com", "+33698765432");
        StandInServer.User ana = app.register("ana@example.com", "+33612345678");
        app.deviceContact(1, "Bob", "+33698765432");
        app.deviceContact(2, "Carl", "+33611111111");
        // The backup and contacts sync must run first so that contact 1 gets a mellariaUserId, and
        // the member can then be stored under its local id.
        InitialBackupService.start(app.context);
        app.runServices();
        app.sync(new ContactsSyncAdapter(app.context, true), new Bundle());
        ContactRepositoryDB contacts = new ContactRepositoryDB(app.context);
        app.await(() -> contacts.getByNativeId("1") != null && contacts.getByNativeId("1").mellariaUserId != null);
        String bobId = contacts.getByNativeId("1").id;
        // The stars are set on the server only after linking, so the values below can only have
        // come from the network sync.
        bob.stars = 4;
        ana.stars = 7;
        ana.badges = 2;

        app.push("SYNC_HMP_NETWORK", "GET");
        sync();
        HmpContactRepositoryDB network = new HmpContactRepositoryDB(app.context);
        // The test waits on the badges because they are written by the same sync as the stars
        // asserted next.
        app.await(() -> SharedPrefs.getInt(app.context, "user_hmp_network_badges") == 2);
        assertEquals(7, SharedPrefs.getInt(app.context, "user_hmp_network_stars"));
        // Carl has no account and Ana is the user herself, which leaves only Bob.
        assertEquals(1, network.getAll().size());
        assertEquals(4, network.get(bobId).stars);

        // A deltas push updates Bob's existing row from 4 to 5 stars instead of adding a second
        // row.
        bob.stars = 5;
        app.push("SYNC", "SYNC_DELTAS");
        sync();
        HmpContact member = network.get(bobId);
        assertEquals(5, member.stars);
    }

    @Test
    public void aSyncLeftRunningByAKilledProcessDoesNotBlockTheNext() {
        StandInServer.User ana = app.register("ana@example.com", "+33612345678");
        ana.stars = 3;
        // A doing flag left true by a killed process must not stop this sync, which still stores
        // Ana's 3 stars.
        SharedPrefs.editBoolean(app.context, "hmp_contacts_sync_doing", true);
        app.sync(new HmpNetworkSyncAdapter(app.context, true), new Bundle());
        app.await(() -> SharedPrefs.getInt(app.context, "user_hmp_network_stars") == 3);
    }
}
