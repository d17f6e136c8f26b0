/*
 * Hosts the guest-mode screens in one fragment container and picks which one to show each time the
 * activity resumes. After the views are bound, a user who has not finished registration is sent to
 * RegistrationActivity, unless the app_name resource equals SplashScreenActivity.EMULATOR. On
 * resume, a shared preference flag chooses between the activation screen and the guest screen
 * whose name was last stored, matched against the FRAG_ constants. Event handlers replace the
 * activity on request and show a toast when the back stack is empty.
 */
package mobi.mellaria.hmp.views;

import android.content.Intent;

import mobi.mellaria.hmp.R;
import mobi.mellaria.hmp.injects.base.BaseActivityWithFragmentManagement;
import mobi.mellaria.hmp.utils.ActivityUtils;
import mobi.mellaria.hmp.utils.Logs;
import mobi.mellaria.hmp.utils.RegistrationUtils;
import mobi.mellaria.hmp.utils.SharedPrefs;
import mobi.mellaria.hmp.utils.Toasts;
import mobi.mellaria.hmp.views.events.BackButtonEmptyEvent;
import mobi.mellaria.hmp.views.events.ReplaceActivityEvent;
import mobi.mellaria.hmp.views.events.ShowFragmentEvent;
import mobi.mellaria.hmp.views.guest.GuestCountdownFragment_;
import mobi.mellaria.hmp.views.guest.GuestCreditsFragment_;
import mobi.mellaria.hmp.views.guest.GuestFragment_;
import mobi.mellaria.hmp.views.guest.GuestHotelFragment_;
import mobi.mellaria.hmp.views.guest.GuestLoginFragment_;
import mobi.mellaria.hmp.views.guest.GuestLogoutFragment_;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;

@EActivity(R.layout.act_guest_hotel)
public class GuestHotelActivity extends BaseActivityWithFragmentManagement {
    private static final String TAG = "[GuestHotelActivity]";

    /**
     * Screen names stored under the guest_hotel_current_fragment preference; onResume compares the
     * stored value against all of these except FRAG_LOGIN, which it reaches through its fallback
     * branch.
     */
    public static final String FRAG_LOGIN = "login";
    public static final String FRAG_CREDITS = "credits";
    public static final String FRAG_HOTEL = "hotel";
    public static final String FRAG_LOGOUT = "logout";
    public static final String FRAG_COUNTDOWN = "countdown";

    public GuestHotelActivity() {
        // Hands the base class the log tag and the id of the fragment container in
        // act_guest_hotel.
        super(TAG, R.id.actGuestHotel_fragmentContainer);
    }

    @AfterViews
    public void bind() {
        Logs.debug(TAG, "[bind]");

        String app_name = context.getString(R.string.app_name);
        if (!SplashScreenActivity.EMULATOR.equals(app_name)) {
            if (!RegistrationUtils.isRegistrationProcessDone(context)) {
                // user hasn't complete registration
                ActivityUtils.replaceActivity(this, new Intent(context, RegistrationActivity_.class));
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        Logs.debug(TAG, "[onResume]");

        Intent intent = getIntent();
        if (intent != null) {
            // Until guest mode is activated, the generic guest fragment is shown and the stored
            // screen name is not read at all.
            boolean guestHotelActivated = SharedPrefs.getBoolean(context, "guest_hotel_activated");
            if (!guestHotelActivated) {
                // guest mode not activated yet
                showFragment(new ShowFragmentEvent(new GuestFragment_()));
            }
            else {
                // A new fragment instance is shown on every resume, so the screen follows whatever
                // name was stored last; for example a stored "countdown" yields
                // GuestCountdownFragment_, and any other unmatched value, "login" included, yields
                // GuestLoginFragment_.
                String currentGuestFragment = SharedPrefs.getString(context, "guest_hotel_current_fragment");
                if (currentGuestFragment.equals(FRAG_CREDITS)) {
                    showFragment(new ShowFragmentEvent(new GuestCreditsFragment_()));
                }
                else if (currentGuestFragment.equals(FRAG_HOTEL)) {
                    showFragment(new ShowFragmentEvent(new GuestHotelFragment_()));
                }
                else if (currentGuestFragment.equals(FRAG_LOGOUT)) {
                    showFragment(new ShowFragmentEvent(new GuestLogoutFragment_()));
                }
                else if (currentGuestFragment.equals(FRAG_COUNTDOWN)) {
                    showFragment(new ShowFragmentEvent(new GuestCountdownFragment_()));
                }
                else {
                    showFragment(new ShowFragmentEvent(new GuestLoginFragment_()));
                }
            }
        }
    }

    public void onEvent(ReplaceActivityEvent event) {
        ActivityUtils.replaceActivity(this, event.intent);
    }

    /**
     * Instead of closing the activity, this handler only shows a toast, so guest mode stays on
     * screen.
     */
    public void onEvent(BackButtonEmptyEvent event) {
        Toasts.show(context, R.string.guest_back_button_empty);
    }

}
