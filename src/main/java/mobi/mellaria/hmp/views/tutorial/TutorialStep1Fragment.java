/*
 * First tutorial screen. After its views are bound, it sets the display font on the Next button. A
 * click posts a ShowFragmentEvent on the default EventBus carrying a new second-step fragment, and
 * whichever subscriber handles that event swaps the screen.
 */
package mobi.mellaria.hmp.views.tutorial;

import android.widget.Button;

import de.greenrobot.event.EventBus;

import mobi.mellaria.hmp.R;
import mobi.mellaria.hmp.injects.base.BaseFragment;
import mobi.mellaria.hmp.utils.Fonts;
import mobi.mellaria.hmp.utils.Logs;
import mobi.mellaria.hmp.views.events.ShowFragmentEvent;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.frg_tutorial_step1)
public class TutorialStep1Fragment extends BaseFragment {

    private static final String TAG = "[TutorialStep1Fragment]";

    @ViewById(R.id.tutorialStep1_btnNext)
    protected Button btnNext;

    @AfterViews
    public void bind() {
        Logs.debug(TAG, "[bind]");

        btnNext.setTypeface(Fonts.getBebasNeue(context));
    }

    @Click(R.id.tutorialStep1_btnNext)
    public void btnNext() {
        // The generated underscore subclass is created because it is the one that inflates the
        // layout and injects btnNext.
        EventBus.getDefault().post(new ShowFragmentEvent(new TutorialStep2Fragment_()));
    }
}
