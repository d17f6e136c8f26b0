/*
 * Checks what the application does at startup and where the splash screen routes, based on
 * registration flags in SharedPrefs. routeFromLauncher confirms that the launcher intent targets
 * the splash screen, launches it and returns the class of the activity it starts next.
 */
package mobi.mellaria.hmp.views;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

import mobi.mellaria.hmp.AppRule;
import mobi.mellaria.hmp.services.CoreService;
import mobi.mellaria.hmp.utils.SharedPrefs;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The app's start and the splash screen's routing. */
@RunWith(RobolectricTestRunner.class)
public class SplashScreenActivityTest {

    @Rule
    public AppRule app = new AppRule();

    private String routeFromLauncher() throws Exception {
        Intent launcher = app.context.getPackageManager().getLaunchIntentForPackage(app.context.getPackageName());
        assertEquals(SplashScreenActivity.class.getName(), launcher.getComponent().getClassName());
        app.launch(launcher);
        return app.nextStarted().getComponent().getClassName();
    }

    private void registered() {
        // Sets all four step flags, the state the tests treat as a finished registration.
        for (String step : new String[]{"sign_up_user_done", "sign_up_phone_done", "sign_up_pass_code_done", "sign_up_workflow_done"}) {
            SharedPrefs.editBoolean(app.context, step, true);
        }
    }

    @Test
    public void startsTheCoreService() {
        // The service is started while the application is created, before any test code runs, so
        // it is read from the application's shadow.
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(CoreService.class.getName(), service.getComponent().getClassName());
    }

    @Test
    public void anUncaughtErrorStillReachesTheEarlierHandler() throws Exception {
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        List<Throwable> earlier = new ArrayList<>();
        // A recording handler is installed before onCreate runs again, so the handler the app
        // installs sees it as the earlier one. join makes sure the crash was handled before the
        // assertion, and the finally block restores the previous handler.
        Thread.setDefaultUncaughtExceptionHandler((thread, ex) -> earlier.add(ex));
        try {
            RuntimeEnvironment.getApplication().onCreate();
            Thread crash = new Thread(() -> { throw new IllegalStateException("crash"); });
            crash.start();
            crash.join();
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
        assertEquals("crash", earlier.get(0).getMessage());
    }

    @Test
    public void freshInstallOpensRegistration() throws Exception {
        assertEquals(RegistrationActivity_.class.getName(), routeFromLauncher());
    }

    @Test
    public void registeredUserOpensTheMainScreen() throws Exception {
        registered();
        assertEquals(MainActivity_.class.getName(), routeFromLauncher());
    }

    @Test
    public void guestModeOpensTheGuestScreen() throws Exception {
        registered();
        // On top of a full registration, the guest flag takes precedence over the main screen.
        SharedPrefs.editBoolean(app.context, "guest_hotel_activated", true);
        assertEquals(GuestHotelActivity_.class.getName(), routeFromLauncher());
    }
}
