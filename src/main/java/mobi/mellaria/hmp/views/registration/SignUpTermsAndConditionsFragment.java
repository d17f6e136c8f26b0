/*
 * Shows the terms and conditions from a bundled HTML asset in a WebView. Accept and Decline each
 * post their result on EventBus, then ask for this fragment to be popped.
 * SignUpPhoneNumberFragment receives the result and ticks or unticks its checkbox.
 */
package mobi.mellaria.hmp.views.registration;

import android.webkit.WebView;
import android.widget.Button;

import de.greenrobot.event.EventBus;

import mobi.mellaria.hmp.R;
import mobi.mellaria.hmp.injects.base.BaseFragment;
import mobi.mellaria.hmp.utils.Fonts;
import mobi.mellaria.hmp.views.events.PopFragmentEvent;
import mobi.mellaria.hmp.views.registration.events.TermsAcceptedEvent;
import mobi.mellaria.hmp.views.registration.events.TermsDeclinedEvent;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.frg_registration_terms_and_conditions)
public class SignUpTermsAndConditionsFragment extends BaseFragment {
    @ViewById(R.id.registrationTerms_wbvTermsAndConditions)
    protected WebView wbvTermsAndConditions;
    @ViewById(R.id.registrationTerms_btnAccept)
    protected Button btnAccept;
    @ViewById(R.id.registrationTerms_btnDecline)
    protected Button btnDecline;

    public SignUpTermsAndConditionsFragment() {
        // Required empty public constructor
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @AfterViews
    public void bind() {
        btnAccept.setTypeface(Fonts.getBebasNeue(context));
        btnDecline.setTypeface(Fonts.getBebasNeue(context));

        // Alpha zero makes the WebView background fully transparent, so the layout behind it shows
        // through.
        wbvTermsAndConditions.setBackgroundColor(0x00000000);
        // The page is read from the app's assets folder, so no network is needed.
        wbvTermsAndConditions.loadUrl("file:///android_asset/html/terms_and_conditions.html");
    }

    @Click(R.id.registrationTerms_btnDecline)
    public void decline() {
        // The result is posted before the pop request, so the phone screen receives its checkbox
        // update in that order.
        EventBus.getDefault()
                .post(new TermsDeclinedEvent());

        EventBus.getDefault()
                .post(new PopFragmentEvent());
    }

    @Click(R.id.registrationTerms_btnAccept)
    public void next() {
        EventBus.getDefault()
                .post(new TermsAcceptedEvent());

        EventBus.getDefault()
                .post(new PopFragmentEvent());
    }

}
