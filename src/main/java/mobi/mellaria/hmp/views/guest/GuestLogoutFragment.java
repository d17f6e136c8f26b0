/*
 * On bind, the screen records "logout" as the guest's current fragment and cancels the pending
 * auto-logout alarm. The continue button has two paths. Without a guest id or a rating, it goes
 * straight to the countdown. Otherwise it sends the rating through HmpClient and waits for the
 * success or failure event. Both events also end in showCountdown, so every path off this screen
 * leads to GuestCountdownFragment_.
 */
package mobi.mellaria.hmp.views.guest;

import android.widget.Button;
import android.widget.RatingBar;

import de.greenrobot.event.EventBus;

import javax.inject.Inject;

import mobi.mellaria.hmp.R;
import mobi.mellaria.hmp.injects.base.BaseFragment;
import mobi.mellaria.hmp.utils.Fonts;
import mobi.mellaria.hmp.utils.HotelUtils;
import mobi.mellaria.hmp.utils.Logs;
import mobi.mellaria.hmp.utils.SharedPrefs;
import mobi.mellaria.hmp.utils.StringUtils;
import mobi.mellaria.hmp.views.events.ShowFragmentEvent;
import mobi.mellaria.hmp.ws.ClientFailure;
import mobi.mellaria.hmp.ws.hmp.HmpClient;
import mobi.mellaria.hmp.ws.hmp.events.HmpRateStayFailedEvent;
import mobi.mellaria.hmp.ws.hmp.events.HmpRateStaySuccessEvent;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

/**
 * Shown once the guest is logged out of the web app (by the page or by the end of the stay). The
 * guest may rate the stay, then the countdown back to the owner's app follows.
 */
@EFragment(R.layout.frg_guest_logout)
public class GuestLogoutFragment extends BaseFragment {

    private static final String TAG = "[GuestLogoutFragment]";

    @ViewById(R.id.guestLogout_rtbRating)
    protected RatingBar rtbRating;

    @ViewById(R.id.guestLogout_btnContinue)
    protected Button btnContinue;

    @Inject
    protected HmpClient hmpClient;

    @AfterViews
    public void bind() {
        Logs.debug(TAG, "[bind]");

        // Saved under guest_hotel_current_fragment, so the shared preferences hold the guest
        // flow's current step.
        SharedPrefs.editString(context, "guest_hotel_current_fragment", "logout");
        // The stay is over however it ended, so its auto logout must not fire later.
        HotelUtils.cancelAutoGuestLogoutAlarmIfActive(context);

        btnContinue.setTypeface(Fonts.getBebasNeue(context));
    }

    /**
     * A guest who left without logging in has no id (exitNoLogin clears it), so there is no stay
     * to rate; nor is there without a rating.
     */
    @Click(R.id.guestLogout_btnContinue)
    public void btnContinue() {
        String guestId = SharedPrefs.getString(context, "hotel_my_phone_user_id");
        // The cast drops half stars, so 3.5 is sent as 3. A rating of 0.5 becomes 0, which skips
        // rating just like an untouched bar.
        int rating = (int) rtbRating.getRating();
        if (StringUtils.isNullOrEmpty(guestId) || rating == 0) {
            showCountdown();
        } else {
            // Disabled so a second tap cannot send the rating twice. It is not re-enabled, because
            // both outcome handlers leave this screen.
            btnContinue.setEnabled(false);
            showWaiter();
            long stayStart = SharedPrefs.getLong(context, "hotel_my_phone_stay_start");
            // The stay runs from the stored start time to now; the outcome arrives later as one of
            // the two events handled below.
            hmpClient.rateStay(guestId, stayStart, System.currentTimeMillis(), rating);
        }
    }

    public void onEvent(HmpRateStaySuccessEvent event) {
        Logs.debug(TAG, "[HmpRateStaySuccessEvent]");
        // The waiter is hidden before the countdown replaces this fragment.
        hideWaiter();
        showCountdown();
    }

    /**
     * A rating that did not get through does not keep the guest here.
     */
    public void onEvent(HmpRateStayFailedEvent event) {
        Logs.warn(TAG, "[HmpRateStayFailedEvent] " + event.getFailure());
        hideWaiter();
        // The failure is reported through ClientFailure's toast builder before the guest moves on.
        ClientFailure.ToastsBuilder.clientFailure(context, event.getFailure()).build();
        showCountdown();
    }

    private void showCountdown() {
        // Navigation goes through the event bus rather than the fragment manager, so the
        // subscriber to ShowFragmentEvent decides how the countdown is shown.
        EventBus.getDefault().post(new ShowFragmentEvent(new GuestCountdownFragment_()));
    }
}
