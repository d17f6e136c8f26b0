/*
 * Main screen for a registered user: a hotel fragment in the centre, with a contacts panel sliding
 * in from the left and a messages panel from the right. onCreate builds the SlidingMenu and fills
 * all three containers. bind then either sends an unregistered user to RegistrationActivity or,
 * when launched from the splash screen, reports the launch to Mixpanel and, on the first run after
 * registration, starts the contacts service and moves to the tutorial. onResume opens the messages
 * panel when an intent extra asks for it, and EventBus handlers open panels or replace the
 * activity.
 */
package mobi.mellaria.hmp.views;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.mixpanel.android.mpmetrics.MixpanelAPI;

import de.greenrobot.event.EventBus;

import java.util.Date;

import mobi.mellaria.hmp.R;
import mobi.mellaria.hmp.injects.base.BaseActivity;
import mobi.mellaria.hmp.services.ContactsStrictifyService;
import mobi.mellaria.hmp.utils.ActivityUtils;
import mobi.mellaria.hmp.utils.ExceptionsHandler;
import mobi.mellaria.hmp.utils.Logs;
import mobi.mellaria.hmp.utils.MixpanelUtils;
import mobi.mellaria.hmp.utils.RegistrationUtils;
import mobi.mellaria.hmp.utils.SharedPrefs;
import mobi.mellaria.hmp.utils.StringUtils;
import mobi.mellaria.hmp.views.contacts.ContactsFragment_;
import mobi.mellaria.hmp.views.events.ReplaceActivityEvent;
import mobi.mellaria.hmp.views.events.ShowContactsPanelEvent;
import mobi.mellaria.hmp.views.events.ShowMessagesPanelEvent;
import mobi.mellaria.hmp.views.hotel.HotelFragment_;
import mobi.mellaria.hmp.views.messages.MessagesFragment_;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.json.JSONException;
import org.json.JSONObject;

@EActivity(R.layout.act_main)
public class MainActivity extends BaseActivity {
    private static final String TAG = "[MainActivity]";
	/**
	 * Any non-empty value makes onResume open the messages panel; MessagingActivity sets it to
	 * "true".
	 */
	public static final String EXTRA_SHOW_MESSAGES = "extra_show_messages";

    /**
     * Created in onCreate; onBackPressed and the panel helpers assume it is already set.
     */
    protected SlidingMenu slidingMenu;

    /**
     * Set to "true" by SplashScreenActivity; a non-empty value marks this launch for Mixpanel open
     * tracking in bind.
     */
    public static final String EXTRA_FROM_SPLASH_SCREEN = "extra_from_splash_screen";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        slidingMenu = new SlidingMenu(this);
        // LEFT_RIGHT enables both the primary menu, used for contacts, and the secondary menu,
        // used for messages; full-screen touch lets a swipe anywhere over the content open them.
        slidingMenu.setMode(SlidingMenu.LEFT_RIGHT);
        slidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
        slidingMenu.setShadowWidth(15);
        slidingMenu.setShadowDrawable(R.drawable.shadow_slider_left_panel);
        slidingMenu.setSecondaryShadowDrawable(R.drawable.shadow_slider_right_panel);
        // While a panel is open, 100 pixels of the main content stay visible at the edge.
        slidingMenu.setBehindOffset(100);
        slidingMenu.setFadeDegree(0.35f);
        slidingMenu.attachToActivity(this, SlidingMenu.SLIDING_WINDOW);

        getFragmentManager().beginTransaction().replace(R.id.actMain_fragmentContainer, new HotelFragment_()).commit();

        // setMenu inflates sld_contacts before the next transaction is committed, so its fragment
        // container exists when that transaction runs; the same order holds for sld_messages
        // below.
        slidingMenu.setMenu(R.layout.sld_contacts);
        getFragmentManager().beginTransaction().replace(R.id.sldContacts_fragmentContainer, new ContactsFragment_()).commit();

        slidingMenu.setSecondaryMenu(R.layout.sld_messages);
        getFragmentManager().beginTransaction().replace(R.id.sldMessages_fragmentContainer, new MessagesFragment_()).commit();
    }

    @AfterViews
    public void bind() {
        Log.i(TAG, "[bind]");

        String app_name = context.getString(R.string.app_name);
        // The redirect is skipped when app_name equals the emulator name; in that case, or once
        // registration is done, the rest of bind runs.
        if (!SplashScreenActivity.EMULATOR.equals(app_name) && !RegistrationUtils.isRegistrationProcessDone(context)) {
            // user hasn't complete registration
            ActivityUtils.replaceActivity(this, new Intent(context, RegistrationActivity_.class));
        } else {
            Intent intent = getIntent();
            if (!MixpanelUtils.ignoreUserForMixpanel(context)) {

                if (intent != null) {
                    // Only a launch from SplashScreenActivity carries this extra; it is removed
                    // after reading so the same intent does not count a second open.
                    String fromSplashScreen = intent.getStringExtra(EXTRA_FROM_SPLASH_SCREEN);
                    if (!StringUtils.isNullOrEmpty(fromSplashScreen)) {
                        Logs.debug(TAG, "[bind] App launched from Splash Screen");
                        intent.removeExtra(EXTRA_FROM_SPLASH_SCREEN);

                        MixpanelAPI mixpanel = MixpanelAPI.getInstance(getApplicationContext(), getApplicationContext().getString(R.string.mixpanel_token));
                        String email = SharedPrefs.getString(getApplicationContext(), "user_email");
                        // Without a stored email no identity or profile properties are sent, but
                        // the open event below is still tracked.
                        if (!StringUtils.isNullOrEmpty(email)) {
                            mixpanel.identify(email);
                            mixpanel.getPeople().identify(email);

                            // setOnce keeps values already on the profile, so these take effect
                            // only the first time; the stored email serves as email, username and
                            // name.
                            mixpanel.getPeople().setOnce("$email", email);
                            mixpanel.getPeople().setOnce("$username", email);
                            mixpanel.getPeople().setOnce("$name", email);
                            mixpanel.getPeople().setOnce("$created", new Date());

                            String number = SharedPrefs.getString(getApplicationContext(), "user_phone_number");
                            if (!StringUtils.isNullOrEmpty(number)) {
                                mixpanel.getPeople().setOnce("Phone Number", number);
                            }

                            // track app version of the first launch.
                            boolean appVersionCalculated = SharedPrefs.getBoolean(context, "analytics_mixpanel_app_version_set");
                            // Guarded by its own preference flag: version code 12 and name 1.1.2
                            // are sent, then the flag is set, so later launches skip this whole
                            // block.
                            if (!appVersionCalculated) {
                                int versionCode = 12;
                                mixpanel.getPeople().set("$android_app_version_code", Integer.valueOf(versionCode));
                                mixpanel.getPeople().setOnce("App Initial Install Version Code", Integer.valueOf(versionCode));
                                if (!StringUtils.isNullOrEmpty("1.1.2")) {
                                    mixpanel.getPeople().setOnce("App Initial Install Version Name", "1.1.2");
                                }

                                SharedPrefs.editBoolean(context, "analytics_mixpanel_app_version_set", true);
                            }
                        }

                        // A JSONException while building the properties goes to ExceptionsHandler,
                        // and the event is still tracked with whatever props holds.
                        JSONObject props = new JSONObject();
                        try {
                            props.put("DateTime", new Date());
                        } catch (JSONException e) {
                            ExceptionsHandler.handle(e);
                        }
                        mixpanel.track("[Android] Open", props);
                    }
                }
            }

            // check if it was called once
            boolean mainActivityCalled = SharedPrefs.getBoolean(context, "sign_up_main_ran_since_registration_done");
            // The flag is written before the service starts and the tutorial is requested, so
            // these first-run steps happen once even though the activity is replaced right after.
            if (!mainActivityCalled) {
                SharedPrefs.editBoolean(context, "sign_up_main_ran_since_registration_done", true);

                ContactsStrictifyService.runInitialPhoneStrictifyService(getApplicationContext());

                Intent intentTutorial = new Intent(context, TutorialActivity_.class);
                // Posted on the default EventBus rather than replacing the activity directly; this
                // class's onEvent(ReplaceActivityEvent) handles that event type.
                EventBus.getDefault().post(new ReplaceActivityEvent(intentTutorial));
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        Logs.debug(TAG, "[onResume]");

        Intent intent = getIntent();
        if (intent != null) {
            // The extra is removed once read, so the panel opens on the first resume only and not
            // each time the activity returns to the foreground.
            String showMessages = intent.getStringExtra(EXTRA_SHOW_MESSAGES);
            if (!StringUtils.isNullOrEmpty(showMessages)) {
                Logs.debug(TAG, "[onResume] Showing messages panel");
                intent.removeExtra(EXTRA_SHOW_MESSAGES);
                showMessagesPanel();
            }
        }
    }

    @Override
    public void onBackPressed() {
        Logs.debug(TAG, "[onBackPressed]");
        // Back first closes whichever side panel is open; only with the main content showing does
        // it reach the default back handling.
        if (slidingMenu.isMenuShowing() || slidingMenu.isSecondaryMenuShowing()) {
            slidingMenu.showContent();
        }
        else {
            super.onBackPressed();
        }
    }

    private void showContactsPanel() {
        slidingMenu.showMenu();
    }

    private void showMessagesPanel() {
        slidingMenu.showSecondaryMenu();
    }

    /**
     * Open the side panels in response to EventBus events by calling the private helpers above.
     */
    public void onEvent(ShowContactsPanelEvent event) {
        showContactsPanel();
    }

    public void onEvent(ShowMessagesPanelEvent event) {
        showMessagesPanel();
    }

    public void onEvent(ReplaceActivityEvent event) {
        ActivityUtils.replaceActivity(this, event.intent);
    }

}
