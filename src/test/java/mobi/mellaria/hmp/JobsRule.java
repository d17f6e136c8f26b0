package mobi.mellaria.hmp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.IntentService;
import android.app.Service;
import android.content.AbstractThreadedSyncAdapter;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SyncResult;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.CallLog;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Data;
import android.provider.Telephony;

import java.lang.reflect.Field;
import java.net.BindException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import de.greenrobot.event.EventBus;

import mobi.mellaria.hmp.injects.modules.TestClients;
import mobi.mellaria.hmp.receivers.BatteryStatusReceiver;
import mobi.mellaria.hmp.services.CoreService;
import mobi.mellaria.hmp.sync.SyncUtils;
import mobi.mellaria.hmp.sync.calllogs.CallLogsContentObserver;
import mobi.mellaria.hmp.sync.contacts.ContactsContentObserver;
import mobi.mellaria.hmp.sync.messages.MessagesContentObserver;
import mobi.mellaria.hmp.sync.v2.HmpNetworkSync;
import mobi.mellaria.hmp.utils.GcmUtils;
import mobi.mellaria.hmp.utils.SharedPrefs;
import mobi.mellaria.hmp.ws.device.DeviceClient;
import mobi.mellaria.hmp.ws.device.events.UpdatePhoneNumberConfirmedSuccessEvent;
import mobi.mellaria.hmp.ws.device.events.UpdatePhoneNumberSuccessEvent;
import mobi.mellaria.hmp.ws.events.ClientFailureEvent;
import mobi.mellaria.hmp.ws.registration.events.RegisterUserSuccessEvent;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;

import server.StandInServer;

/**
 * AppRule for the background jobs: it also forgets the app's other process singletons (content
 * observers, the HMP network sync's first-run mark, GCM client, last battery level sent), keeps
 * the app start's CoreService request aside (coreStart), signs users up on the server stand-in,
 * and runs the services and sync adapters that the app asks for, as the system would.
 */
public class JobsRule extends AppRule {

    /**
     * The one password given to every user this rule registers; it is written to prefs and sent to
     * registerUser.
     */
    public static final String PASSWORD = "secret12";

    /** The CoreService start that App asked for. */
    public Intent coreStart;

    @Override
    protected void before() throws Throwable {
        // The port is server_url's, shared with any other test run on this machine: wait for it.
        for (long end = System.currentTimeMillis() + 600_000; ; Thread.sleep(100)) {
            // The loop breaks only when super.before succeeds. Each BindException waits 100 ms, up
            // to 600 000 ms (ten minutes), and is then rethrown. A retry reruns the whole
            // inherited set-up, database and bus included.
            try {
                super.before();
                break;
            } catch (BindException e) {
                if (System.currentTimeMillis() > end) throw e;
            }
        }
        // Each forget writes a static field back to the value a new process would hold, so state
        // from an earlier test cannot leak into this one.
        forget(MessagesContentObserver.class, "instance", null);
        forget(ContactsContentObserver.class, "instance", null);
        forget(CallLogsContentObserver.class, "instance", null);
        forget(HmpNetworkSync.class, "syncedInThisProcess", false);
        forget(GcmUtils.class, "gcm", null);
        forget(BatteryStatusReceiver.class, "lastLevelSent", -1);
        // This takes the first queued service start out of the queue and requires it to be
        // CoreService; runServices therefore only sees starts made after set-up.
        coreStart = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(CoreService.class.getName(), coreStart.getComponent().getClassName());
    }

    /**
     * Works on static fields only, because set is given a null target; a misspelt field name
     * throws NoSuchFieldException out of before.
     */
    private static void forget(Class<?> type, String name, Object value) throws ReflectiveOperationException {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    /** Signs a user up with a confirmed French number; the prefs are the registration's, on the primary. */
    public StandInServer.User register(String email, String phoneNumber) {
        // Credentials are written before registerUser, the same way WsRule.signUp does. device_id
        // is blanked so the id read after the success event comes from this registration.
        SharedPrefs.editString(context, "user_email", email);
        SharedPrefs.editString(context, "user_password", PASSWORD);
        SharedPrefs.editString(context, "device_id", "");
        // From here until unregister, onEvent records every event the clients post. The three
        // awaitEvent calls share that list, and each one clears it.
        EventBus.getDefault().register(this);
        TestClients.registration().registerUser(email, PASSWORD);
        awaitEvent(RegisterUserSuccessEvent.class);
        // The server's device record holds the pass code that confirmPhoneNumber needs, the code a
        // real user would receive.
        StandInServer.Device device = server.user(email).devices.get(SharedPrefs.getString(context, "device_id"));
        DeviceClient client = TestClients.device();
        // FRA is sent with the number as its country; registered later stores the same code.
        client.updatePhoneNumber(phoneNumber, "FRA");
        awaitEvent(UpdatePhoneNumberSuccessEvent.class);
        client.confirmPhoneNumber(device.passCode);
        awaitEvent(UpdatePhoneNumberConfirmedSuccessEvent.class);
        EventBus.getDefault().unregister(this);
        // The number and the GCM flag are written only after all three steps have succeeded.
        SharedPrefs.editString(context, "user_phone_number", phoneNumber);
        SharedPrefs.editBoolean(context, "sign_up_ws_gcm_ok", true);
        registered();
        // The server's record is read again, so the caller gets the user with the confirmed
        // device.
        return server.user(email);
    }

    /**
     * A copy-on-write list, so awaitEvent can iterate it while onEvent keeps adding without a
     * ConcurrentModificationException.
     */
    private final List<Object> events = new CopyOnWriteArrayList<>();

    /**
     * The bus calls this for every posted event, because the parameter type is Object.
     */
    public void onEvent(Object event) {
        events.add(event);
    }

    private void awaitEvent(Class<?> success) {
        // Stops at the wanted success or at any ClientFailureEvent. A failure in the list fails
        // the test with its class and getFailure text, even if the success also arrived.
        await(() -> events.stream().anyMatch(e -> success.isInstance(e) || e instanceof ClientFailureEvent));
        for (Object event : events) {
            if (event instanceof ClientFailureEvent) fail(event.getClass().getSimpleName() + " " + ((ClientFailureEvent) event).getFailure());
        }
        // Clearing the list keeps the next wait from matching events of this step.
        events.clear();
    }

    /** The prefs that a registration leaves, but the account: done, in France, on the primary device. */
    public void registered() {
        // Writes only the five flags and the country, not the credentials, so a test can call it
        // alone to look registered without a server round trip.
        for (String done : new String[]{"sign_up_user_done", "sign_up_phone_done", "sign_up_pass_code_done", "sign_up_workflow_done", "device_is_primary"}) {
            SharedPrefs.editBoolean(context, done, true);
        }
        SharedPrefs.editString(context, "user_country_iso_code", "FRA");
    }

    /** Signs another user up from another phone: this phone's prefs stay as they were. */
    public StandInServer.User registerElsewhere(String email, String phoneNumber) {
        // Snapshots the "mellaria" file; register's writes are undone only if SharedPrefs writes
        // to this same file.
        SharedPreferences prefs = context.getSharedPreferences("mellaria", Context.MODE_PRIVATE);
        // Copied before register runs, so the kept values are the ones from before it.
        Map<String, ?> kept = new HashMap<>(prefs.getAll());
        StandInServer.User user = register(email, phoneNumber);
        // clear followed by re-putting the kept entries drops every key register added and
        // restores the ones it changed; commit writes before returning.
        SharedPreferences.Editor editor = prefs.edit().clear();
        kept.forEach((key, value) -> {
            // Types other than Boolean, Integer and Long are cast to String, so a Float or a
            // string-set value would throw ClassCastException here.
            if (value instanceof Boolean) editor.putBoolean(key, (Boolean) value);
            else if (value instanceof Integer) editor.putInt(key, (Integer) value);
            else if (value instanceof Long) editor.putLong(key, (Long) value);
            else editor.putString(key, (String) value);
        });
        editor.commit();
        return user;
    }

    private void insert(Uri uri, Object... columnsAndValues) {
        ContentValues row = new ContentValues();
        // Arguments alternate column and value, e.g. (ADDRESS, a, TYPE, 1) gives two columns.
        // Every value is stored as String.valueOf, and an odd count throws
        // ArrayIndexOutOfBoundsException.
        for (int i = 0; i < columnsAndValues.length; i += 2) row.put((String) columnsAndValues[i], String.valueOf(columnsAndValues[i + 1]));
        context.getContentResolver().insert(uri, row);
    }

    /** A contact of the device's address book, one phone row per number. */
    public void deviceContact(long id, String name, String... numbers) {
        for (String number : numbers) {
            // One Data row per number, all with the same contact id and the lookup key "lookup"
            // plus id. With no numbers nothing is inserted, so the contact does not exist.
            insert(Data.CONTENT_URI, Data.CONTACT_ID, id, Data.LOOKUP_KEY, "lookup" + id, Data.DISPLAY_NAME, name,
                    Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE, Data.DATA1, number, Data.DATA2, Phone.TYPE_MOBILE);
        }
    }

    /** An SMS in the device's store, of a Telephony.Sms type. */
    public void deviceSms(String address, String body, int type) {
        // The type goes in through insert's String.valueOf, like every other value.
        insert(Telephony.Sms.CONTENT_URI, Telephony.Sms.ADDRESS, address, Telephony.Sms.BODY, body, Telephony.Sms.TYPE, type);
    }

    /** A one-minute call in the device's call log, of a CallLog.Calls type. */
    public void deviceCall(String number, int type) {
        // DURATION is 60 seconds, the call log's unit, and DATE is the insertion time in
        // milliseconds.
        insert(CallLog.Calls.CONTENT_URI, CallLog.Calls.NUMBER, number, CallLog.Calls.TYPE, type,
                CallLog.Calls.DATE, System.currentTimeMillis(), CallLog.Calls.DURATION, 60);
    }

    /** AppRule's, with 30 s: a run's first requests can be slow on a busy machine. */
    @Override
    public void await(BooleanSupplier done) {
        // awaitEvent also waits with this longer timeout, since this overrides AppRule.await.
        runLooperUntil(done, 30_000, () -> "timed out");
    }

    /** Runs what is due on the main looper (broadcasts, callbacks). */
    public void idle() {
        // Runs only tasks already due; nothing here waits for work still to be posted.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs a service start as the system would: an IntentService's work on the calling thread. */
    @SuppressWarnings("unchecked")
    public void run(Intent start) {
        try {
            Class<?> type = Class.forName(start.getComponent().getClassName());
            // An IntentService gets create, one synchronous handleIntent and destroy. Any other
            // service gets create and a single startCommand with flags 0 and start id 1, and is
            // never destroyed.
            if (IntentService.class.isAssignableFrom(type)) {
                Robolectric.buildIntentService((Class<IntentService>) type, start).create().handleIntent().destroy();
            } else {
                Robolectric.buildService((Class<Service>) type, start).create().startCommand(0, 1);
            }
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Runs the services the app asked to start, and those they start, in order; their names. */
    public List<String> runServices() {
        List<String> names = new ArrayList<>();
        // Each pass takes the next queued start. Services started by the one being run join the
        // queue and run in turn, so the loop ends only once nothing is queued.
        for (Intent start; (start = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; ) {
            // The greedy pattern keeps what follows the last dot, e.g. ".services.CoreService"
            // becomes "CoreService".
            names.add(start.getComponent().getShortClassName().replaceFirst(".*\\.", ""));
            run(start);
        }
        return names;
    }

    /** Delivers a push command as GCM does, then runs the services that it starts; their names. */
    public List<String> push(String command, String parameters) {
        String pkg = context.getPackageName();
        // GCM's receive action, limited to this package and carrying its category; command and
        // parameters are the push's extras, and the null argument asks for no receiver permission.
        context.sendOrderedBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").setPackage(pkg).addCategory(pkg)
                .putExtra("command", command).putExtra("parameters", parameters), null);
        // Idling delivers the broadcast, so its receivers queue their services before runServices
        // drains them.
        idle();
        return runServices();
    }

    /** Runs a sync adapter as the sync framework does for a request under the app's account. */
    public void sync(AbstractThreadedSyncAdapter adapter, Bundle extras) {
        // Runs on the test thread with a null authority and provider client; the new SyncResult is
        // not returned, so tests check only side effects.
        adapter.onPerformSync(SyncUtils.getAccount(context), extras, null, null, new SyncResult());
    }

    /** How many syncs the app asked for on this authority. */
    public int syncsAsked(String authority) {
        // The true argument creates a missing status entry, so an authority that was never
        // requested counts 0.
        return ShadowContentResolver.getStatus(SyncUtils.getAccount(context), authority, true).syncRequests;
    }
}
