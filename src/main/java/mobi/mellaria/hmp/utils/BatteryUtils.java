/*
 * Turns battery broadcasts into a percentage and remembers the last one, so a broadcast without a
 * level still gets an answer.
 */
package mobi.mellaria.hmp.utils;

import android.content.Intent;
import android.os.BatteryManager;

public class BatteryUtils {

    /**
     * The level of the last battery broadcast that carried one; -1 before any.
     */
    private static int lastLevel = -1;

    /**
     * The battery level in percent, from a battery broadcast's level and scale. A broadcast
     * without them (ACTION_BATTERY_LOW) gives the level last read, which CoreService's
     * ACTION_BATTERY_CHANGED receiver keeps current.
     */
    public static synchronized int getBatteryStatus(Intent intent) {
        int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        // A missing scale defaults to 100, so the level is then taken as a percentage.
        int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
        if (level >= 0 && scale > 0) {
            // Integer division rounds down: level 45 on scale 50 gives 45*100/50 = 90. A level of
            // 0 is accepted and gives 0.
            lastLevel = level * 100 / scale;
        }
        return lastLevel;
    }
}
