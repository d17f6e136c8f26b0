/*
 * Feeds battery broadcasts to the app and counts the success events on the bus to see which levels
 * reached the server's device record. Each report is awaited before the next case, so the count
 * identifies exactly one upload. The test also turns off device_is_primary to show that a
 * non-primary device reports nothing.
 */
package mobi.mellaria.hmp.receivers;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.os.BatteryManager;

import de.greenrobot.event.EventBus;

import mobi.mellaria.hmp.JobsRule;
import mobi.mellaria.hmp.utils.SharedPrefs;
import mobi.mellaria.hmp.ws.device.events.UpdateDeviceBatteryStatusSuccessEvent;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import server.StandInServer;

/** Battery levels reach the server in steps of 5, each below 10, and on a low-battery warning. */
@RunWith(RobolectricTestRunner.class)
public class BatteryStatusReceiverTest {

    @Rule
    public JobsRule app = new JobsRule();

    /**
     * Incremented by onEvent. The test waits on it with await rather than reading it straight
     * after a broadcast.
     */
    private int sent;

    /**
     * Called by EventBus, which finds it by its onEvent name, once the test registers itself.
     */
    public void onEvent(UpdateDeviceBatteryStatusSuccessEvent event) {
        sent++;
    }

    /**
     * Levels are given out of a scale of 100, so the level equals the percentage. idle then lets
     * the queued work run.
     */
    private void battery(int level) {
        app.context.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, level).putExtra(BatteryManager.EXTRA_SCALE, 100));
        app.idle();
    }

    @Test
    public void levelsAreReportedInTheirSteps() {
        StandInServer.User ana = app.register("ana@example.com", "+33612345678");
        StandInServer.Device phone = ana.devices.get(SharedPrefs.getString(app.context, "device_id"));
        EventBus.getDefault().register(this);
        app.run(app.coreStart);

        // Of 37, 35, 35 and 34, only one report arrives, and the server ends with 35.
        battery(37);
        battery(35);
        battery(35);
        battery(34);
        app.await(() -> sent == 1);
        assertEquals(35, phone.battery);

        // 12 is not a step of 5 and is above 10, so it reaches the server through the low-battery
        // broadcast that follows.
        battery(12);
        app.context.sendBroadcast(new Intent(Intent.ACTION_BATTERY_LOW));
        app.idle();
        app.await(() -> sent == 2);
        assertEquals(12, phone.battery);

        // Below 10 every level counts, so 9 is sent as the third report.
        battery(9);
        app.await(() -> sent == 3);
        assertEquals(9, phone.battery);

        // Only the primary device reports.
        SharedPrefs.editBoolean(app.context, "device_is_primary", false);
        // 5 is a step, but with the flag false it is not sent. 4, sent once the flag is back, is
        // the fourth report.
        battery(5);
        SharedPrefs.editBoolean(app.context, "device_is_primary", true);
        battery(4);
        app.await(() -> sent == 4);
        assertEquals(4, phone.battery);
    }
}
