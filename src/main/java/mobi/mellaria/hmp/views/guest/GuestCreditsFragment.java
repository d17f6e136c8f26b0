/*
 * Third guest step: records "credits" as the current guest fragment, then either moves on to the
 * hotel web screen or, on cancel, clears the activation flag and asks for the main activity.
 */
package mobi.mellaria.hmp.views.guest;

import android.content.Intent;

import de.greenrobot.event.EventBus;

import mobi.mellaria.hmp.R;
import mobi.mellaria.hmp.injects.base.BaseFragment;
import mobi.mellaria.hmp.utils.Logs;
import mobi.mellaria.hmp.utils.SharedPrefs;
import mobi.mellaria.hmp.views.MainActivity_;
import mobi.mellaria.hmp.views.events.ReplaceActivityEvent;
import mobi.mellaria.hmp.views.events.ShowFragmentEvent;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;

@EFragment(R.layout.frg_guest_credits)
public class GuestCreditsFragment extends BaseFragment {

    private static final String TAG = "[GuestCreditsFragment]";

    @AfterViews
    public void bind() {
        Logs.debug(TAG, "[bind]");

        SharedPrefs.editString(context, "guest_hotel_current_fragment", "credits");
    }

    @Click(R.id.guest_btnAccept)
    public void btnAccept() {
        EventBus.getDefault().post(new ShowFragmentEvent(new GuestHotelFragment_()));
    }

    @Click(R.id.guestCredits_btnCancel)
    public void btnCancel() {
        // Clearing the flag before leaving undoes the activation that GuestFragment's continue
        // button set.
        SharedPrefs.editBoolean(context, "guest_hotel_activated", false);
        EventBus.getDefault().post(new ReplaceActivityEvent(new Intent(context, MainActivity_.class)));
    }
}
