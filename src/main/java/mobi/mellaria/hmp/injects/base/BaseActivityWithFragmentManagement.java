/*
 * Keeps a stack of fragments shown in one container view and mirrors it onto the FragmentManager
 * back stack. Show, pop, replace, replace-root and clear requests arrive as EventBus events and
 * are each routed to the public method of the same name. Every show adds one back stack entry and
 * every pop removes one, so the list and the back stack must change together. lastFragmentShown
 * holds the name of the last fragment shown and is used to skip showing the same fragment twice in
 * a row.
 */
package mobi.mellaria.hmp.injects.base;

import android.app.Fragment;
import android.app.FragmentManager;

import de.greenrobot.event.EventBus;

import java.util.LinkedList;

import mobi.mellaria.hmp.utils.KeyboardUtils;
import mobi.mellaria.hmp.utils.Logs;
import mobi.mellaria.hmp.views.events.BackButtonEmptyEvent;
import mobi.mellaria.hmp.views.events.ClearFragmentsEvent;
import mobi.mellaria.hmp.views.events.PopFragmentEvent;
import mobi.mellaria.hmp.views.events.ReplaceFragmentEvent;
import mobi.mellaria.hmp.views.events.ReplaceRootFragmentEvent;
import mobi.mellaria.hmp.views.events.ShowFragmentEvent;

public class BaseActivityWithFragmentManagement extends BaseActivity {

    private static String TAG = "[BaseActivityWithFragmentManagement]";
    public String lastFragmentShown = null;

    /**
     * Parallel to the back stack: one entry per showFragment transaction, and the last element is
     * the fragment currently on top.
     */
    private LinkedList<Fragment> fragments = new LinkedList<>();
    private int activityRessourceId;

    /**
     * activityRessourceId is the container view id that every shown fragment is added into, and
     * classTag becomes the log tag.
     */
    public BaseActivityWithFragmentManagement(String classTag, int activityRessourceId) {
        TAG = classTag;
        this.activityRessourceId = activityRessourceId;
    }

    @Override
    public void onBackPressed() {
        Logs.debug(TAG, "[onBackPressed] Fragments: " + fragments.size());
        // The bottom fragment is never popped by back; with one or no entries the press is posted
        // as BackButtonEmptyEvent for subscribers to handle.
        if (fragments.size() > 1) {
            popFragment(new PopFragmentEvent());
        } else {
            Logs.debug(TAG, "[onBackPressed] Stack is empty. Sending BackButtonEmptyEvent.");
            EventBus.getDefault().post(new BackButtonEmptyEvent());
        }
    }

    @SuppressWarnings("unused")
    public void onEvent(PopFragmentEvent event) {
        popFragment(event);
    }

    public void popFragment(PopFragmentEvent event) {
        if (fragments.size() > 1) {
            Logs.debug(TAG, "[PopFragment] Fragments pre-pop: " + fragments.size());
            fragments.pollLast();
            // A null event counts as a resume request; after pollLast, the new last entry is the
            // fragment that becomes visible once the back stack pops.
            if (event == null || event.shouldResume) {
                Fragment fragment = fragments.getLast();
                fragment.onResume();
            }
            getFragmentManager().popBackStackImmediate();
        }
        // Reset even when nothing was popped, so the next show of the previous name is not
        // skipped.
        lastFragmentShown = "";
        KeyboardUtils.hide(this);
    }


    @SuppressWarnings("unused")
    public void onEvent(ReplaceFragmentEvent event) {
        replaceFragment(event);
    }

    public void replaceFragment(ReplaceFragmentEvent event) {
        // Pops without resuming, since the fragment below is covered at once; with a single entry
        // the pop is skipped, leaving two entries after the show.
        popFragment(new PopFragmentEvent(false));
        showFragment(new ShowFragmentEvent(event.fragment));
    }


    @SuppressWarnings("unused")
    public void onEvent(ReplaceRootFragmentEvent event) {
        replaceRootFragment(event);
    }

    public void replaceRootFragment(ReplaceRootFragmentEvent event) {
        Logs.debug(TAG, "[replaceRootFragment]");
        clearFragments(null);
        KeyboardUtils.hide(this);
        showFragment(new ShowFragmentEvent(event.fragment));
    }

    @SuppressWarnings("unused")
    public void onEvent(ShowFragmentEvent event) {
        showFragment(event);
    }

    public void showFragment(ShowFragmentEvent event) {
        // Only consecutive repeats are skipped: A then A shows once, but A, B, A adds a second A.
        // fragmentName must not be null.
        if (event.fragmentName.equals(lastFragmentShown)) {
            Logs.debug(TAG, "[showFragment] Fragment already showing");
        } else {
            lastFragmentShown = event.fragmentName;
            KeyboardUtils.hide(this);
            Logs.debug(TAG, "[showFragment] Fragment to show : " + event.fragmentName);
            lastFragmentShown = event.fragmentName;
            fragments.addLast(event.fragment);
            // A null back stack name makes each add its own unnamed entry; commitAllowingStateLoss
            // still commits after the activity state has been saved.
            getFragmentManager().beginTransaction().add(activityRessourceId, event.fragment).addToBackStack(null).commitAllowingStateLoss();
        }
    }

    @SuppressWarnings("unused")
    public void onEvent(ClearFragmentsEvent event) {
        clearFragments(event);
    }

    public void clearFragments(ClearFragmentsEvent event) {
        Logs.debug(TAG, "[clearFragments]");
        fragments.clear();
        lastFragmentShown = "";
        // A null name with POP_BACK_STACK_INCLUSIVE removes every back stack entry, matching the
        // emptied list.
        getFragmentManager().popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        KeyboardUtils.hide(this);
    }

}
