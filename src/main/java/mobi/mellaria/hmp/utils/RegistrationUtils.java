/*
 * Tracks sign-up progress through boolean flags in SharedPrefs and chooses which registration
 * screen to restore. The local steps (user, phone, pass code) and the overall workflow flag must
 * all be set for registration to count as done. Separate server-side flags record individual
 * requests, and isUserCreationDoingAndNotDone reads two of them. resetRegistrationAsNotDone stops
 * syncing and clears the step flags together with the related stored values.
 */
package mobi.mellaria.hmp.utils;

import android.app.Fragment;
import android.content.Context;

import mobi.mellaria.hmp.sync.SyncUtils;
import mobi.mellaria.hmp.views.registration.SignUpEmailPasswordFragment_;
import mobi.mellaria.hmp.views.registration.SignUpPassCodeFragment_;
import mobi.mellaria.hmp.views.registration.SignUpPhoneNumberFragment_;

public class RegistrationUtils {

    private static final String TAG = "[RegistrationUtils]";

    /**
     * All four flags must be true; clearing any one of them sends the user back into the
     * registration flow.
     */
    public static boolean isRegistrationProcessDone(Context context) {
        boolean result = false;
        boolean signUpUserDone = SharedPrefs.getBoolean(context, "sign_up_user_done");
        boolean signUpPhoneDone = SharedPrefs.getBoolean(context, "sign_up_phone_done");
        boolean signUpPassCodeDone = SharedPrefs.getBoolean(context, "sign_up_pass_code_done");
        boolean signUpWholeWorkflowDone = SharedPrefs.getBoolean(context, "sign_up_workflow_done");

        result = signUpUserDone
                && signUpPhoneDone
                && signUpPassCodeDone
                && signUpWholeWorkflowDone;

        return result;
    }

    /**
     * Cancels pending syncs and forces a full sync before the flags are cleared, then clears each
     * step flag with its matching server flags, the stored pass code and the country code.
     */
    public static void resetRegistrationAsNotDone(Context context) {
        Logs.debug(TAG, "[resetRegistrationAsNotDone]");

        SyncUtils.cancelAllSyncs(context);
        Devices.forceFullSync(context);

        SharedPrefs.editBoolean(context, "sign_up_user_done", false);
        setServerUserRegistrationAsNotDone(context);
        setRegistrationGCMAsNotDone(context);
        setNotifyGCMAsNotDone(context);

        SharedPrefs.editBoolean(context, "sign_up_phone_done", false);
        setServerPhoneRegistrationAsNotDone(context);

        SharedPrefs.editBoolean(context, "sign_up_pass_code_done", false);

        SharedPrefs.editString(context, "registration_passcode", "");
        SharedPrefs.editString(context, "user_country_iso_code", "");

        // The workflow flag itself is left as it is; isRegistrationProcessDone still returns false
        // because the step flags have just been cleared.
        setIsSigningIn(context, false);
    }

    /**
     * Returns null when registration is complete; otherwise it returns the screen to resume, with
     * signing in taking priority over the step checks.
     */
    public static Fragment getRestoringFragment(Context context) {
        Fragment fragment = null;

        if (isRegistrationProcessDone(context)) {
            fragment = null;
        } else if (isSigningIn(context)) {
            fragment = new SignUpEmailPasswordFragment_();
        } else {
            boolean isUserCreationDoingAndNotDone = isUserCreationDoingAndNotDone(context);
            boolean isUserCreationDoneAndPhoneNotDone = isUserCreationDoneAndPhoneNotDone(context);
            boolean isPhoneRegistrationDoneAndPassCodeNotDone = isPhoneRegistrationDoneAndPassCodeNotDone(context);

            // The checks are tried in step order. For example, user done and phone not done gives
            // the phone screen. If all three steps are done but the workflow flag is not, no check
            // matches and the email/password screen is returned.
            if (isUserCreationDoingAndNotDone) {
                fragment = new SignUpEmailPasswordFragment_();

            } else if (isUserCreationDoneAndPhoneNotDone) {
                fragment = new SignUpPhoneNumberFragment_();

            } else if (isPhoneRegistrationDoneAndPassCodeNotDone) {
                fragment = new SignUpPassCodeFragment_();

            } else {
                fragment = new SignUpEmailPasswordFragment_();
            }

        }

        return fragment;
    }

    /**
     * True when the local user step is not marked done but the server user registration or the GCM
     * registration already succeeded, so user creation was interrupted partway.
     */
    public static boolean isUserCreationDoingAndNotDone(Context context) {
        boolean signUpUserDone = SharedPrefs.getBoolean(context, "sign_up_user_done");
        boolean signUpWSUserDone = isServerUserRegistrationDone(context);
        boolean signUpWSGCMDone = isRegistrationGCMDone(context);

        return !signUpUserDone && (signUpWSUserDone || signUpWSGCMDone);
    }

    /**
     * Depends only on the two local flags, so a stale phone flag from an earlier attempt would
     * hide this state.
     */
    public static boolean isUserCreationDoneAndPhoneNotDone(Context context) {
        boolean signUpUserDone = SharedPrefs.getBoolean(context, "sign_up_user_done");
        boolean signUpPhoneDone = SharedPrefs.getBoolean(context, "sign_up_phone_done");

        return signUpUserDone && !signUpPhoneDone;
    }

    public static boolean isPhoneRegistrationDoneAndPassCodeNotDone(Context context) {
        boolean signUpPhoneDone = SharedPrefs.getBoolean(context, "sign_up_phone_done");
        boolean signUpPassCodeDone = SharedPrefs.getBoolean(context, "sign_up_pass_code_done");

        return signUpPhoneDone && !signUpPassCodeDone;
    }

    /**
     * Stored separately from the step flags; getRestoringFragment reads it before any step check.
     */
    public static void setIsSigningIn(Context context, boolean status) {
        SharedPrefs.editBoolean(context, "signing_in", status);
    }

    public static boolean isSigningIn(Context context) {
        return SharedPrefs.getBoolean(context, "signing_in");
    }

    public static void setRegistrationWorkflowAsDone(Context context) {
        SharedPrefs.editBoolean(context, "sign_up_workflow_done", true);
    }

    // Server user registration request
    public static void setServerUserRegistrationAsDone(Context context) {
        SharedPrefs.editBoolean(context, "sign_up_ws_registration_user_ok", true);
    }

    public static void setServerUserRegistrationAsNotDone(Context context) {
        SharedPrefs.editBoolean(context, "sign_up_ws_registration_user_ok", false);
    }

    public static boolean isServerUserRegistrationDone(Context context) {
        return SharedPrefs.getBoolean(context, "sign_up_ws_registration_user_ok");
    }

    // Registration GCM request
    public static void setRegistrationGCMAsDone(Context context) {
        SharedPrefs.editBoolean(context, "sign_up_ws_gcm_ok", true);
    }

    public static void setRegistrationGCMAsNotDone(Context context) {
        SharedPrefs.editBoolean(context, "sign_up_ws_gcm_ok", false);
    }

    public static boolean isRegistrationGCMDone(Context context) {
        return SharedPrefs.getBoolean(context, "sign_up_ws_gcm_ok");
    }

    // Notify new GCM request
    public static void setNotifyGCMAsDone(Context context) {
        SharedPrefs.editBoolean(context, "sign_up_ws_notify_gcm_ok", true);
    }

    public static void setNotifyGCMAsNotDone(Context context) {
        SharedPrefs.editBoolean(context, "sign_up_ws_notify_gcm_ok", false);
    }

    public static boolean isNotifyGCMDone(Context context) {
        return SharedPrefs.getBoolean(context, "sign_up_ws_notify_gcm_ok");
    }

    // Server phone registration request
    public static void setServerPhoneRegistrationAsDone(Context context) {
        SharedPrefs.editBoolean(context, "sign_up_ws_registration_phone_ok", true);
    }

    public static void setServerPhoneRegistrationAsNotDone(Context context) {
        SharedPrefs.editBoolean(context, "sign_up_ws_registration_phone_ok", false);
    }

    public static boolean isServerPhoneRegistrationDone(Context context) {
        return SharedPrefs.getBoolean(context, "sign_up_ws_registration_phone_ok");
    }

}
