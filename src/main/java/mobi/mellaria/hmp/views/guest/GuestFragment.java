/*
 * Entry screen of the guest flow: it gives both buttons the same font, records "login" as the
 * current guest fragment, and on continue tracks an analytics event, sets the guest hotel
 * activation flag and shows the login step. Cancel asks for the main activity without changing the
 * flag.
 */
package mobi.mellaria.hmp.views.guest;

import android.content.Intent;
import android.widget.Button;

import com.mixpanel.android.mpmetrics.MixpanelAPI;

import de.greenrobot.event.EventBus;

import java.util.Date;

import mobi.mellaria.hmp.R;
import mobi.mellaria.hmp.injects.base.BaseFragment;
import mobi.mellaria.hmp.utils.ExceptionsHandler;
import mobi.mellaria.hmp.utils.Fonts;
import mobi.mellaria.hmp.utils.Logs;
import mobi.mellaria.hmp.utils.MixpanelUtils;
import mobi.mellaria.hmp.utils.SharedPrefs;
import mobi.mellaria.hmp.views.MainActivity_;
import mobi.mellaria.hmp.views.events.ReplaceActivityEvent;
import mobi.mellaria.hmp.views.events.ShowFragmentEvent;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;
import org.json.JSONException;
import org.json.JSONObject;

@EFragment(R.layout.frg_guest)
public class GuestFragment extends BaseFragment {

    private static final String TAG = "[GuestFragment]";

    @ViewById(R.id.guest_btnContinue)
    protected Button btnContinue;

    @ViewById(R.id.guest_btnCancel)
    protected Button btnCancel;

    @AfterViews
    public void bind() {
        Logs.debug(TAG, "[bind]");

        btnContinue.setTypeface(Fonts.getBebasNeue(context));
        btnCancel.setTypeface(Fonts.getBebasNeue(context));

        SharedPrefs.editString(context, "guest_hotel_current_fragment", "login");
    }

    @Click(R.id.guest_btnContinue)
    public void btnContinue() {
        // Tracking is skipped for users that MixpanelUtils excludes; the flag and the next screen
        // follow either way.
        if (!MixpanelUtils.ignoreUserForMixpanel(context)) {
            MixpanelAPI mixpanel = MixpanelAPI.getInstance(context, getString(R.string.mixpanel_token));
            JSONObject props = new JSONObject();
            try {
                props.put("DateTime", new Date());
            } catch (JSONException e) {
                ExceptionsHandler.handle(e);
            }
            mixpanel.track("[Android] Hotel My Phone", props);
        }
        SharedPrefs.editBoolean(context, "guest_hotel_activated", true);
        // Setting the flag before moving on is what GuestCreditsFragment and
        // GuestCountdownFragment later reset to false.
        EventBus.getDefault().post(new ShowFragmentEvent(new GuestLoginFragment_()));
    }

    @Click(R.id.guest_btnCancel)
    public void btnCancel() {
        EventBus.getDefault().post(new ReplaceActivityEvent(new Intent(context, MainActivity_.class)));
    }
}
