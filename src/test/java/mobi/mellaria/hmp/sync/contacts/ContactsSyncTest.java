/*
 * Before each test two users are registered, one with the same number as device contact 1, and two
 * device contacts are backed up, so two CREATE sync rows wait. sync() runs the adapter and then
 * waits on isSyncDoing until the upload ends. The tests cover the full sync and member matching,
 * deltas with a new device contact and a newly registered member with its notification, rows
 * queued during an upload, a cancel between pages, a rebuild on a non-primary device, and a sync
 * deferred while a contacts job runs.
 */
package mobi.mellaria.hmp.sync.contacts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import mobi.mellaria.hmp.JobsRule;
import mobi.mellaria.hmp.model.contact.Contact;
import mobi.mellaria.hmp.model.contact.ContactSync;
import mobi.mellaria.hmp.model.contact.repositories.ContactRepositoryDB;
import mobi.mellaria.hmp.model.contact.repositories.ContactSyncRepositoryDB;
import mobi.mellaria.hmp.services.ContactSyncReminderService;
import mobi.mellaria.hmp.services.ContactsInitialBackupService;
import mobi.mellaria.hmp.services.InitialBackupService;
import mobi.mellaria.hmp.sync.SyncUtils;
import mobi.mellaria.hmp.sync.utils.ContactSyncUtils;
import mobi.mellaria.hmp.utils.SharedPrefs;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

import server.StandInServer;

/** The contacts sync (full, deltas, deltas-full) and a new device contact queued for it. */
@RunWith(RobolectricTestRunner.class)
public class ContactsSyncTest {

    @Rule
    public JobsRule app = new JobsRule();

    private StandInServer.User ana, bob;
    private ContactRepositoryDB contacts;

    @Before
    public void backedUp() {
        bob = app.register("bob@example.com", "+33698765432");
        // The user registered last is the one whose server store onServer reads.
        ana = app.register("ana@example.com", "+33612345678");
        app.deviceContact(1, "Bob", "+33698765432");
        app.deviceContact(2, "Carl", "+33611111111");
        InitialBackupService.start(app.context);
        app.runServices();
        contacts = new ContactRepositoryDB(app.context);
    }

    private void sync() {
        app.sync(new ContactsSyncAdapter(app.context, true), new Bundle());
        app.await(() -> !ContactSyncUtils.isSyncDoing(app.context));
    }

    /**
     * Counts the contacts the server holds for that user.
     */
    private int onServer() {
        return ana.stores.get("contacts").size();
    }

    @Test
    public void fullSyncSendsTheContactsAndLearnsWhoIsAMember() {
        sync();
        assertTrue(SharedPrefs.getBoolean(app.context, "contacts_sync_full_done"));
        assertEquals(2, onServer());
        assertEquals(0, new ContactSyncRepositoryDB(app.context).getAll().size());
        assertFalse(SharedPrefs.getString(app.context, "contacts_sync_last_updated").isEmpty());
        // The member link comes back after the upload, so this waits until contact 1 holds the
        // member's id.
        app.await(() -> { Contact c = contacts.getByNativeId("1"); return c != null && bob.id.equals(c.mellariaUserId); });
        // Contact 2's number belongs to no registered user.
        assertNull(contacts.getByNativeId("2").mellariaUserId);
    }

    @Test
    public void deltasSendNewDeviceContactsAndBringNewMembers() {
        sync();
        app.run(app.coreStart);
        // With the core start done, the observer queues the new device contact as CREATE at once
        // and asks one sync.
        app.deviceContact(3, "Eve", "+33622222222");
        Contact eve = contacts.getByNativeId("3");
        assertEquals(ContactSync.Action.CREATE, new ContactSyncRepositoryDB(app.context).get(eve.id).action);
        assertEquals(1, app.syncsAsked(SyncUtils.AUTHORITY_CONTACTS));

        // A user with contact 2's number registers after the full sync; the deltas sync then links
        // contact 2 to it and notifies with its name.
        StandInServer.User carl = app.registerElsewhere("carl@example.com", "+33611111111");
        sync();
        assertEquals(3, onServer());
        app.await(() -> { Contact c = contacts.getByNativeId("2"); return c != null && carl.id.equals(c.mellariaUserId); });
        NotificationManager manager = (NotificationManager) app.context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        assertTrue(notification.extras.getString(Notification.EXTRA_TEXT).contains("Carl"));
        // The notification's title is also kept in the preferences under its id.
        assertEquals("Carl", SharedPrefs.getString(app.context, "notification_1_title"));
    }

    @Test
    public void rowsBackedUpWhileTheUploadIsOutStayQueued() {
        // The session is still valid, so the full sync's rows are read and sent at once.
        app.sync(new ContactsSyncAdapter(app.context, true), new Bundle());
        app.deviceContact(3, "Eve", "+33622222222");
        // The contacts backup runs again while the upload is out.
        app.run(new Intent(app.context, ContactsInitialBackupService.class));
        app.await(() -> !ContactSyncUtils.isSyncDoing(app.context));
        // After the upload ends, three rows remain, one per device contact, since rows queued
        // during the upload are not removed with it.
        assertEquals(3, new ContactSyncRepositoryDB(app.context).getAll().size());
    }

    @Test
    public void aFullSyncCancelledBetweenPagesLetsTheNextSyncsRun() {
        // Adds 99 contacts with ids 3 to 101 and numbers padded to three digits, e.g. 3 gives 003,
        // so 101 contacts are queued.
        for (int i = 3; i <= 101; i++) app.deviceContact(i, "Friend " + i, String.format("+33610000%03d", i));
        app.run(new Intent(app.context, ContactsInitialBackupService.class));
        ContactsSyncAdapter adapter = new ContactsSyncAdapter(app.context, true);
        app.sync(adapter, new Bundle());
        // Cancelling right after the start; the wait passes only if the doing flag is cleared
        // after a cancel.
        adapter.onSyncCanceled();
        app.await(() -> !ContactSyncUtils.isSyncDoing(app.context));
    }

    @Test
    public void deltasFullRebuildsAnotherDevicesContactsFromTheServer() {
        sync();
        SharedPrefs.editBoolean(app.context, "device_is_primary", false);
        // A non-primary device then has a deltas-full sync requested.
        ContactSyncUtils.setSyncFullDeltasAsNeeded(app.context, true);
        sync();
        // The rebuilt table holds both contacts again, but none under device id 1.
        app.await(() -> contacts.getAll().size() == 2 && contacts.getByNativeId("1") == null);
        assertFalse(SharedPrefs.getBoolean(app.context, "contacts_sync_deltas_full_needed"));
    }

    @Test
    public void aSyncAskedWhileAContactsJobRunsWaitsForIt() {
        // Set as if the updates job were running.
        SharedPrefs.editBoolean(app.context, "contacts_updates_service_doing", true);
        // Read beforehand to show that waiting is not counted as a failure.
        int escalation = SharedPrefs.getInt(app.context, "contacts_sync_failed_delay_escalate_multiplier");
        sync();
        assertEquals(0, onServer());
        // Nothing was uploaded and both rows stay queued.
        assertEquals(2, new ContactSyncRepositoryDB(app.context).getAll().size());
        ShadowAlarmManager.ScheduledAlarm reminder = shadowOf((AlarmManager) app.context.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
        // The deferred sync is rescheduled as an alarm for the reminder service.
        assertEquals(ContactSyncReminderService.class.getName(), shadowOf(reminder.operation).getSavedIntent().getComponent().getClassName());
        // The alarm is about one minute ahead: e.g. 60,000 ms away gives 1.0, rounded to 1.
        assertEquals(1, Math.round((reminder.getTriggerAtMs() - System.currentTimeMillis()) / 60000.0));
        // The failure delay multiplier is unchanged by the wait.
        assertEquals(escalation, SharedPrefs.getInt(app.context, "contacts_sync_failed_delay_escalate_multiplier"));
    }
}
