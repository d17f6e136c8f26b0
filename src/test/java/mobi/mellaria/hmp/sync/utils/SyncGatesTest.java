/*
 * Tests the predicates that decide which sync an adapter may run (full, deltas, deltas-full, a
 * delay or nothing) for SMS, contacts and call logs. Each predicate reads boolean flags in
 * SharedPrefs, which the tests set directly through set() or through SmsSyncUtils setters. The
 * retry tests call the delay methods and find each reminder service's single pending alarm in the
 * shadow AlarmManager, measuring its trigger in minutes. Each kind keeps its own escalation
 * counter, and resetDelaySyncEscalation brings the next delay back to one minute.
 */
package mobi.mellaria.hmp.sync.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowPendingIntent;

import mobi.mellaria.hmp.services.CallLogsSyncReminderService;
import mobi.mellaria.hmp.services.SmsSyncReminderService;
import mobi.mellaria.hmp.utils.SharedPrefs;

/**
 * Which sync the adapters may run (full, deltas, deltas-full, a delay or nothing) from the flags,
 * and the delayed retries they schedule.
 */
@RunWith(RobolectricTestRunner.class)
public class SyncGatesTest {

    /**
     * SharedPrefs and the AlarmManager are both reached through this context.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * The same value is written under every given key.
     */
    private void set(boolean value, String... keys) {
        for (String key : keys) SharedPrefs.editBoolean(context, key, value);
    }

    /** The SMS and contacts initial backups and the contacts merge done, on the primary device. */
    private void backupsDone() {
        set(true, "device_is_primary", "sms_backup_initial_done", "contacts_backup_initial_done", "contacts_merge_initial_done");
    }

    @Test
    public void smsSyncWaitsForTheBackupsThenRunsFullThenDeltas() {
        // With no flags set, neither a full nor a deltas sync may run, and the sync is delayed for
        // a later retry.
        assertFalse(SmsSyncUtils.canSyncFull(context));
        assertFalse(SmsSyncUtils.canSyncDeltas(context));
        assertTrue(SmsSyncUtils.shouldDelaySync(context));

        backupsDone();
        // Once the backups are done a full sync is allowed, but deltas still wait for the full
        // sync to be marked done.
        assertTrue(SmsSyncUtils.canSyncFull(context));
        assertFalse(SmsSyncUtils.canSyncDeltas(context));

        set(true, "contacts_merge_doing");
        // A contacts merge in progress blocks the full sync and asks for a delay.
        assertFalse(SmsSyncUtils.canSyncFull(context));
        assertTrue(SmsSyncUtils.shouldDelaySync(context));
        set(false, "contacts_merge_doing");

        SmsSyncUtils.setSyncFullDoing(context, true);
        assertFalse(SmsSyncUtils.canSyncFull(context));
        assertTrue(SmsSyncUtils.shouldDelaySync(context));
        SmsSyncUtils.setSyncFullDoing(context, false);
        // With the full sync done, deltas are allowed and no delay is asked; a running deltas sync
        // then blocks another one and asks for a delay.
        SmsSyncUtils.setSyncFullDone(context, true);
        assertFalse(SmsSyncUtils.canSyncFull(context));
        assertTrue(SmsSyncUtils.canSyncDeltas(context));
        assertFalse(SmsSyncUtils.shouldDelaySync(context));

        SmsSyncUtils.setSyncDeltasDoing(context, true);
        assertFalse(SmsSyncUtils.canSyncDeltas(context));
        assertTrue(SmsSyncUtils.shouldDelaySync(context));
        SmsSyncUtils.setSyncDeltasDoing(context, false);

        // A backup that is running again holds the deltas back.
        set(true, "sms_backup_initial_doing");
        assertFalse(SmsSyncUtils.canSyncDeltas(context));
    }

    @Test
    public void deltasFullRunOnlyOnAnotherDeviceWhenAskedFor() {
        backupsDone();
        SmsSyncUtils.setSyncFullDone(context, true);
        SmsSyncUtils.setSyncFullDeltasAsNeeded(context, true);
        // On the primary device a requested deltas-full is refused.
        assertFalse(SmsSyncUtils.canSyncDeltasFull(context));

        set(false, "device_is_primary");
        // On a non-primary device the request enables deltas-full, and clearing it falls back to
        // plain deltas.
        assertTrue(SmsSyncUtils.canSyncDeltasFull(context));
        SmsSyncUtils.setSyncFullDeltasAsNeeded(context, false);
        assertFalse(SmsSyncUtils.canSyncDeltasFull(context));
        assertTrue(SmsSyncUtils.canSyncDeltas(context));
    }

    @Test
    public void anotherDeviceWithoutFullSyncGivesUp() {
        backupsDone();
        set(false, "device_is_primary");
        // Without a full sync, a non-primary device may run nothing and is also not delayed, so no
        // retry follows.
        assertFalse(SmsSyncUtils.canSyncFull(context));
        assertFalse(SmsSyncUtils.canSyncDeltas(context));
        assertFalse(SmsSyncUtils.shouldDelaySync(context));
    }

    @Test
    public void contactsAndCallLogsKeepTheirOwnFlags() {
        backupsDone();
        set(false, "contacts_merge_initial_done");
        // A contacts full sync needs the merge flag, and without it the sync is delayed.
        assertFalse(ContactSyncUtils.canSyncFull(context));
        assertTrue(ContactSyncUtils.shouldDelaySync(context));

        set(true, "contacts_merge_initial_done");
        assertTrue(ContactSyncUtils.canSyncFull(context));
        // A call-log full sync needs its own backup flag, which backupsDone() does not set.
        assertFalse(CallLogSyncUtils.canSyncFull(context));
        set(true, "call_logs_backup_initial_done");
        assertTrue(CallLogSyncUtils.canSyncFull(context));
    }

    private ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
    }

    /** The minutes from now to the pending reminder of that service, which stays the only one. */
    private long minutesToReminder(Class<?> service) {
        ShadowAlarmManager.ScheduledAlarm found = null;
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms().getScheduledAlarms()) {
            ShadowPendingIntent operation = shadowOf(alarm.operation);
            if (operation.getSavedIntent().getComponent().getClassName().equals(service.getName())) {
                // The reminder must be a service PendingIntent, and a second alarm for the same
                // service fails the test.
                assertTrue(found == null && operation.isService());
                found = alarm;
            }
        }
        // If no alarm targets the service, found stays null and the subtraction throws, which also
        // ends the test.
        return Math.round((found.getTriggerAtMs() - System.currentTimeMillis()) / 60000.0);
    }

    @Test
    public void failedSyncsAreRetriedLaterAndLaterUntilOneSucceeds() {
        // Each escalated delay is one minute longer than the last: 1, then 2, then 3.
        SmsSyncUtils.delaySyncWithEscalation(context);
        assertEquals(1, minutesToReminder(SmsSyncReminderService.class));
        SmsSyncUtils.delaySyncWithEscalation(context);
        assertEquals(2, minutesToReminder(SmsSyncReminderService.class));
        SmsSyncUtils.delaySyncWithEscalation(context);
        assertEquals(3, minutesToReminder(SmsSyncReminderService.class));

        // A plain delay neither escalates nor resets.
        SmsSyncUtils.delaySync(context);
        // The plain delay schedules a one-minute reminder in place of the pending one. The counter
        // left by three escalations stays put, so the next escalation gives 4.
        assertEquals(1, minutesToReminder(SmsSyncReminderService.class));
        SmsSyncUtils.delaySyncWithEscalation(context);
        assertEquals(4, minutesToReminder(SmsSyncReminderService.class));

        // Each kind escalates on its own (the call log key has no "_sync_").
        CallLogSyncUtils.delaySyncWithEscalation(context);
        // The call-log counter starts on its own at 1 minute and stores 2, the multiplier for its
        // next failure.
        assertEquals(1, minutesToReminder(CallLogsSyncReminderService.class));
        assertEquals(2, SharedPrefs.getInt(context, "call_logs_failed_delay_escalate_multiplier"));
        // Each service keeps exactly one pending reminder, so there are two alarms in total.
        assertEquals(2, alarms().getScheduledAlarms().size());

        // After a reset the next escalated delay is back to one minute.
        SmsSyncUtils.resetDelaySyncEscalation(context);
        SmsSyncUtils.delaySyncWithEscalation(context);
        assertEquals(1, minutesToReminder(SmsSyncReminderService.class));
    }
}
