/*
 * Shows the splash layout and then routes to the first real screen, finishing itself so it does
 * not stay behind in the back stack. Unregistered users go to RegistrationActivity unless app_name
 * equals EMULATOR; otherwise the guest_hotel_activated preference picks GuestHotelActivity or
 * MainActivity, and MainActivity is marked as launched from the splash screen.
 */
package mobi.mellaria.hmp.views;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import mobi.mellaria.hmp.R;
import mobi.mellaria.hmp.utils.RegistrationUtils;
import mobi.mellaria.hmp.utils.SharedPrefs;

public class SplashScreenActivity extends Activity
{
    private static final String TAG = "[SplashScreenActivity]";

    /**
     * Other activities compare app_name against this value to skip their registration checks.
     */
    public static final String EMULATOR = "Hotel My Phone Emulator";

    private Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        Log.i(TAG, "[onCreate]");
        context = this;

        final String app_name = context.getString(R.string.app_name);
        Log.i(TAG, app_name);

        setContentView(R.layout.act_splashscreen);

        /* Start the next activity and close this splash screen. */
        new Handler().postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                if (!EMULATOR.equals(app_name) && !RegistrationUtils.isRegistrationProcessDone(context)) {
                    // user hasn't complete registration
                    Intent i = new Intent(context, RegistrationActivity_.class);
                    startActivity(i);
                }
                else {
                    boolean guestModeActivated = SharedPrefs.getBoolean(context, "guest_hotel_activated");
                    if (guestModeActivated) {
                        // activity for guest mode
                        Intent i = new Intent(context, GuestHotelActivity_.class);
                        startActivity(i);
                    }
                    else {
                        // normal mode
                        Intent i = new Intent(context, MainActivity_.class);
                        // Only this path sets the extra that MainActivity.bind needs before it
                        // tracks an app open.
                        i.putExtra(MainActivity.EXTRA_FROM_SPLASH_SCREEN, "true");
                        startActivity(i);
                    }
                }
                finish();
            }
        }, 0);
  
    }



}
