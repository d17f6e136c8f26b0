/*
 * Second guest step: it records "login" as the current guest fragment, the same value
 * GuestFragment stores, and its continue button posts a ShowFragmentEvent for the credits screen.
 */
package mobi.mellaria.hmp.views.guest;

import de.greenrobot.event.EventBus;

import mobi.mellaria.hmp.R;
import mobi.mellaria.hmp.injects.base.BaseFragment;
import mobi.mellaria.hmp.utils.Logs;
import mobi.mellaria.hmp.utils.SharedPrefs;
import mobi.mellaria.hmp.views.events.ShowFragmentEvent;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;

@EFragment(R.layout.frg_guest_login)
public class GuestLoginFragment extends BaseFragment {

    private static final String TAG = "[GuestLoginFragment]";

    @AfterViews
    public void bind() {
        Logs.debug(TAG, "[bind]");

        SharedPrefs.editString(context, "guest_hotel_current_fragment", "login");
    }

    @Click(R.id.guestLogin_btnContinue)
    public void btnContinue() {
        EventBus.getDefault().post(new ShowFragmentEvent(new GuestCreditsFragment_()));
    }
}
