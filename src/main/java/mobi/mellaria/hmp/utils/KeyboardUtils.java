/*
 * Closes the on-screen keyboard of an activity, either for the focused view alone or, with
 * forceHide, for the whole window, which also changes the window's soft-input mode.
 */
package mobi.mellaria.hmp.utils;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

/**
 * Hides the soft keyboard. Callable from any thread (the work is run on the activity's UI thread)
 * and with a null activity or nothing focused.
 */
public class KeyboardUtils {

    public static void hide(final Activity activity) {
        if (activity == null) return;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Focus is read inside the runnable, because it can change between the call and
                // the moment the UI thread runs it.
                View focus = activity.getCurrentFocus();
                if (focus != null) {
                    hideFrom(activity, focus);
                }
            }
        });
    }

    /**
     * Also keeps the keyboard from opening by itself when the window gets focus.
     */
    public static void forceHide(final Activity activity) {
        if (activity == null) return;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The mode stays set on the window after this call, so the keyboard keeps from
                // opening by itself until the mode is changed again.
                activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                View focus = activity.getCurrentFocus();
                // With nothing focused, the decor view's token still names the window, so the
                // keyboard is hidden anyway.
                hideFrom(activity, focus != null ? focus : activity.getWindow().getDecorView());
            }
        });
    }

    private static void hideFrom(Activity activity, View view) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            // Flag 0 sets no extra conditions on hiding.
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }
}
