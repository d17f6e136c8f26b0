package mobi.mellaria.hmp;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.provider.CallLog;
import android.provider.ContactsContract;

import com.android.providers.contacts.CallLogProvider;
import com.android.providers.contacts.ContactsProvider2;
import com.android.providers.telephony.SmsProvider;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Supplier;

import de.greenrobot.event.EventBus;

import mobi.mellaria.hmp.repositories.db.TestDatabase;
import mobi.mellaria.hmp.utils.GcmUtils;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import server.StandInServer;

/**
 * The host's part for tests that run the app: a fresh database and event bus (both are process
 * singletons that outlive a Robolectric test), the server stand-in on server_url's port, and the
 * device's contacts, SMS and call-log providers.
 */
public class AppRule extends ExternalResource {

    public Context context;
    public StandInServer server;
    private final List<ActivityController<? extends Activity>> launched = new ArrayList<>();

    @Override
    protected void before() throws Throwable {
        // The context TestDatabase.fresh returns is the one the rule exposes, so subclasses and
        // tests read prefs and providers through it.
        context = TestDatabase.fresh();
        // With the static field set to null, the next EventBus.getDefault() builds a new bus, so
        // subscribers from an earlier test receive nothing.
        Field bus = EventBus.class.getDeclaredField("defaultInstance");
        bus.setAccessible(true);
        bus.set(null, null);
        GcmUtils.gcm = null; // holds the context of the test that made it
        // 60 is the session length in minutes, as in WsRule.start. A port still held elsewhere
        // raises BindException out of before, which JobsRule retries.
        server = new StandInServer(StandInServer.PORT, 60).start();
        // Binds each provider to its authority, so resolver calls on contacts, "sms" and the call
        // log reach it during the test.
        Robolectric.setupContentProvider(ContactsProvider2.class, ContactsContract.AUTHORITY);
        Robolectric.setupContentProvider(SmsProvider.class, "sms");
        Robolectric.setupContentProvider(CallLogProvider.class, CallLog.AUTHORITY);
    }

    @Override
    protected void after() {
        // Only the server is released here; the database and the bus are replaced by the next
        // before.
        server.stop();
    }

    /** Runs the main looper (where Retrofit and Handler work lands) until done, 10 s at most. */
    public void await(BooleanSupplier done) {
        runLooperUntil(done, 10_000, () -> "timed out");
    }

    /** await's loop, for rules that wait longer or say more when it times out. */
    public static void runLooperUntil(BooleanSupplier done, long millis, Supplier<String> timedOut) {
        // The condition is checked before the first idle, so one that already holds returns
        // without running the looper.
        long end = System.currentTimeMillis() + millis;
        while (!done.getAsBoolean()) {
            // fail throws and ends the loop. The message supplier runs only at that moment, so it
            // can describe the state at the timeout, as WsRule's does with its events.
            if (System.currentTimeMillis() > end) fail(timedOut.get());
            shadowOf(Looper.getMainLooper()).idle();
            try {
                // The short sleep gives background request threads time to post their callbacks
                // before the next idle.
                Thread.sleep(5);
            } catch (InterruptedException e) {
                // An interrupt becomes a test failure instead of being swallowed.
                throw new AssertionError(e);
            }
        }
    }

    /**
     * Starts the activity of an intent the app started, as the system would, and returns it: the
     * screens that finished are paused before it starts, and stopped and destroyed once it shows.
     */
    public Activity launch(Intent intent) throws ClassNotFoundException {
        // The intent must name a component: a null one throws NullPointerException, and a class
        // that is not an Activity throws ClassCastException from asSubclass.
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        List<ActivityController<? extends Activity>> finished = new ArrayList<>();
        for (ActivityController<? extends Activity> shown : launched) {
            // Only screens the app has already finished are paused, and they are paused before the
            // new screen is set up, as the system pauses the leaving screen first.
            if (shown.get().isFinishing()) finished.add(shown.pause());
        }
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
        // Runs whatever the new screen posted before the finished screens are stopped and
        // destroyed.
        shadowOf(Looper.getMainLooper()).idle();
        for (ActivityController<? extends Activity> gone : finished) {
            gone.stop().destroy();
        }
        // Screens that were not finished stay in the list, so a later launch can still retire them
        // once they finish.
        launched.removeAll(finished);
        launched.add(controller);
        return controller.get();
    }

    /** The next activity the app asked to start, or null. */
    public Intent nextStarted() {
        // Each call takes the intent out of the shadow's queue, so successive calls return
        // successive starts and null once the queue is empty.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }
}
