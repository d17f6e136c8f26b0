/*
 * Drives the email-and-password sign-up step. It prefills the form, checks the input, stores the
 * credentials in shared preferences, and then works through a chain of steps: server user
 * registration, GCM registration, and sending the GCM id to the server. RegistrationUtils records
 * each step as done. Server calls answer later through EventBus events handled by the onEvent
 * methods, and each success handler starts the next step, so a later click resumes at the first
 * unfinished step. A registration conflict falls back to logging in. When every step is done, an
 * event asks for SignUpPhoneNumberFragment_. Failure paths re-enable Next and hide the waiter.
 */
package mobi.mellaria.hmp.views.registration;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.mixpanel.android.mpmetrics.MixpanelAPI;

import de.greenrobot.event.EventBus;

import java.util.Date;
import java.util.Locale;

import javax.inject.Inject;

import mobi.mellaria.hmp.R;
import mobi.mellaria.hmp.injects.base.BaseFragment;
import mobi.mellaria.hmp.utils.Analytics;
import mobi.mellaria.hmp.utils.Devices;
import mobi.mellaria.hmp.utils.Dialogs;
import mobi.mellaria.hmp.utils.Emails;
import mobi.mellaria.hmp.utils.ExceptionsHandler;
import mobi.mellaria.hmp.utils.Fonts;
import mobi.mellaria.hmp.utils.GcmUtils;
import mobi.mellaria.hmp.utils.Internet;
import mobi.mellaria.hmp.utils.Logs;
import mobi.mellaria.hmp.utils.MixpanelUtils;
import mobi.mellaria.hmp.utils.PasswordUtils;
import mobi.mellaria.hmp.utils.PhoneUtils;
import mobi.mellaria.hmp.utils.RegistrationUtils;
import mobi.mellaria.hmp.utils.SharedPrefs;
import mobi.mellaria.hmp.utils.StringUtils;
import mobi.mellaria.hmp.utils.Toasts;
import mobi.mellaria.hmp.views.TutorialActivity_;
import mobi.mellaria.hmp.views.events.ReplaceActivityEvent;
import mobi.mellaria.hmp.views.events.SendForgotPasswordEvent;
import mobi.mellaria.hmp.views.events.ShowFragmentEvent;
import mobi.mellaria.hmp.ws.ClientFailure;
import mobi.mellaria.hmp.ws.CommonCallback;
import mobi.mellaria.hmp.ws.authentication.AuthenticationClient;
import mobi.mellaria.hmp.ws.authentication.payloads.AuthenticationSession;
import mobi.mellaria.hmp.ws.device.DeviceClient;
import mobi.mellaria.hmp.ws.device.events.NotifyGcmIdFailedEvent;
import mobi.mellaria.hmp.ws.device.events.NotifyGcmIdSuccessEvent;
import mobi.mellaria.hmp.ws.device.events.RegisterGcmFailedEvent;
import mobi.mellaria.hmp.ws.device.events.RegisterGcmSuccessEvent;
import mobi.mellaria.hmp.ws.registration.RegistrationClient;
import mobi.mellaria.hmp.ws.registration.events.RegisterUserFailedEvent;
import mobi.mellaria.hmp.ws.registration.events.RegisterUserSuccessEvent;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Sign up.
 */
@EFragment(R.layout.frg_registration_email_password)
public class SignUpEmailPasswordFragment extends BaseFragment {

    /**
     * Prefix put on every log line from this fragment.
     */
    private final String TAG = "[SignUp][Email]";

    /**
     * Filled by the injection adapter rather than by this class.
     */
    @Inject
    protected AuthenticationClient authenticationClient;

    @Inject
    protected RegistrationClient registrationClient;

    @Inject
    protected DeviceClient deviceClient;

    /**
     * These views are bound by the generated subclass and stay null until then, which is why setup
     * happens in bind and not in onCreate.
     */
    @ViewById(R.id.registrationEmail_edtEmail)
    protected EditText edtEmail;
    @ViewById(R.id.registrationEmail_edtPassword)
    protected EditText edtPassword;
    @ViewById(R.id.registrationEmail_txtBuildVariant)
    protected TextView txtBuildVariant;
    @ViewById(R.id.registrationEmail_btnNext)
    protected Button btnNext;

    public SignUpEmailPasswordFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @AfterViews
    public void bind() {
        Logs.debug(TAG, "[bind]");
        btnNext.setTypeface(Fonts.getBebasNeue(context));

        // Restore values if not empty
        String existingEmail = SharedPrefs.getString(context, "user_email");
        String existingPassword = SharedPrefs.getString(context, "user_password");
        // With no saved email, the form is prefilled from Emails.getMainEmail and the password
        // stays empty. Otherwise both saved values are restored, so a retry shows what was
        // submitted before.
        if (StringUtils.isNullOrEmpty(existingEmail)) {
            String mainEmail = Emails.getMainEmail(context);
            if (!StringUtils.isNullOrEmpty(mainEmail)) {
                edtEmail.setText(mainEmail);
            }
        } else {
            edtEmail.setText(existingEmail);
            edtPassword.setText(existingPassword);
        }

        // LOGGER
        if (!MixpanelUtils.ignoreUserForMixpanel(context)) {
            // Records a timestamped view of the username screen unless MixpanelUtils says to
            // ignore this user; a JSON error is handed to ExceptionsHandler and tracking still
            // goes ahead.
            MixpanelAPI mixpanel = MixpanelAPI.getInstance(context, getString(R.string.mixpanel_token));
            JSONObject props = new JSONObject();
            try { props.put("DateTime", new Date()); }
            catch(JSONException e) { ExceptionsHandler.handle(e); }
            mixpanel.track("[Android][Reg] Username", props);
        }

        // Show build variant if not production
        if ("production".equals("staging")) {
            txtBuildVariant.setText("Staging");
            txtBuildVariant.setVisibility(View.VISIBLE);
        }
        else if ("production".equals("dev")) {
            txtBuildVariant.setText("Dev");
            txtBuildVariant.setVisibility(View.VISIBLE);
        }
        else if ("production".equals("emu")) {
            txtBuildVariant.setText("Emulator");
            txtBuildVariant.setVisibility(View.VISIBLE);
        }


    }

    @Override
    public void onResume() {
        super.onResume();

        Analytics.view(context, "Signup - Username and password");

        // Re-enabled on every resume, so a button left disabled by an earlier click works again
        // when the user returns.
        btnNext.setEnabled(true);
    }

    // --------------
    // Onclick events
    // --------------

    @Click(R.id.registrationEmail_txtTutorial)
    public void onClickTutorialInfo() {

        Logs.debug(TAG, "[onClickTutorialInfo]");

        Intent i = new Intent(context, TutorialActivity_.class);
        EventBus.getDefault().post(new ReplaceActivityEvent(i));
    }

    @Click(R.id.registrationEmail_btnNext)
    public void register() {
        // Disabled first so repeat taps can't start a second attempt while checks and server calls
        // run; each failing check below enables it again.
        btnNext.setEnabled(false);

        // If no sim card - show dialog
        if (!PhoneUtils.hasSimCard(context)) {
            // On this branch the button stays disabled until onResume enables it.
            Dialogs.notify(context, getString(R.string.dialog_sim_card_missing_title), getString(R.string.dialog_sim_card_missing_message));
        }
        // No Internet access
        else if (!Internet.isAvailable(context)) {
            showError(R.string.registration_internet_needed);
            btnNext.setEnabled(true);
        }
        else {

            // Get email and password data
            String email = edtEmail.getText().toString().toLowerCase(Locale.ROOT);
            String password = edtPassword.getText().toString();

            // Check email format
            if (!Emails.isValid(email)) {
                showError(R.string.registration_email_incorrect_try_again);
                btnNext.setEnabled(true);
            }
            // Validate password for local rules
            else if (!PasswordUtils.isValid(password)) {
                showError(R.string.registration_email_password_invalid);
                btnNext.setEnabled(true);
            }
            else {

                String existingEmail = SharedPrefs.getString(context, "user_email");
                String existingPassword = SharedPrefs.getString(context, "user_password");

                // First attempt, with nothing stored: save the credentials and mark this as a
                // sign-up rather than a sign-in.
                if (StringUtils.isNullOrEmpty(existingEmail) || StringUtils.isNullOrEmpty(existingPassword)) {
                    Logs.debug(TAG, "[register] First try new registration");

                    SharedPrefs.editString(context, "user_email", email);
                    SharedPrefs.editString(context, "user_password", password);

                    RegistrationUtils.setIsSigningIn(context, false);
                }
                else {
                    // If same email/pass as previous trial, don't change registration states/variables.
                    // resume where needed so when server is back up it resumes properly.
                    if (!existingEmail.equals(email) || !existingPassword.equals(password)) {
                        Logs.debug(TAG, "[register] Modified email/password combo for a second try at registration. Resetting registration as not done.");

                        SharedPrefs.editString(context, "user_email", email);
                        SharedPrefs.editString(context, "user_password", password);

                        // Assume we're signing up with new credentials
                        RegistrationUtils.setIsSigningIn(context, false);
                        // Reset process
                        RegistrationUtils.resetRegistrationAsNotDone(context);
                    }
                }

                // In this class, only the handler for the GCM id reaching the server sets this
                // flag true, so a finished run skips straight to the phone-number step.
                boolean signUpUserDone = SharedPrefs.getBoolean(context, "sign_up_user_done");
                if (signUpUserDone) {
                    hideWaiter();
                    // Continue to next registration fragment
                    EventBus.getDefault().post(new ShowFragmentEvent(new SignUpPhoneNumberFragment_()));
                }
                else {
                    runRegistrationProcess();
                }
            }
        }
    }

    /**
     * Starts only the first unfinished step, checking the flags in chain order; the success
     * handlers below start the steps after it. Credentials are read back from preferences, not
     * from the form, so it sends what register stored.
     */
    public void runRegistrationProcess() {
        showWaiter();

        String email = SharedPrefs.getString(context, "user_email");
        String password = SharedPrefs.getString(context, "user_password");

        // If we've not registered in server yet
        if (!RegistrationUtils.isServerUserRegistrationDone(context)) {
            Logs.debug(TAG, "[runRegistrationProcess()] email: " + email);

            // remote client/service calls
            registrationClient.registerUser(email, password);
        }
        // If we've not registered GCM yet
        else if (!RegistrationUtils.isRegistrationGCMDone(context)) {
            // execute an async task on background
            GcmUtils.registerInBackground(getActivity());
        }
        // If we've not notified GCMId in server yet
        else if (!RegistrationUtils.isNotifyGCMDone(context)) {
            // Reached when GCM registration was done earlier but the server never confirmed the
            // id; the answer arrives as a NotifyGcmId event.
            deviceClient.notifyGcmId(GcmUtils.getRegistrationId(getActivity()));
        }
        // All registration steps are done
        else {
            // Every flag is already set, so there is no server call and the waiter can go.
            hideWaiter();
            // Continue to next registration fragment
            EventBus.getDefault().post(new ShowFragmentEvent(new SignUpPhoneNumberFragment_()));
        }
    }

    // -----
    // Event Bus
    // -----

    public void onEvent(RegisterUserSuccessEvent event) {
        // Marks server registration done, then starts GCM registration directly instead of running
        // runRegistrationProcess again. The waiter stays up until the chain ends.
        Logs.info(TAG, "Register onSuccess");
        RegistrationUtils.setServerUserRegistrationAsDone(context);
        // continue registration process
        GcmUtils.registerInBackground(getActivity());

        // LOGGER
        if (!MixpanelUtils.ignoreUserForMixpanel(context)) {
            MixpanelAPI mixpanel = MixpanelAPI.getInstance(context, getString(R.string.mixpanel_token));
            JSONObject props = new JSONObject();
            try { props.put("DateTime", new Date()); }
            catch(JSONException e) { ExceptionsHandler.handle(e); }
            mixpanel.track("[Android][Reg] Signup", props);
        }
    }

    public void onEvent(RegisterGcmSuccessEvent event) {
        Logs.info(TAG, "Register GCM onSuccess");
        // The flag is set before the id is sent, so a failure below resumes at the notify step.
        RegistrationUtils.setRegistrationGCMAsDone(context);
        deviceClient.notifyGcmId(GcmUtils.getRegistrationId(getActivity()));
    }

    public void onEvent(NotifyGcmIdSuccessEvent event) {
        // Final step: it marks the notify as done, makes this device primary, and sets
        // sign_up_user_done so a later Next click skips the whole chain.
        Logs.info(TAG, "Register GCMId onSuccess");
        RegistrationUtils.setNotifyGCMAsDone(context);
        Devices.setAsPrimary(context);

        SharedPrefs.editBoolean(getActivity(), "sign_up_user_done", true);

            // Continue to next registration fragment
        EventBus.getDefault().post(new ShowFragmentEvent(new SignUpPhoneNumberFragment_()));

        // Hidden after the next fragment is requested, not before.
        hideWaiter();
    }

    public void onEvent(final RegisterUserFailedEvent event) {
        Logs.warn(TAG, "Register onFail event: " + event.getFailure().toString());

        // CONFLICT means the server already holds this account. After a successful login the chain
        // carries on as if registration had succeeded, starting with GCM registration.
        if(event.getFailure().getType() == ClientFailure.Type.CONFLICT) {

            Toasts.show(context, "Account already exists; trying to login..");

            // If we locally think we're not registered, maybe due to a crash in the middle of register process, so we log in
            authenticationClient.login(new CommonCallback<AuthenticationSession>(context, new Callback<AuthenticationSession>() {
                @Override
                public void success(AuthenticationSession ar, Response response) {
                    Logs.info(TAG, "[LoginSuccessEvent]");

                    // Store that it was sign in process
                    RegistrationUtils.setIsSigningIn(context, true);

                    // Assume server user registration was done
                    RegistrationUtils.setServerUserRegistrationAsDone(context);

                    // continue registration process
                    GcmUtils.registerInBackground(getActivity());

                    // LOGGER
                    if (!MixpanelUtils.ignoreUserForMixpanel(context)) {
                        MixpanelAPI mixpanel = MixpanelAPI.getInstance(context, getString(R.string.mixpanel_token));
                        JSONObject props = new JSONObject();
                        try { props.put("DateTime", new Date()); }
                        catch(JSONException e) { ExceptionsHandler.handle(e); }
                        mixpanel.track("[Android][Reg] Login", props);
                    }
                }

                @Override
                public void failure(RetrofitError error) {
                    // Login failed, so the stored credentials do not match the existing account.
                    // The attempt ends and the user is offered a password reset.
                    Logs.warn(TAG, "[LoginFailedEvent]");
                    btnNext.setEnabled(true);
                    hideWaiter();
                    Toasts.error(context, R.string.registration_email_password_incorrect);

                    try {
                        if (getActivity() != null) {
                            // show forgotten password dialog
                            Dialogs.showForgotPasswordDialog(getActivity());
                        }
                    } catch(WindowManager.BadTokenException e) {
                        // There can be times where due to asynced calls to server, the activity had been destroyed when calling getActivity()
                        ExceptionsHandler.handle(e);
                    }
                }
            }));
        } else {
            // Any other failure ends the attempt. A bad request shows the generic unexpected-error
            // text, and other failure types use the ToastsBuilder defaults.
            btnNext.setEnabled(true);
            hideWaiter();
            ClientFailure.ToastsBuilder.clientFailure(context, event.getFailure())
                    .withBadRequest(R.string.error_unexpected)
                    .build();
        }
    }

    public void onEvent(SendForgotPasswordEvent event) {
        // Uses the email register stored, not the text in the field, and sends nothing if none was
        // stored.
        String email = SharedPrefs.getString(context, "user_email");
        if (!StringUtils.isNullOrEmpty(email)) {
            authenticationClient.forgotPassword(email);
        }
        else {
            Logs.warn(TAG, "[SendForgotPasswordEvent] Couldn't trigger forgot password process, email is empty.");
        }
    }

    public void onEvent(RegisterGcmFailedEvent event) {
        // Only this step failed; earlier flags stay set, so the next Next click resumes at GCM
        // registration.
        Logs.error(TAG, "Register GCM onFail");
        btnNext.setEnabled(true);
        hideWaiter();
        showError(R.string.sign_common_gcm_failed);
    }

    public void onEvent(NotifyGcmIdFailedEvent event) {
        // The GCM flag stays set, so the next Next click only retries sending the id.
        Logs.error(TAG, "Register GCMId onFailed");
        btnNext.setEnabled(true);
        hideWaiter();
        ClientFailure.ToastsBuilder.clientFailure(context, event.getFailure()).build();
    }

}
