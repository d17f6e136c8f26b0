/*
 * Delivers each push command through the rule's push method and checks the state it leaves. This
 * covers saved preferences, the database, sync requests, notifications, started activities and the
 * server's records. push returns the names of the services that ran, which some tests check. The
 * account-deletion test installs a SecurityManager so that the exit call can be observed without
 * ending the test run, and restores the previous one afterwards.
 */
package mobi.mellaria.hmp.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Process;

import java.util.Arrays;

import mobi.mellaria.hmp.JobsRule;
import mobi.mellaria.hmp.injects.modules.TestClients;
import mobi.mellaria.hmp.repositories.db.ContactDB;
import mobi.mellaria.hmp.sync.SyncUtils;
import mobi.mellaria.hmp.utils.SharedPrefs;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowProcess;

import server.StandInServer;

/** The push commands, each delivered as GCM delivers it, and its work. */
@RunWith(RobolectricTestRunner.class)
public class CommandHandlerServiceTest {

    @Rule
    public JobsRule app = new JobsRule();

    /**
     * Reads a boolean preference from the test app's context.
     */
    private boolean pref(String key) {
        return SharedPrefs.getBoolean(app.context, key);
    }

    @Test
    public void passwordUpdatedIsUsedAtTheNextLogin() {
        StandInServer.User user = app.register("ana@example.com", "+33612345678");
        user.password = "newpass1";
        // The command first goes through GcmIntentService, then CommandHandlerService, as the
        // returned list of services shows.
        assertEquals(Arrays.asList("GcmIntentService", "CommandHandlerService"), app.push("PASSWORD_UPDATED", "newpass1"));
        assertEquals("newpass1", SharedPrefs.getString(app.context, "user_password"));
        // The new password must not appear in any log message.
        assertFalse(ShadowLog.getLogs().stream().anyMatch(log -> log.msg.contains("newpass1")));
        // The session expiry is emptied, so the next server call has to log in again, now with the
        // new password.
        assertEquals("", SharedPrefs.getString(app.context, "authentication_session_expires"));
        // This device call can only reach the server if logging in with newpass1, set on the
        // server first, succeeds.
        TestClients.device().notifyGcmId("APA91b2");
        app.await(() -> "APA91b2".equals(user.devices.get(SharedPrefs.getString(app.context, "device_id")).gcmId));
    }

    @Test
    public void accountDeletedWipesTheAppAndEndsIt() {
        app.register("ana@example.com", "+33612345678");
        app.deviceContact(1, "Bob", "+33698765432");
        // An initial backup runs first, so there are contacts and a done flag for the deletion to
        // wipe.
        InitialBackupService.start(app.context);
        app.runServices();
        SecurityManager previous = System.getSecurityManager();
        int[] exit = {-1};
        // checkExit records the status and throws, so the exit call fails instead of stopping the
        // test. checkPermission is left empty so every other check passes.
        System.setSecurityManager(new SecurityManager() {
            @Override public void checkPermission(java.security.Permission permission) { }
            @Override public void checkExit(int status) {
                exit[0] = status;
                throw new SecurityException("exit");
            }
        });
        try {
            app.push("ACCOUNT_DELETED", null);
        } finally {
            // The previous manager is restored even when the push throws.
            System.setSecurityManager(previous);
        }
        assertEquals("", SharedPrefs.getString(app.context, "user_id"));
        assertFalse(pref("contacts_backup_initial_done"));
        assertEquals(0, ContactDB.getInstance(app.context).getAll().size());
        // The process is killed, and exit is called with status 0.
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
        assertEquals(0, exit[0]);
    }

    @Test
    public void syncCommandsAskForTheSyncs() {
        app.register("ana@example.com", "+33612345678");
        app.push("SYNC", "SYNC_DELTAS");
        for (String authority : new String[]{SyncUtils.AUTHORITY_CONTACTS, SyncUtils.AUTHORITY_SMS, SyncUtils.AUTHORITY_CALL_LOGS, SyncUtils.AUTHORITY_HMP_NETWORK}) {
            // The authority is the assertion message, so a failure names the sync that was not
            // asked for.
            assertEquals(authority, 1, app.syncsAsked(authority));
        }
        // SYNC_HMP_NETWORK asks for that sync a second time and passes GET under
        // EXTRA_SYNC_TYPE_V2 in the sync extras.
        app.push("SYNC_HMP_NETWORK", "GET");
        assertEquals(2, app.syncsAsked(SyncUtils.AUTHORITY_HMP_NETWORK));
        assertEquals("GET", ShadowContentResolver.getStatus(SyncUtils.getAccount(app.context), SyncUtils.AUTHORITY_HMP_NETWORK, true)
                .syncExtras.getString(SyncUtils.EXTRA_SYNC_TYPE_V2));

        // A full sync starts over from the initial backups.
        SharedPrefs.editBoolean(app.context, "sms_sync_full_done", true);
        // SYNC_FULL runs InitialBackupService, clears both flags and asks for the SMS sync again,
        // bringing its count to 2.
        assertTrue(app.push("SYNC", "SYNC_FULL").contains("InitialBackupService"));
        assertFalse(pref("sms_sync_full_done"));
        assertFalse(pref("time_line_backup_initial_done"));
        assertEquals(2, app.syncsAsked(SyncUtils.AUTHORITY_SMS));
    }

    @Test
    public void setPrimaryMakesThisDeviceBackUpAndSyncAgain() {
        app.register("ana@example.com", "+33612345678");
        SharedPrefs.editBoolean(app.context, "device_is_primary", false);
        // SET_PRIMARY with true sets the flag and runs SmsInitialBackupService. Afterwards the SMS
        // initial backup is marked done and the full sync is still to do.
        assertTrue(app.push("SET_PRIMARY", "true").contains("SmsInitialBackupService"));
        assertTrue(pref("device_is_primary"));
        assertTrue(pref("sms_backup_initial_done"));
        assertFalse(pref("sms_sync_full_done"));
    }

    @Test
    public void customNotificationIsShown() {
        // The payload is a JSON object whose title and text become the notification's title and
        // text extras.
        app.push("CUSTOM_NOTIFICATION", "{\"title\":\"Hello\",\"text\":\"Your room is ready\"}");
        NotificationManager manager = (NotificationManager) app.context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("Hello", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Your room is ready", notification.extras.getString(Notification.EXTRA_TEXT));
    }

    @Test
    public void callNumberPlacesTheCall() {
        app.push("CALL_NUMBER", "+33612345678");
        // The next started intent must be an ACTION_CALL to a tel: URI built from the pushed
        // number, unchanged.
        Intent call = app.nextStarted();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:+33612345678", call.getDataString());
    }
}
