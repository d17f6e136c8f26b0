/*
 * Last tutorial screen. Binding styles the Next button's font like the earlier steps. The click
 * leaves the fragment chain and posts a ReplaceActivityEvent built by TutorialActivity.mainScreen,
 * so the whole activity is swapped instead of another fragment being shown.
 */
package mobi.mellaria.hmp.views.tutorial;

import android.widget.Button;

import de.greenrobot.event.EventBus;

import mobi.mellaria.hmp.R;
import mobi.mellaria.hmp.injects.base.BaseFragment;
import mobi.mellaria.hmp.utils.Fonts;
import mobi.mellaria.hmp.utils.Logs;
import mobi.mellaria.hmp.views.TutorialActivity;
import mobi.mellaria.hmp.views.events.ReplaceActivityEvent;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.frg_tutorial_step3)
public class TutorialStep3Fragment extends BaseFragment {

    private static final String TAG = "[TutorialStep3Fragment]";

    @ViewById(R.id.tutorialStep3_btnNext)
    protected Button btnNext;

    @AfterViews
    public void bind() {
        Logs.debug(TAG, "[bind]");

        btnNext.setTypeface(Fonts.getBebasNeue(context));
    }

    @Click(R.id.tutorialStep3_btnNext)
    public void btnNext() {
        // context must be attached here, since mainScreen is given it when the click happens.
        EventBus.getDefault().post(new ReplaceActivityEvent(TutorialActivity.mainScreen(context)));
    }
}
