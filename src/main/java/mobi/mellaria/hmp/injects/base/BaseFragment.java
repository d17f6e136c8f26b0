package mobi.mellaria.hmp.injects.base;

import android.app.Activity;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;

import mobi.mellaria.hmp.R;
import mobi.mellaria.hmp.injects.GraphRetriever;
import mobi.mellaria.hmp.utils.Toasts;

public class BaseFragment extends Fragment {

    /**
     * Set in onCreate, before the views bind, and kept afterwards: web-service callbacks and
     * timers that end after the fragment is gone still build intents and toasts with it.
     */
    protected Context context;

    private ProgressDialog waiter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getActivity();

        GraphRetriever.from(getActivity()).inject(this);
    }

    /**
     * Same window as the activity's: from onStart (views bound) to onStop. Fragments stacked under
     * the shown one are added, not replaced, so they keep hearing events while the activity is
     * started; the manual onResume of a popped-to fragment does not touch the registration.
     */
    @Override
    public void onStart() {
        super.onStart();
        BaseActivity.register(this);
    }

    @Override
    public void onStop() {
        BaseActivity.unregister(this);
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        hideWaiter();
        super.onDestroyView();
    }

    public void showWaiter() {
        final Activity activity = getActivity();
        if (activity == null || activity.isFinishing()) return;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if ((waiter == null || !waiter.isShowing()) && !activity.isFinishing()) {
                    waiter = ProgressDialog.show(activity, null, activity.getString(R.string.common_waiter_message), true, false);
                }
            }
        });
    }

    /**
     * Safe with nothing showing, from any thread, and after the window is gone. It goes through
     * the UI thread like showWaiter, so a show and a hide asked in that order stay in that order.
     */
    public void hideWaiter() {
        Runnable hide = new Runnable() {
            @Override
            public void run() {
                if (waiter != null) {
                    try {
                        if (waiter.isShowing()) waiter.dismiss();
                    } catch (IllegalArgumentException e) {
                        // the window was already removed
                    }
                    waiter = null;
                }
            }
        };
        Activity activity = getActivity();
        if (activity != null) {
            activity.runOnUiThread(hide);
        } else {
            hide.run();
        }
    }

    public void showError(int stringRes) {
        Toasts.error(context, stringRes);
    }
}
