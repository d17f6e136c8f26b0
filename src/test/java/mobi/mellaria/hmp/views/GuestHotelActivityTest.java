/*
 * Drives guest mode end to end through Robolectric. A registered user is faked with the
 * registration flags, the app is opened with its launch intent, and the hotel centre's guest
 * button opens the guest activity. `next` then follows each activity the app starts, in the
 * lifecycle order the system uses. Page script calls are simulated by invoking the WebView
 * bridge's annotated methods on a separate "JavaBridge" thread. An EventBus subscription records
 * any screen-change event posted off the main looper, and an @After check fails the test if there
 * was one. The `opened` controllers are shared by `next` and `fromLauncher`, and AppRule supplies
 * the context, launches, started intents, waiting and the test server.
 */
package mobi.mellaria.hmp.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.RatingBar;
import android.widget.TextView;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import de.greenrobot.event.EventBus;

import mobi.mellaria.hmp.AppRule;
import mobi.mellaria.hmp.R;
import mobi.mellaria.hmp.injects.modules.ClientModule;
import mobi.mellaria.hmp.services.AlarmIntentService;
import mobi.mellaria.hmp.utils.HotelUtils;
import mobi.mellaria.hmp.utils.SharedPrefs;
import mobi.mellaria.hmp.views.events.ReplaceActivityEvent;
import mobi.mellaria.hmp.views.events.ShowFragmentEvent;
import mobi.mellaria.hmp.views.guest.GuestCountdownFragment;
import mobi.mellaria.hmp.views.guest.GuestCreditsFragment;
import mobi.mellaria.hmp.views.guest.GuestFragment;
import mobi.mellaria.hmp.views.guest.GuestHotelFragment;
import mobi.mellaria.hmp.views.guest.GuestLoginFragment;
import mobi.mellaria.hmp.views.guest.GuestLogoutFragment;
import mobi.mellaria.hmp.ws.registration.RegistrationClient;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowToast;
import org.xwalk.core.JavascriptInterface;

/** Guest mode, entered from the main screen's hotel centre. */
@RunWith(RobolectricTestRunner.class)
public class GuestHotelActivityTest {

    /**
     * AppRule supplies the context, launch, nextStarted, await and the server model that the tests
     * read and write.
     */
    @Rule
    public AppRule app = new AppRule();

    /**
     * Every controller built by `next`. Later moves pause, stop or destroy the ones still alive,
     * so at most the newest activity stays resumed.
     */
    private final List<ActivityController<? extends Activity>> opened = new ArrayList<>();
    private final List<Object> offMainThread = new CopyOnWriteArrayList<>();

    /** The bridge, alarm and timer threads must leave the screens' changes to the main thread. */
    @Before
    public void watchScreenChanges() {
        // greenrobot EventBus delivers to methods named onEvent on the posting thread, so
        // Looper.myLooper() in them reveals which thread posted.
        EventBus.getDefault().register(this);
    }

    public void onEvent(ShowFragmentEvent event) {
        // On a plain thread Looper.myLooper() is null, which differs from the main looper, so
        // events from the JavaBridge thread are recorded here.
        if (Looper.myLooper() != Looper.getMainLooper()) offMainThread.add(event.fragmentName);
    }

    public void onEvent(ReplaceActivityEvent event) {
        // Records the requested intent, so a failure shows which activity change came off the main
        // thread.
        if (Looper.myLooper() != Looper.getMainLooper()) offMainThread.add(event.intent);
    }

    @After
    public void screensChangedOnTheMainThreadOnly() {
        // Compared with an empty list, so a failure message lists every change made on the wrong
        // thread.
        assertEquals(List.of(), offMainThread);
    }

    /**
     * Opens the activity the app started last, as the system would: the one that finished itself
     * is paused first and stopped once the new one shows.
     */
    private Activity next(Class<?> expected) throws Exception {
        // Fails at once if the app asked for a different activity than the test expects.
        Intent intent = app.nextStarted();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        // Only activities that called finish() and are not yet destroyed are paused, before the
        // new one is created.
        List<ActivityController<? extends Activity>> finished = new ArrayList<>();
        for (ActivityController<? extends Activity> c : opened) {
            if (c.get().isFinishing() && !c.get().isDestroyed()) finished.add(c.pause());
        }
        // setup() takes the new activity through create, start and resume before the finished ones
        // are stopped, matching the system's order.
        ActivityController<? extends Activity> c = Robolectric.buildActivity(expected.asSubclass(Activity.class), intent).setup();
        opened.add(c);
        // The finished activities are stopped and destroyed only after the new one shows. Their
        // onStop and onDestroy therefore run while the new screen exists.
        for (ActivityController<? extends Activity> f : finished) f.stop().destroy();
        // Runs work posted while the activities changed, such as fragment transactions, before the
        // caller inspects the screen.
        shadowOf(Looper.getMainLooper()).idle();
        return c.get();
    }

    /** The launcher's start, through the splash screen. */
    private Activity fromLauncher(Class<?> expected) throws Exception {
        // Every live activity goes to the background (paused, then stopped) before the launcher
        // intent arrives, as when the user leaves and reopens the app.
        for (ActivityController<? extends Activity> c : opened) {
            if (!c.get().isDestroyed()) c.pause().stop();
        }
        // The package's launcher intent is handed to app.launch. `next` then checks that the
        // activity started after it is the expected one.
        app.launch(app.context.getPackageManager().getLaunchIntentForPackage(app.context.getPackageName()));
        return next(expected);
    }

    /** A registered user's main screen, then the hotel centre's guest entry. */
    private Activity guestMode() throws Exception {
        // The four registration step flags make registration count as done. The extra flag is set
        // too, so launching goes straight to the main screen.
        for (String flag : new String[]{"sign_up_user_done", "sign_up_phone_done", "sign_up_pass_code_done",
                "sign_up_workflow_done", "sign_up_main_ran_since_registration_done"}) {
            SharedPrefs.editBoolean(app.context, flag, true);
        }
        // fromLauncher returns the main screen, and its guest button must start
        // GuestHotelActivity_.
        fromLauncher(MainActivity_.class).findViewById(R.id.hotel_btnGuest).performClick();
        return next(GuestHotelActivity_.class);
    }

    private Fragment shown(Activity guest) {
        // The fragment currently shown in the guest activity's single container, or null if none.
        return guest.getFragmentManager().findFragmentById(R.id.actGuestHotel_fragmentContainer);
    }

    private <T extends Fragment> T click(Activity guest, int id, Class<T> then) {
        // The click goes to a view inside the shown fragment. app.await then waits until the
        // container holds the wanted fragment type, because the change may arrive posted rather
        // than at once.
        shown(guest).getView().findViewById(id).performClick();
        app.await(() -> then.isInstance(shown(guest)));
        return then.cast(shown(guest));
    }

    /**
     * Intro, log-in, credits and then the hotel web fragment, in the order the first test checks.
     */
    private Activity hotelWebApp() throws Exception {
        Activity guest = guestMode();
        click(guest, R.id.guest_btnContinue, GuestLoginFragment.class);
        click(guest, R.id.guestLogin_btnContinue, GuestCreditsFragment.class);
        click(guest, R.id.guest_btnAccept, GuestHotelFragment.class);
        return guest;
    }

    private WebView webView(Activity guest) {
        return shown(guest).getView().findViewById(R.id.guestHotel_xwalkView);
    }

    /** A call from the page's script: on the bridge's own thread, to a method the page may call. */
    private void js(Activity guest, String name, String... args) throws Exception {
        // The object the fragment registered on its WebView under this name is the page's bridge.
        Object bridge = shadowOf(webView(guest)).getJavascriptInterface("MellaRiaMobileAppHandler");
        // Only methods declared by the bridge's class and marked @JavascriptInterface count. This
        // matches what a page could reach.
        for (Method method : bridge.getClass().getDeclaredMethods()) {
            if (method.getName().equals(name) && method.isAnnotationPresent(JavascriptInterface.class)) {
                method.setAccessible(true);
                // A one-element array lets the lambda hand its failure back, since it cannot
                // assign a local variable.
                Throwable[] failure = new Throwable[1];
                // Running on its own thread makes the call arrive off the main looper, like a real
                // script call. Any screen change it makes must be posted back or the @After check
                // fails.
                Thread thread = new Thread(() -> {
                    try {
                        // The string array is passed as the argument list, so one string maps to
                        // each parameter. A count mismatch throws and is reported below.
                        method.invoke(bridge, (Object[]) args);
                    } catch (Throwable t) {
                        failure[0] = t;
                    }
                }, "JavaBridge");
                thread.start();
                // join() waits for the call to end, so prefs written by the bridge are visible to
                // the asserts that follow.
                thread.join();
                // Failures inside the bridge call surface as InvocationTargetException, wrapped
                // here so the test fails with their trace.
                if (failure[0] != null) throw new AssertionError(failure[0]);
                return;
            }
        }
        // Reached when no annotated method has this name.
        throw new AssertionError("no bridge method " + name);
    }

    private String page(String name) {
        // The website_home string resource with a page name appended, e.g. "login" gives the
        // log-in page's URL.
        return app.context.getString(R.string.website_home) + name;
    }

    private String pref(String key) {
        // Cleared values are checked as "" throughout, which is how SharedPrefs.getString reports
        // them.
        return SharedPrefs.getString(app.context, key);
    }

    @Test
    public void introLogInAndCreditsInOrderBackOnlyToastsSplashReopensAtTheLastScreenCancelLeaves() throws Exception {
        Activity guest = guestMode();
        // Guest mode opens on the intro fragment.
        assertTrue(shown(guest) instanceof GuestFragment);
        // Back on the intro only shows a toast and leaves the activity open.
        guest.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(app.context.getString(R.string.guest_back_button_empty), ShadowToast.getTextOfLatestToast());
        assertFalse(guest.isFinishing());

        click(guest, R.id.guest_btnContinue, GuestLoginFragment.class);
        // Going past the intro marks hotel-my-phone as started.
        assertTrue(HotelUtils.isHotelMyPhoneStarted(app.context));
        click(guest, R.id.guestLogin_btnContinue, GuestCreditsFragment.class);

        // Reopening from the launcher must land on the guest activity again, at the credits screen
        // reached before.
        guest = fromLauncher(GuestHotelActivity_.class);
        assertTrue(shown(guest) instanceof GuestCreditsFragment);
        shown(guest).getView().findViewById(R.id.guestCredits_btnCancel).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Cancel on credits clears the started state and finishes the activity, and `next` follows
        // it back to the main screen.
        assertFalse(HotelUtils.isHotelMyPhoneStarted(app.context));
        assertTrue(guest.isFinishing());
        next(MainActivity_.class);
    }

    @Test
    public void webAppLoadsWithStarsBridgeWorksStayStartsLinksOutGoToTheBrowserAndTheAlarmLogsOut() throws Exception {
        // Seven stars and two badges are stored. Only the stars appear in the log-in URL as
        // userStarCount=7.
        SharedPrefs.editInt(app.context, "user_hmp_network_stars", 7);
        SharedPrefs.editInt(app.context, "user_hmp_network_badges", 2);
        Activity guest = hotelWebApp();
        WebView web = webView(guest);
        assertEquals(page("login") + "?userStarCount=7", shadowOf(web).getLastLoadedUrl());

        js(guest, "showToast", "Welcome");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Welcome", ShadowToast.getTextOfLatestToast());
        js(guest, "setUserInfo", "guest-9", "token-9");
        assertEquals("guest-9", pref("hotel_my_phone_user_id"));
        assertEquals("token-9", pref("hotel_my_phone_authentication_session"));

        // Taken before the bridge call, so the stored stay start must be at or after it.
        long before = System.currentTimeMillis();
        // Loading "home" from the log-in page starts the stay. It stores its start time and
        // schedules an alarm.
        js(guest, "loadPage", "home");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(page("home"), shadowOf(web).getLastLoadedUrl());
        long stayStart = SharedPrefs.getLong(app.context, "hotel_my_phone_stay_start");
        assertTrue(stayStart >= before);
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.context.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        // The alarm fires four hours after the stay start: 4 × 60 × 60 × 1000 = 14,400,000 ms
        // later.
        assertEquals(stayStart + 4 * 60 * 60 * 1000L, alarm.triggerAtTime);
        // Only a stay started from the login page sets the alarm.
        js(guest, "loadPage", "checkin");
        // The second page load keeps the first stay start unchanged.
        assertEquals(stayStart, SharedPrefs.getLong(app.context, "hotel_my_phone_stay_start"));

        // false means the WebView loads the URL itself. This holds for pages under website_home
        // and for the payment host below.
        assertFalse(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, page("checkin")));
        assertFalse(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://stripe.com/pay"));
        // Any other host returns true and is handed to an ACTION_VIEW intent, which the next lines
        // check.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://example.org/deal"));
        Intent browser = app.nextStarted();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(Uri.parse("https://example.org/deal"), browser.getData());

        // The stay ends: the alarm's broadcast starts the alarm service, which runs on its own thread.
        alarms.fireAlarm(alarm);
        // Lets the alarm's broadcast receiver run, which starts the alarm service.
        shadowOf(Looper.getMainLooper()).idle();
        Intent service;
        // Other started services are skipped until AlarmIntentService's start comes up.
        do {
            service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        } while (!service.getComponent().getClassName().equals(AlarmIntentService.class.getName()));
        // startCommand hands the intent to the service, whose IntentService worker thread does the
        // work. That is why the result is awaited rather than read at once.
        Robolectric.buildService(AlarmIntentService.class, service).create().startCommand(0, 1);
        app.await(() -> shown(guest) instanceof GuestLogoutFragment);
        // Ending the stay clears the session token and resets the current page to the log-in page.
        assertEquals("", pref("hotel_my_phone_authentication_session"));
        assertEquals("login", pref("hotel_my_phone_current_page"));
    }

    /** The owner's account on the server, signed up through the app's client as ClientModule makes it. */
    private void owner() throws Exception {
        // The credentials are stored first, alongside the ones passed to registerUser.
        SharedPrefs.editString(app.context, "user_email", "ann@example.com");
        SharedPrefs.editString(app.context, "user_password", "secret");
        // The module's static context is assigned before its provider is called.
        ClientModule.context = app.context;
        // The provider method is reached reflectively with setAccessible, so it need not be
        // public.
        Method client = ClientModule.class.getDeclaredMethod("provideRegistrationClient");
        client.setAccessible(true);
        ((RegistrationClient) client.invoke(new ClientModule())).registerUser("ann@example.com", "secret");
        // Sign-up is done once the answer has stored a non-empty user_id.
        app.await(() -> !pref("user_id").isEmpty());
    }

    /**
     * Waits for the logout fragment, sets the rating bar, then continues to the countdown. It
     * returns the countdown's seconds text.
     */
    private TextView rateThenCountdown(Activity guest, int stars) {
        app.await(() -> shown(guest) instanceof GuestLogoutFragment);
        ((RatingBar) shown(guest).getView().findViewById(R.id.guestLogout_rtbRating)).setRating(stars);
        return click(guest, R.id.guestLogout_btnContinue, GuestCountdownFragment.class).getView().findViewById(R.id.guestCountDown_txtCountDown);
    }

    @Test
    public void logoutRatesTheStayThenCountsDownToTheMainScreen() throws Exception {
        owner();
        Activity guest = hotelWebApp();
        js(guest, "setUserInfo", "guest-9", "token-9");
        js(guest, "loadPage", "home");

        js(guest, "logout");
        TextView seconds = rateThenCountdown(guest, 4);
        // Logging out cancels the stay's alarm.
        assertTrue(shadowOf((AlarmManager) app.context.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms().isEmpty());
        // The rating of 4 reaches the owner's account on the server as its star count.
        assertEquals(4, app.server.user("ann@example.com").stars);
        // The countdown starts at 10. The test waits for it to reach 5 and then for the activity
        // to finish by itself.
        assertEquals("10", seconds.getText().toString());
        app.await(() -> seconds.getText().toString().equals("5"));
        app.await(guest::isFinishing);
        // Leaving clears the started state, as cancel does.
        assertFalse(HotelUtils.isHotelMyPhoneStarted(app.context));
        next(MainActivity_.class);
    }

    @Test
    public void exitWithoutLogInLeavesNoStayToRateAndTappingTheCountdownLeavesAtOnce() throws Exception {
        owner();
        Activity guest = hotelWebApp();
        js(guest, "setUserInfo", "guest-9", "token-9");
        // Exiting without a log-in clears the guest user id that setUserInfo stored.
        js(guest, "exitNoLogin");
        assertEquals("", pref("hotel_my_phone_user_id"));
        // Tapping the countdown leaves at once instead of waiting for it to finish.
        rateThenCountdown(guest, 4).performClick();
        // With no stay, the rating is not sent, so the owner's stars stay at 0.
        assertEquals(0, app.server.user("ann@example.com").stars);
        app.await(guest::isFinishing);
        next(MainActivity_.class);
    }
}
