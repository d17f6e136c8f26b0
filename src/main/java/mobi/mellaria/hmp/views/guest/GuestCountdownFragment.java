/*
 * Counts down from 10 once a second, then clears the guest hotel flag and asks for the main
 * activity to replace the current one; tapping the number does the same at once. bind records this
 * screen in preferences, resets the count and starts a java.util.Timer whose task runs on its own
 * thread, so display updates and the exit go through @UiThread methods. The timer is shared by the
 * tick task, the tap handler and onDestroyView, and each of them cancels it so that no tick
 * outlives the screen.
 */
package mobi.mellaria.hmp.views.guest;

import android.content.Intent;
import android.widget.TextView;

import de.greenrobot.event.EventBus;

import java.util.Timer;
import java.util.TimerTask;

import mobi.mellaria.hmp.R;
import mobi.mellaria.hmp.injects.base.BaseFragment;
import mobi.mellaria.hmp.utils.Logs;
import mobi.mellaria.hmp.utils.SharedPrefs;
import mobi.mellaria.hmp.views.MainActivity_;
import mobi.mellaria.hmp.views.events.ReplaceActivityEvent;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.frg_guest_countdown)
public class GuestCountdownFragment extends BaseFragment {

    private static final String TAG = "[GuestCountdownFragment]";

    @ViewById(R.id.guestCountDown_txtCountDown)
    protected TextView txtCountDown;

    /**
     * Written by the timer thread and read on the main thread by updateTime.
     */
    private int timeLeft;
    private Timer timer;

    @AfterViews
    public void bind() {
        Logs.debug(TAG, "[bind]");

        SharedPrefs.editString(context, "guest_hotel_current_fragment", "countdown");
        timer = new Timer();
        timeLeft = 10;
        updateTime();
        startTimer();
    }

    protected void startTimer() {
        // The first tick comes after one second and then one comes every second: 10 drops to 9 at
        // 1 s and reaches 0 at 10 s, so the screen shows 10 down to 1 before leaving.
        timer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                timeLeft -= 1;
                if (timeLeft <= 0) {
                    timer.cancel();
                    goBackToActivity();
                } else {
                    updateTime();
                }
            }
        }, 1 * 1000L, 1 * 1000L);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        timer.cancel();
    }

    @UiThread
    public void updateTime() {
        txtCountDown.setText(String.valueOf(timeLeft));
    }

    @Click(R.id.guestCountDown_txtCountDown)
    public void onClickTxtCountDown() {
        // Cancelling first stops a later tick from also calling goBackToActivity.
        timer.cancel();
        goBackToActivity();
    }

    // Also reached from the timer's thread: the screen is replaced on the main thread.
    @UiThread
    protected void goBackToActivity() {
        SharedPrefs.editBoolean(context, "guest_hotel_activated", false);
        EventBus.getDefault().post(new ReplaceActivityEvent(new Intent(context, MainActivity_.class)));
    }
}
