/*
 * Checks what the core service sets up: content observers on the SMS, call log and contacts URIs
 * plus a receiver for battery-changed broadcasts, whether it is started through the rule's
 * coreStart or by the boot broadcast. assertWatching holds those checks for both start paths. The
 * last test sets the GCM re-register flag and checks that a fresh registration id is stored in the
 * preferences and recorded on the server for this device.
 */
package mobi.mellaria.hmp.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.database.ContentObserver;
import android.net.Uri;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.provider.Telephony;

import java.util.Arrays;

import mobi.mellaria.hmp.JobsRule;
import mobi.mellaria.hmp.receivers.BatteryStatusReceiver;
import mobi.mellaria.hmp.sync.calllogs.CallLogsContentObserver;
import mobi.mellaria.hmp.sync.contacts.ContactsContentObserver;
import mobi.mellaria.hmp.sync.messages.MessagesContentObserver;
import mobi.mellaria.hmp.utils.SharedPrefs;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import server.StandInServer;

/** The core service on app start and at boot; a new GCM id sent to the server. */
@RunWith(RobolectricTestRunner.class)
public class CoreServiceTest {

    @Rule
    public JobsRule app = new JobsRule();

    /**
     * True if any observer the shadow content resolver holds for exactly this URI is an instance
     * of the given class; other observers on the same URI don't count.
     */
    private boolean observed(Uri uri, Class<?> observer) {
        for (ContentObserver registered : shadowOf(app.context.getContentResolver()).getContentObservers(uri)) {
            if (observer.isInstance(registered)) return true;
        }
        return false;
    }

    private void assertWatching() {
        assertTrue(observed(Telephony.Sms.CONTENT_URI, MessagesContentObserver.class));
        assertTrue(observed(CallLog.CONTENT_URI, CallLogsContentObserver.class));
        assertTrue(observed(ContactsContract.AUTHORITY_URI, ContactsContentObserver.class));
        boolean battery = false;
        // Looks up every registered receiver whose filter matches a battery-changed intent and
        // requires one of them to be a BatteryStatusReceiver.
        for (BroadcastReceiver receiver : shadowOf((Application) app.context).getReceiversForIntent(new Intent(Intent.ACTION_BATTERY_CHANGED))) {
            battery |= receiver instanceof BatteryStatusReceiver;
        }
        assertTrue(battery);
    }

    @Test
    public void appStartWatchesTheDeviceAndTheBattery() {
        app.run(app.coreStart);
        assertWatching();
    }

    @Test
    public void bootStartsItToo() {
        app.context.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        // Lets the boot broadcast reach its receiver so the services it starts are queued before
        // runServices drains them.
        app.idle();
        assertEquals(Arrays.asList("CoreService", "ContactsUpdatesService"), app.runServices());
        // Boot also marks GCM for re-registration.
        assertTrue(SharedPrefs.getBoolean(app.context, "gcm_should_re_register"));
        assertWatching();
    }

    @Test
    public void aNewGcmIdGoesToTheServer() {
        StandInServer.User user = app.register("ana@example.com", "+33612345678");
        SharedPrefs.editBoolean(app.context, "gcm_should_re_register", true);
        app.run(app.coreStart);
        // The flag is cleared only once the new id has gone out, so this waits for the round trip
        // to the server.
        app.await(() -> !SharedPrefs.getBoolean(app.context, "gcm_should_re_register"));
        String id = SharedPrefs.getString(app.context, "gcm_registration_id");
        assertTrue(id.startsWith("APA91b"));
        // The server's entry for this device, looked up by the stored device id, holds the same
        // id.
        assertEquals(id, user.devices.get(SharedPrefs.getString(app.context, "device_id")).gcmId);
    }
}
