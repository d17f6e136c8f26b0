/*
 * Runs the three contacts jobs while the shared flag contacts_observer_doing is set, then collects
 * the alarms they left. It checks that each alarm is about 15 seconds ahead. It then clears the
 * flag and fires every alarm, and checks that each one goes through AlarmIntentService and runs
 * its job once. The flag must be cleared before the alarms fire, or the jobs would presumably only
 * reschedule.
 */
package mobi.mellaria.hmp.receivers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;

import java.util.Arrays;
import java.util.List;

import mobi.mellaria.hmp.JobsRule;
import mobi.mellaria.hmp.services.ContactsMergeService;
import mobi.mellaria.hmp.services.ContactsStrictifyService;
import mobi.mellaria.hmp.services.ContactsUpdatesService;
import mobi.mellaria.hmp.utils.Devices;
import mobi.mellaria.hmp.utils.SharedPrefs;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

/** A contacts job that finds another one at work sets its alarm, and the alarm runs it again. */
@RunWith(RobolectricTestRunner.class)
public class AlarmReceiverTest {

    @Rule
    public JobsRule app = new JobsRule();

    @Test
    public void blockedContactsJobsRunAgainWhenTheirAlarmGoesOff() throws Exception {
        // The account is registered and the initial backup marked done before the jobs run, so the
        // busy flag is what the jobs meet.
        app.registered();
        Devices.setInitialBackupAsDone(app.context, true);
        SharedPrefs.editBoolean(app.context, "contacts_observer_doing", true);
        // start gives the lower bound for the trigger times. The upper bound uses the clock after
        // the jobs ran, so each alarm must fall between start + 15,000 ms and now + 15,000 ms.
        long start = System.currentTimeMillis();
        for (Class<?> job : new Class<?>[]{ContactsMergeService.class, ContactsStrictifyService.class, ContactsUpdatesService.class}) {
            app.run(new Intent(app.context, job));
        }
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.context.getSystemService(Context.ALARM_SERVICE));
        List<ShadowAlarmManager.ScheduledAlarm> scheduled = alarms.getScheduledAlarms();
        // One alarm per job, so three in all.
        assertEquals(3, scheduled.size());

        SharedPrefs.editBoolean(app.context, "contacts_observer_doing", false);
        for (ShadowAlarmManager.ScheduledAlarm alarm : scheduled) {
            assertTrue(alarm.getTriggerAtMs() >= start + 15_000 && alarm.getTriggerAtMs() <= System.currentTimeMillis() + 15_000);
            // send() delivers the alarm's PendingIntent as the system would when the alarm goes
            // off.
            alarm.operation.send();
        }
        app.idle();
        List<String> run = app.runServices();
        // Sorting makes the check independent of the order the services ran in: one
        // AlarmIntentService per alarm, then each job once.
        run.sort(null);
        assertEquals(Arrays.asList("AlarmIntentService", "AlarmIntentService", "AlarmIntentService",
                "ContactsMergeService", "ContactsStrictifyService", "ContactsUpdatesService"), run);
    }
}
