/*
 * The tutorial steps are hosted in the act_tutorial fragment container, starting with step one
 * once the views are bound. There are two ways out, and both go through
 * ActivityUtils.replaceActivity. One uses an intent that a step posts in a ReplaceActivityEvent.
 * The other happens when back finds nothing left to pop, and goes to the intent that mainScreen
 * builds.
 */
package mobi.mellaria.hmp.views;

import android.content.Context;
import android.content.Intent;

import mobi.mellaria.hmp.R;
import mobi.mellaria.hmp.injects.base.BaseActivityWithFragmentManagement;
import mobi.mellaria.hmp.utils.ActivityUtils;
import mobi.mellaria.hmp.utils.Logs;
import mobi.mellaria.hmp.views.events.BackButtonEmptyEvent;
import mobi.mellaria.hmp.views.events.ReplaceActivityEvent;
import mobi.mellaria.hmp.views.events.ShowFragmentEvent;
import mobi.mellaria.hmp.views.tutorial.TutorialStep1Fragment_;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;

/**
 * The tutorial's three steps, one over the other. Every entry replaces the screen it came from,
 * so the tutorial always ends on the main screen, which sends an unregistered user on to
 * registration.
 */
@EActivity(R.layout.act_tutorial)
public class TutorialActivity extends BaseActivityWithFragmentManagement {
    private static final String TAG = "[TutorialActivity]";

    public TutorialActivity() {
        // The base class receives the log tag and the container id into which every fragment shown
        // by showFragment is placed.
        super(TAG, R.id.actTutorial_fragmentContainer);
    }

    @AfterViews
    public void bind() {
        Logs.debug(TAG, "[bind]");

        // The first step goes through the same showFragment path as the later steps; the event
        // records the generated class name as fragmentName.
        showFragment(new ShowFragmentEvent(new TutorialStep1Fragment_()));
    }

    public static Intent mainScreen(Context context) {
        // The main screen may already be under the tutorial (opened after registration).
        Intent intent = new Intent(context, MainActivity_.class);
        // With CLEAR_TOP, if MainActivity_ is already in the task, every activity above it, the
        // tutorial included, is finished. That existing instance is reused rather than a second
        // copy being stacked.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return intent;
    }

    public void onEvent(ReplaceActivityEvent event) {
        // Any intent a step posts replaces the tutorial, so the tutorial does not stay behind it
        // on the back stack.
        ActivityUtils.replaceActivity(this, event.intent);
    }

    /**
     * Back on the first step leaves the tutorial for the main screen.
     */
    public void onEvent(BackButtonEmptyEvent event) {
        // context is the field inherited from the base activity.
        ActivityUtils.replaceActivity(this, mainScreen(context));
    }
}
