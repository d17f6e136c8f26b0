package mobi.mellaria.hmp.sync.messages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Telephony;

import java.util.Arrays;

import mobi.mellaria.hmp.JobsRule;
import mobi.mellaria.hmp.model.sms.Sms;
import mobi.mellaria.hmp.repositories.db.SmsDB;
import mobi.mellaria.hmp.repositories.db.SmsSyncDB;
import mobi.mellaria.hmp.services.InitialBackupService;
import mobi.mellaria.hmp.services.SmsSendLetThemKnowService;
import mobi.mellaria.hmp.sync.SyncUtils;
import mobi.mellaria.hmp.sync.utils.SmsSyncUtils;
import mobi.mellaria.hmp.utils.SharedPrefs;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

import server.StandInServer;

/**
 * The SMS sync (full, deltas, deltas-full) and a new device SMS queued for it; a failed sync
 * retried later.
 */
@RunWith(RobolectricTestRunner.class)
public class MessagesSyncTest {

    @Rule
    public JobsRule app = new JobsRule();

    /**
     * Ana is the user whose server stores receive the uploaded messages.
     */
    private StandInServer.User ana;

    @Before
    public void backedUp() {
        // There is one message in each direction, and the backup must be done before a full sync
        // is allowed to run.
        ana = app.register("ana@example.com", "+33612345678");
        app.deviceSms("+33698765432", "Hi", Telephony.Sms.MESSAGE_TYPE_INBOX);
        app.deviceSms("+33611111111", "Hello", Telephony.Sms.MESSAGE_TYPE_SENT);
        InitialBackupService.start(app.context);
        app.runServices();
    }

    private void sync() {
        app.sync(new MessagesSyncAdapter(app.context, true), new Bundle());
        // The adapter may run off the test thread, so the assertions wait for the doing flag to
        // clear.
        app.await(() -> !SmsSyncUtils.isSyncDoing(app.context));
    }

    private int onServer() {
        // The "sms" store exists only after a first upload, so a missing store counts as 0.
        return ana.stores.containsKey("sms") ? ana.stores.get("sms").size() : 0;
    }

    @Test
    public void fullSyncSendsTheBackedUpMessages() {
        sync();
        assertTrue(SharedPrefs.getBoolean(app.context, "sms_sync_full_done"));
        // The full sync uploads both backed-up messages and leaves the upload queue empty.
        assertEquals(2, onServer());
        assertEquals(0, SmsSyncDB.getInstance(app.context).getAll().size());
        // After the two messages are uploaded, the last-updated pref holds the string "2".
        assertEquals(String.valueOf(2), SharedPrefs.getString(app.context, "sms_sync_last_updated"));
    }

    @Test
    public void deltasSendTheDevicesNewMessagesAndBringTheServers() {
        sync();
        // After coreStart, a new device SMS is both stored locally and queued for upload, and it
        // triggers an SMS sync request.
        app.run(app.coreStart);
        app.deviceSms("+33698765432", "Are you there?", Telephony.Sms.MESSAGE_TYPE_INBOX);
        // The local store holds 3 messages (the 2 backed up and the new one), while only the new
        // one is queued.
        assertEquals(3, SmsDB.getInstance(app.context).getAll().size());
        assertEquals(1, SmsSyncDB.getInstance(app.context).getAll().size());
        assertEquals(1, app.syncsAsked(SyncUtils.AUTHORITY_SMS));

        // A message sent through the server, which the device learns of from the sync.
        app.run(new Intent(app.context, SmsSendLetThemKnowService.class).putExtra(SmsSendLetThemKnowService.CONTACT_ID, "c1")
                .putExtra(SmsSendLetThemKnowService.PHONE_NUMBER, "+33622222222").putExtra(SmsSendLetThemKnowService.MESSAGE, "On my way"));
        // The send service puts its message on the server directly, giving 3 there before the
        // queued message goes up.
        app.await(() -> onServer() == 3);
        sync();
        // The deltas sync uploads the queued message, giving 4 on the server, and brings the
        // server-sent message down, giving 4 locally.
        app.await(() -> SmsDB.getInstance(app.context).getAll().size() == 4);
        assertEquals(4, onServer());
        assertEquals(0, SmsSyncDB.getInstance(app.context).getAll().size());
        // The message learned from the server keeps its number and is stored as OUTGOING.
        Sms server = SmsDB.getInstance(app.context).getAll().stream().filter(sms -> sms.text.equals("On my way")).findFirst().get();
        assertEquals("+33622222222", server.phoneNumber);
        assertEquals(Sms.Type.OUTGOING, server.type);
    }

    @Test
    public void aMessageComingWhileTheUploadIsOutStaysQueued() {
        app.run(app.coreStart);
        // In round one the full sync uploads the 2 backed-up messages while "One" arrives and is
        // queued. In round two "One" is uploaded while "Two" arrives, so the queue holds 1 and the
        // server ends at 3.
        for (String text : new String[]{"One", "Two"}) {
            // The session is still valid, so the queue is read and sent at once (full, then deltas).
            app.sync(new MessagesSyncAdapter(app.context, true), new Bundle());
            app.deviceSms("+33698765432", text, Telephony.Sms.MESSAGE_TYPE_INBOX);
            app.await(() -> !SmsSyncUtils.isSyncDoing(app.context));
            assertEquals(1, SmsSyncDB.getInstance(app.context).getAll().size());
        }
        assertEquals(3, onServer());
    }

    @Test
    public void deltasFullRebuildsAnotherDevicesMessagesFromTheServer() {
        sync();
        // The local store is emptied and the device is marked non-primary with deltas-full
        // requested, so the next sync rebuilds both messages from the server and clears the
        // request.
        SmsDB.getInstance(app.context).empty();
        SharedPrefs.editBoolean(app.context, "device_is_primary", false);
        SmsSyncUtils.setSyncFullDeltasAsNeeded(app.context, true);
        sync();
        app.await(() -> SmsDB.getInstance(app.context).getAll().size() == 2);
        assertFalse(SharedPrefs.getBoolean(app.context, "sms_sync_deltas_full_needed"));
    }

    private long minutesToReminder(ShadowAlarmManager.ScheduledAlarm alarm) {
        // The millisecond gap is rounded to whole minutes, which absorbs the time that passes
        // between scheduling the alarm and reading it.
        return Math.round((alarm.getTriggerAtMs() - System.currentTimeMillis()) / 60000.0);
    }

    @Test
    public void aFailedSyncIsRetriedLaterAndLater() throws Exception {
        // With the server stopped, every sync fails and schedules a retry.
        app.server.stop();
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.context.getSystemService(Context.ALARM_SERVICE));
        sync();
        // The first failure sets the retry one minute ahead and the second sets it two minutes
        // ahead, while the full sync stays not done.
        assertEquals(1, minutesToReminder(alarms.getNextScheduledAlarm()));
        sync();
        ShadowAlarmManager.ScheduledAlarm reminder = alarms.getNextScheduledAlarm();
        assertEquals(2, minutesToReminder(reminder));
        assertFalse(SharedPrefs.getBoolean(app.context, "sms_sync_full_done"));

        // Firing the reminder starts only SmsSyncReminderService, which asks for exactly one SMS
        // sync.
        reminder.operation.send();
        assertEquals(Arrays.asList("SmsSyncReminderService"), app.runServices());
        assertEquals(1, app.syncsAsked(SyncUtils.AUTHORITY_SMS));
    }
}
