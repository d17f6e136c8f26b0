/*
 * Tests disk logging and log upload on a registered device whose server entry collects the
 * uploaded files; commands arrive through app.push, which returns the services they ran. The first
 * test sets a level, turns disk logging on, asks for the file and checks the upload's content and
 * that logging restarts in a fresh file. The second enables timed logging, fires the scheduled
 * alarm itself and checks the upload and the cleanup that follows.
 */
package mobi.mellaria.hmp.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

import mobi.mellaria.hmp.JobsRule;
import mobi.mellaria.hmp.utils.Logs;
import mobi.mellaria.hmp.utils.SharedPrefs;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

import server.StandInServer;

/** Logging to disk writes the log file; its upload, asked for or at the end of a timed log. */
@RunWith(RobolectricTestRunner.class)
public class LogSendFileServiceTest {

    @Rule
    public JobsRule app = new JobsRule();

    private StandInServer.Device phone;
    private File log;

    @Before
    public void registered() {
        StandInServer.User ana = app.register("ana@example.com", "+33612345678");
        phone = ana.devices.get(SharedPrefs.getString(app.context, "device_id"));
        app.run(app.coreStart);
        // Path of the log file in the app's files directory; it may not exist yet.
        log = new File(app.context.getFilesDir(), "hotelmyphone.log");
    }

    /**
     * A missing or unreadable file reads as an empty string, so the checks below treat it like an
     * empty log.
     */
    private static String read(File file) {
        try {
            return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        } catch (IOException e) {
            return "";
        }
    }

    @Test
    public void theLogIsSentWhenAskedFor() {
        // With the level at warn, the info line below must stay out of the file.
        app.push("SET_LOG_LEVEL", "warn");
        app.push("TOGGLE_LOG_TO_DISK", "true");
        Logs.warn("[Test]", "written to disk");
        Logs.info("[Test]", "below the level");

        // The push runs the GCM receiver service, then the command handler, then the log sender.
        assertEquals(Arrays.asList("GcmIntentService", "CommandHandlerService", "LogSendFileService"), app.push("SEND_LOG_FILE", "true"));
        app.await(() -> phone.logs.size() == 1);
        assertTrue(phone.logs.get(0).contains("[Test] written to disk"));
        assertFalse(phone.logs.get(0).contains("below the level"));
        // Sent and deleted; logging goes on in a new file.
        app.await(() -> log.exists() && !read(log).contains("[Test] written to disk"));
        app.push("TOGGLE_LOG_TO_DISK", "false");
        Logs.warn("[Test]", "not written");
        // After disk logging is turned off, a warn line no longer reaches the file.
        assertFalse(read(log).contains("not written"));
    }

    @Test
    public void aTimedLogIsSentWhenItsTimeIsUp() throws Exception {
        app.push("ENABLE_LOG_TO_DISK_AND_SEND", "600");
        Logs.info("[Test]", "logged for ten minutes");
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager) app.context.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
        // The command's value is in seconds: the alarm is due at the start time plus 600 × 1000
        // ms.
        assertEquals(SharedPrefs.getLong(app.context, "log_to_disk_time_begin") + 600_000, alarm.getTriggerAtMs());

        // Fires the alarm's PendingIntent directly instead of moving the clock; idle then lets it
        // be delivered.
        alarm.operation.send();
        app.idle();
        assertEquals(Arrays.asList("AlarmIntentService", "LogSendFileService"), app.runServices());
        app.await(() -> SharedPrefs.getBoolean(app.context, "log_file_sent"));
        assertTrue(phone.logs.get(0).contains("[Test] logged for ten minutes"));
        // After a timed log is sent, disk logging is off and the file is deleted.
        assertFalse(SharedPrefs.getBoolean(app.context, "log_to_disk"));
        assertFalse(log.exists());
    }
}
