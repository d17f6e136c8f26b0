/*
 * Builds the state a registered user's main screen starts from and gives tests small helpers to
 * act on it. Accounts and phones are made on app.server through the app's own registration and
 * device clients. Because those clients write to the app's prefs, member() snapshots the prefs and
 * restores them after signing up. Contacts, SMS and calls are written to the device's content
 * providers. backupAndSync then runs the backup services and sync adapters directly, waiting on
 * their prefs flags. Activities are driven through one shared `shown` controller, so launch,
 * leaveAndReturn and follow must be used in the order the app's screens would occur.
 */
package mobi.mellaria.hmp.views;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.IntentService;
import android.app.Service;
import android.content.AbstractThreadedSyncAdapter;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.SyncResult;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Binder;
import android.os.Bundle;
import android.os.IInterface;
import android.os.Looper;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.Telephony;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import mobi.mellaria.hmp.AppRule;
import mobi.mellaria.hmp.injects.modules.TestClients;
import mobi.mellaria.hmp.model.contact.Contact;
import mobi.mellaria.hmp.model.contact.repositories.ContactRepositoryDB;
import mobi.mellaria.hmp.services.CallLogsInitialBackupService;
import mobi.mellaria.hmp.services.ContactsInitialBackupService;
import mobi.mellaria.hmp.services.ContactsMergeService;
import mobi.mellaria.hmp.services.SmsInitialBackupService;
import mobi.mellaria.hmp.sync.SyncUtils;
import mobi.mellaria.hmp.sync.calllogs.CallLogsSyncAdapter;
import mobi.mellaria.hmp.sync.contacts.ContactsSyncAdapter;
import mobi.mellaria.hmp.sync.hmpnetwork.HmpNetworkSyncAdapter;
import mobi.mellaria.hmp.sync.messages.MessagesSyncAdapter;
import mobi.mellaria.hmp.sync.utils.CallLogSyncUtils;
import mobi.mellaria.hmp.utils.Devices;
import mobi.mellaria.hmp.utils.SharedPrefs;
import mobi.mellaria.hmp.ws.device.DeviceClient;
import mobi.mellaria.hmp.ws.registration.RegistrationClient;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowServiceManager;

import server.StandInServer;

/**
 * The main screen as a registered user reaches it: an account with a confirmed phone on the server
 * stand-in (signed up and confirmed through the app's clients) and the registration flags set;
 * contacts, SMS and calls put on the device stand-ins, copied by the initial backups and synced
 * with the server, which makes a contact holding another member's number a network member.
 */
public class MainScreen {

    /**
     * This phone's user, used by user() for the account and the confirmed number.
     */
    public static final String ME = "me@example.org";
    public static final String MY_NUMBER = "+33622222222";

    public final AppRule app;
    public final Context context;
    /**
     * Both clients store what the server returns in the app's prefs, such as user_id and
     * device_id.
     */
    private final RegistrationClient registration;
    private final DeviceClient device;
    /**
     * Raised once per contact() call, so each contact gets its own CONTACT_ID and lookup key,
     * starting at 1.
     */
    private long nativeContactId;
    /**
     * The activity on screen. It is null before the first launch and after follow() destroys a
     * finished one.
     */
    private ActivityController<? extends Activity> shown;

    public MainScreen(AppRule app) {
        this.app = app;
        context = app.context;
        registration = TestClients.registration();
        device = TestClients.device();
    }

    /**
     * Another user of the app, whose confirmed phone makes a contact with this number a network
     * member. Signed up through this phone's clients, which keep what they store in the prefs:
     * those are put back as they were.
     */
    public void member(String email, String number) {
        // A snapshot of every entry, copied before signUp and confirm overwrite user_email,
        // user_id and similar keys.
        SharedPreferences prefs = context.getSharedPreferences("mellaria", Context.MODE_PRIVATE);
        Map<String, ?> kept = new HashMap<>(prefs.getAll());
        signUp(email);
        confirm(email, number);
        // Clearing first removes keys the other account added. Only String, Boolean, Integer and
        // Long values are put back.
        SharedPreferences.Editor editor = prefs.edit().clear();
        for (Map.Entry<String, ?> entry : kept.entrySet()) {
            Object value = entry.getValue();
            if (value instanceof String) editor.putString(entry.getKey(), (String) value);
            if (value instanceof Boolean) editor.putBoolean(entry.getKey(), (Boolean) value);
            if (value instanceof Integer) editor.putInt(entry.getKey(), (Integer) value);
            if (value instanceof Long) editor.putLong(entry.getKey(), (Long) value);
        }
        // commit() writes before returning, so the next step reads the restored values.
        editor.commit();
    }

    /** This phone's user, registered as the registration screens leave it (tutorial seen). */
    public void user() {
        // Sign-up must come first: confirm reads the device_id pref the sign-up stored.
        signUp(ME);
        confirm(ME, MY_NUMBER);
        // The device is marked primary, and the flags make registration count as done with the
        // main screen already run.
        Devices.setAsPrimary(context);
        for (String flag : new String[]{"sign_up_user_done", "sign_up_phone_done", "sign_up_pass_code_done",
                "sign_up_workflow_done", "sign_up_main_ran_since_registration_done"}) {
            SharedPrefs.editBoolean(context, flag, true);
        }
    }

    private void signUp(String email) {
        SharedPrefs.editString(context, "user_email", email);
        SharedPrefs.editString(context, "user_password", "secret123");
        registration.registerUser(email, "secret123");
        // Waiting for the stored user_id to match this account matters after member(). An id left
        // over from another account must not end the wait.
        app.await(() -> app.server.user(email) != null
                && app.server.user(email).id.equals(SharedPrefs.getString(context, "user_id")));
    }

    private void confirm(String email, String number) {
        // The device is found by the device_id pref from the preceding signUp, so the phone is
        // attached to that account.
        StandInServer.Device phone = app.server.user(email).devices.get(SharedPrefs.getString(context, "device_id"));
        device.updatePhoneNumber(number, "FRA");
        // The server gives the device a pass code once the number is sent, and confirming with it
        // sets phoneConfirmed.
        app.await(() -> phone.passCode != null);
        device.confirmPhoneNumber(phone.passCode);
        app.await(() -> phone.phoneConfirmed);
        // The app's own record of the number, which the server step does not write.
        SharedPrefs.editString(context, "user_phone_number", number);
    }

    /** A contact in the phone book, with mobile numbers. */
    public void contact(String name, String... numbers) {
        // One Data row per number, all under the same contact id. With no numbers the id is still
        // used up but nothing is inserted.
        nativeContactId++;
        for (String number : numbers) {
            ContentValues row = new ContentValues();
            row.put(ContactsContract.Data.CONTACT_ID, nativeContactId);
            row.put(ContactsContract.Data.LOOKUP_KEY, "lookup" + nativeContactId);
            row.put(ContactsContract.Data.DISPLAY_NAME, name);
            row.put(ContactsContract.Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE);
            row.put(Phone.NUMBER, number);
            // Phone.TYPE is stored as a string of TYPE_MOBILE.
            row.put(Phone.TYPE, String.valueOf(Phone.TYPE_MOBILE));
            context.getContentResolver().insert(ContactsContract.Data.CONTENT_URI, row);
        }
    }

    /** An SMS on the phone; type is a Telephony.Sms.MESSAGE_TYPE_*. */
    public void sms(String number, String body, int type, boolean read, long date) {
        ContentValues row = new ContentValues();
        row.put(Telephony.Sms.ADDRESS, number);
        row.put(Telephony.Sms.BODY, body);
        row.put(Telephony.Sms.TYPE, type);
        // The read state is stored as 1 or 0.
        row.put(Telephony.Sms.READ, read ? 1 : 0);
        row.put(Telephony.Sms.DATE, date);
        context.getContentResolver().insert(Uri.parse("content://sms/"), row);
    }

    /** A call in the call log. */
    public void call(String number, long date) {
        ContentValues row = new ContentValues();
        row.put(CallLog.Calls.NUMBER, number);
        // Always an outgoing call of 60 seconds.
        row.put(CallLog.Calls.TYPE, CallLog.Calls.OUTGOING_TYPE);
        row.put(CallLog.Calls.DATE, date);
        row.put(CallLog.Calls.DURATION, 60);
        context.getContentResolver().insert(CallLog.Calls.CONTENT_URI, row);
    }

    /**
     * The initial backups and merge, then the full contacts, SMS and call-log syncs, as the app
     * runs them after registration; waits until this many contacts are network members.
     */
    public void backupAndSync(int members) throws Exception {
        // Backups and the merge run in the calling thread, one after another, before any sync.
        run(SmsInitialBackupService.class);
        run(CallLogsInitialBackupService.class);
        run(ContactsInitialBackupService.class);
        run(ContactsMergeService.class);
        sync(new ContactsSyncAdapter(context, true), SyncUtils.AUTHORITY_CONTACTS);
        // The contacts sync must both finish its full pass and leave exactly `members` contacts
        // marked as network members, e.g. 1 when one contact holds a member's number.
        app.await(() -> SharedPrefs.getBoolean(context, "contacts_sync_full_done")
                && new ContactRepositoryDB(context).getAllMellaRia().size() == members);
        // SMS and call logs sync only after contacts, then both full-sync flags are awaited.
        sync(new MessagesSyncAdapter(context, true), SyncUtils.AUTHORITY_SMS);
        sync(new CallLogsSyncAdapter(context, true), SyncUtils.AUTHORITY_CALL_LOGS);
        app.await(() -> SharedPrefs.getBoolean(context, "sms_sync_full_done") && CallLogSyncUtils.isFullSyncDone(context));
    }

    /** A sync as the framework runs it, with the app's sync account. */
    private void sync(AbstractThreadedSyncAdapter adapter, String authority) {
        // Called directly with the app's sync account, empty extras, no provider client and a
        // fresh SyncResult.
        adapter.onPerformSync(SyncUtils.getAccount(context), new Bundle(), authority, null, new SyncResult());
    }

    /** A contacts sync (after the full one, the deltas). */
    public void syncContacts() {
        sync(new ContactsSyncAdapter(context, true), SyncUtils.AUTHORITY_CONTACTS);
        // After the full sync a contacts sync runs deltas. This waits until their in-progress flag
        // clears.
        app.await(() -> !SharedPrefs.getBoolean(context, "contacts_sync_deltas_doing"));
    }

    public void syncSms() {
        sync(new MessagesSyncAdapter(context, true), SyncUtils.AUTHORITY_SMS);
        // Same as syncContacts, for the SMS deltas flag.
        app.await(() -> !SharedPrefs.getBoolean(context, "sms_sync_deltas_doing"));
    }

    /** The stars and badges of the user's network. */
    public void syncNetwork() {
        // No wait follows, so a test must wait for the network stars itself.
        sync(new HmpNetworkSyncAdapter(context, true), SyncUtils.AUTHORITY_HMP_NETWORK);
    }

    /** The phone's SMS service, which the host lacks (SmsManager asks it for the subscription). */
    public void smsService() throws Exception {
        // The hidden ISms interface is loaded by name, since it is not public API.
        Class<? extends IInterface> service = Class.forName("com.android.internal.telephony.ISms").asSubclass(IInterface.class);
        Binder binder = new Binder();
        // Every call answers asBinder with the binder, any int with 1, any boolean with false and
        // anything else with null. A subscription asked for is therefore 1.
        IInterface sms = (IInterface) Proxy.newProxyInstance(service.getClassLoader(), new Class<?>[]{service}, (proxy, method, args) ->
                method.getName().equals("asBinder") ? binder : method.getReturnType() == int.class ? 1 : method.getReturnType() == boolean.class ? false : null);
        // attachInterface makes queryLocalInterface on the binder return the proxy itself.
        binder.attachInterface(sms, service.getName());
        // Registered under "isms", the name the service lookup uses.
        ShadowServiceManager.addBinderService("isms", service, sms);
    }

    /** The Twitter app, as far as the package manager tells of it. */
    public void installTwitter() {
        ComponentName twitter = new ComponentName("com.twitter.android", "com.twitter.android.StartActivity");
        ShadowPackageManager packages = shadowOf(context.getPackageManager());
        // A launcher activity plus a MAIN/LAUNCHER filter, so launch-intent lookups for that
        // package resolve.
        packages.addActivityIfNotPresent(twitter);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        packages.addIntentFilterForActivity(twitter, launcher);
    }

    /** An intent service's work, as the framework runs it on its worker. */
    public void run(Class<? extends IntentService> type) throws Exception {
        run(new Intent(context, type));
    }

    public void run(Intent intent) throws Exception {
        // The service class comes from the intent's component, so the intent must name an
        // IntentService.
        Class<? extends IntentService> type = Class.forName(intent.getComponent().getClassName()).asSubclass(IntentService.class);
        // create() runs the service's onCreate. onStartCommand is not called, so no worker thread
        // is started.
        IntentService service = Robolectric.buildService(type, intent).create().get();
        // onHandleIntent is protected and is called reflectively on the calling thread. The work
        // is finished when run returns.
        Method work = IntentService.class.getDeclaredMethod("onHandleIntent", Intent.class);
        work.setAccessible(true);
        work.invoke(service, intent);
    }

    /** The next start of this service that the app asked for, or null; other services' are passed. */
    public Intent started(Class<? extends Service> type) {
        // Other services' starts are taken off the queue and lost, so a later call cannot see
        // them.
        for (Intent intent; (intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; ) {
            if (intent.getComponent().getClassName().equals(type.getName())) return intent;
        }
        return null;
    }

    public Contact contactNamed(String name) {
        // The first stored contact whose fullName equals the name, or null.
        for (Contact contact : new ContactRepositoryDB(context).getAll()) {
            if (name.equals(contact.fullName)) return contact;
        }
        return null;
    }

    /** The main screen, opened as the splash screen opens it. */
    public MainActivity_ open() throws Exception {
        Intent intent = new Intent(context, MainActivity_.class);
        // The extra's value is the string "true", as the splash screen sends it.
        intent.putExtra(MainActivity.EXTRA_FROM_SPLASH_SCREEN, "true");
        return (MainActivity_) launch(intent);
    }

    /** Starts an activity as the system would, the one shown before going to the back. */
    public Activity launch(Intent intent) throws Exception {
        // The previous activity is paused and stopped but never destroyed, like an activity left
        // on the back stack.
        if (shown != null) shown.pause().stop();
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        shown = Robolectric.buildActivity(type, intent).setup();
        idle();
        return shown.get();
    }

    /** The user leaves the app and comes back to the shown activity. */
    public void leaveAndReturn() {
        // The full background-and-return cycle, then an idle so reloads triggered on resume can
        // post back.
        shown.pause().stop().restart().start().resume();
        idle();
    }

    /** The activity the shown one asked for, after the shown one finished, as the system goes on. */
    public Activity follow() throws Exception {
        // A finished activity is destroyed and dropped, so launch does not pause it a second time.
        if (shown.get().isFinishing()) {
            shown.pause().stop().destroy();
            shown = null;
        }
        return launch(app.nextStarted());
    }

    /** Runs the main looper until the screens' loaders (background work that posts back) settle. */
    public void idle() {
        // Twenty rounds of idle plus a 10 ms sleep give background loaders at least 200 ms to post
        // results to the main looper.
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The texts of the messages a member got in their SMS store on the server. */
    public List<String> received(String email) {
        List<String> texts = new ArrayList<>();
        // A user with no "sms" store yields an empty list. Only rows typed INCOMING are kept.
        for (StandInServer.Row row : app.server.user(email).stores.getOrDefault("sms", new HashMap<>()).values()) {
            if ("INCOMING".equals(row.object.get("type").getAsString())) texts.add(row.object.get("text").getAsString());
        }
        return texts;
    }

    /** The main screen's side panels. */
    public static SlidingMenu panels(MainActivity activity) {
        return activity.slidingMenu;
    }

    public static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The texts that a list's rows show in the view with this id. */
    public static List<String> texts(ListView list, int textId) {
        List<String> texts = new ArrayList<>();
        // Counts from the adapter, so rows scrolled out of view are included. Each row is built
        // fresh with a null convertView.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            texts.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(textId)).getText().toString());
        }
        return texts;
    }

    /** A list's row as shown, or as its adapter makes it when the list isn't laid out. */
    public static View row(ListView list, int position) {
        // Child indexes are relative to the first visible row. getChildAt returns null for a row
        // not laid out.
        View row = list.getChildAt(position - list.getFirstVisiblePosition());
        return row != null ? row : list.getAdapter().getView(position, null, list);
    }

    /** A tap on a list's row. */
    public static void click(ListView list, int position) {
        // The item id is taken from the list, as a real tap would pass it.
        list.performItemClick(row(list, position), position, list.getItemIdAtPosition(position));
    }

    /** Saves what a window shows as target/screens/NAME.png. */
    public static void save(View decor, String name) throws IOException {
        // Running pending main-looper work first lets layout and posted updates reach the view
        // before it is drawn.
        shadowOf(Looper.getMainLooper()).idle();
        File screens = new File("target/screens");
        screens.mkdirs();
        // The view must already have a size, since Bitmap.createBitmap rejects a width or height
        // of 0.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(new File(screens, name + ".png"))) {
            // PNG is lossless, so the quality of 100 has no effect on the file.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    public static void save(Activity activity, String name) throws IOException {
        // The window's decor view, so the screenshot includes everything the window draws.
        save(activity.getWindow().getDecorView(), name);
    }
}
