/*
 * Runs the sign-up flow, rebuilding the fragment back stack to match how far registration got.
 * bind, once the views exist, tracks an open event with Mixpanel unless the user is excluded, then
 * either restores the sign-up screens or, if registration is already done, replaces itself with
 * MainActivity. showRestoringFragment starts from a cleared stack holding the email and password
 * screen and stacks the phone number and pass code screens on top according to RegistrationUtils'
 * state checks, so back steps through the earlier screens. Back with nothing left asks before
 * exiting while registration is unfinished, and the menu key is consumed.
 */
package mobi.mellaria.hmp.views;

import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.Window;

import com.mixpanel.android.mpmetrics.MixpanelAPI;

import java.util.Date;

import mobi.mellaria.hmp.R;
import mobi.mellaria.hmp.injects.base.BaseActivityWithFragmentManagement;
import mobi.mellaria.hmp.utils.ActivityUtils;
import mobi.mellaria.hmp.utils.Dialogs;
import mobi.mellaria.hmp.utils.ExceptionsHandler;
import mobi.mellaria.hmp.utils.Logs;
import mobi.mellaria.hmp.utils.MixpanelUtils;
import mobi.mellaria.hmp.utils.RegistrationUtils;
import mobi.mellaria.hmp.views.events.BackButtonEmptyEvent;
import mobi.mellaria.hmp.views.events.ReplaceActivityEvent;
import mobi.mellaria.hmp.views.events.ShowFragmentEvent;
import mobi.mellaria.hmp.views.registration.SignUpEmailPasswordFragment_;
import mobi.mellaria.hmp.views.registration.SignUpPassCodeFragment_;
import mobi.mellaria.hmp.views.registration.SignUpPhoneNumberFragment_;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.WindowFeature;
import org.json.JSONException;
import org.json.JSONObject;

@EActivity(R.layout.act_registration)
@WindowFeature(Window.FEATURE_NO_TITLE)
public class RegistrationActivity extends BaseActivityWithFragmentManagement {
    private static final String TAG = "[RegistrationActivity]";

    public RegistrationActivity() {
        super(TAG, R.id.actReg_fragmentContainer);
    }

    @AfterViews
    public void bind() {
        Logs.debug(TAG, "[bind]");

        // Everything is skipped when the layout lacks the fragment container, since the sign-up
        // fragments are placed into it.
        if (findViewById(R.id.actReg_fragmentContainer) != null) {
            // Mixpanel
            if (!MixpanelUtils.ignoreUserForMixpanel(context)) {
                MixpanelAPI mixpanel = MixpanelAPI.getInstance(getApplicationContext(), getApplicationContext().getString(R.string.mixpanel_token));
                JSONObject props = new JSONObject();
                try {
                    props.put("DateTime", new Date());
                } catch (JSONException e) {
                    ExceptionsHandler.handle(e);
                }
                mixpanel.track("[App][Reg] Opened", props);
            }

            if (!RegistrationUtils.isRegistrationProcessDone(context)) {
                showRestoringFragment(context);
            } else {
                ActivityUtils.replaceActivity(this, new Intent(context, MainActivity_.class));
            }
        }
    }

    public void showRestoringFragment(Context context) {
        Logs.debug(TAG, "[showRestoringFragment]");
        // Repeats the check from bind, so a direct call also leaves for MainActivity once
        // registration is done.
        if (RegistrationUtils.isRegistrationProcessDone(context)) {
            ActivityUtils.replaceActivity(this, new Intent(context, MainActivity_.class));
        } else {
            // we reset all the fragments backstorage
            clearFragments(null);

            // Show SignUpEmailPasswordFragment by default
            showFragment(new ShowFragmentEvent(new SignUpEmailPasswordFragment_()));

            // we want to show proper view only if user is not trying to sign in.
            if (!RegistrationUtils.isSigningIn(context)) {
                // While signing in, only the email screen stays. Otherwise the flags pick how deep
                // to go: creating true keeps just the email screen; registeringPhone true with
                // creating false adds the phone number screen; checkingPassCode true with both
                // others false adds phone number and then pass code, leaving pass code on top.
                // With all three false, nothing is added.
                boolean creating = RegistrationUtils.isUserCreationDoingAndNotDone(context);
                boolean registeringPhone = RegistrationUtils.isUserCreationDoneAndPhoneNotDone(context);
                boolean checkingPassCode = RegistrationUtils.isPhoneRegistrationDoneAndPassCodeNotDone(context);
                if (creating || registeringPhone || checkingPassCode) {
                    if (!creating) {

                        // Show Phone Number Fragment
                        showFragment(new ShowFragmentEvent(new SignUpPhoneNumberFragment_()));

                        if (!registeringPhone) {
                            // Show PassCode Fragment
                            showFragment(new ShowFragmentEvent(new SignUpPassCodeFragment_()));

                            if (checkingPassCode) {
                                Logs.debug(TAG, "[showRestoringFragment] showing pass code fragment");
                            }
                        } else {
                            Logs.debug(TAG, "[showRestoringFragment] showing phone number fragment");
                        }

                    } else {
                        Logs.debug(TAG, "[showRestoringFragment] showing email fragment");
                    }
                }
            }
        }
    }

    @Override
    public boolean onKeyDown(final int keyCode, final KeyEvent event) {
        // Returning true consumes the menu key so it has no effect here; other keys get the
        // default handling.
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    // ********************************
    // ********* Events ***************
    // ********************************

    public void onEvent(final ReplaceActivityEvent event) {
        ActivityUtils.replaceActivity(this, event.intent);
    }

    public void onEvent(final BackButtonEmptyEvent event) {
        // While registration is unfinished the user is asked before exiting; once it is done the
        // activity simply finishes.
        if (!RegistrationUtils.isRegistrationProcessDone(context)) {
            Dialogs.askForExit(this);
        } else {
            Logs.debug(TAG, "FINISH");
            this.finish();
        }
    }


}
