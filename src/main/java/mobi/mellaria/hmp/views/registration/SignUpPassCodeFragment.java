/*
 * Drives the phone pass-code step of sign-up: a four-character code is typed or received into four
 * one-character fields, and Next either submits it through DeviceClient or, in the resend state,
 * asks DeviceClient for a new code. Results come back as EventBus onEvent callbacks that continue
 * to account confirmation through RegistrationClient and then open MainActivity_, or restore the
 * buttons and show errors. The skipPassCode flag, shared by the click handlers, switches both
 * buttons between their normal and resend/bypass meanings. A Handler reveals the no-code button
 * after a delay and re-enables Next after a resend, and onDestroy removes both callbacks.
 */
package mobi.mellaria.hmp.views.registration;

import android.content.Intent;
import android.os.Handler;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.mixpanel.android.mpmetrics.MixpanelAPI;

import de.greenrobot.event.EventBus;

import java.util.Date;

import javax.inject.Inject;

import mobi.mellaria.hmp.R;
import mobi.mellaria.hmp.injects.base.BaseFragment;
import mobi.mellaria.hmp.sync.SyncUtils;
import mobi.mellaria.hmp.utils.Analytics;
import mobi.mellaria.hmp.utils.ExceptionsHandler;
import mobi.mellaria.hmp.utils.Fonts;
import mobi.mellaria.hmp.utils.Internet;
import mobi.mellaria.hmp.utils.Logs;
import mobi.mellaria.hmp.utils.MixpanelUtils;
import mobi.mellaria.hmp.utils.RegistrationUtils;
import mobi.mellaria.hmp.utils.SharedPrefs;
import mobi.mellaria.hmp.utils.StringUtils;
import mobi.mellaria.hmp.utils.Toasts;
import mobi.mellaria.hmp.views.MainActivity_;
import mobi.mellaria.hmp.views.events.ReplaceActivityEvent;
import mobi.mellaria.hmp.views.events.ShowFragmentEvent;
import mobi.mellaria.hmp.ws.ClientFailure;
import mobi.mellaria.hmp.ws.device.DeviceClient;
import mobi.mellaria.hmp.ws.device.events.UpdatePhoneNumberConfirmedFailedEvent;
import mobi.mellaria.hmp.ws.device.events.UpdatePhoneNumberConfirmedSuccessEvent;
import mobi.mellaria.hmp.ws.device.events.UpdatePhoneNumberReSendPassCodeFailedEvent;
import mobi.mellaria.hmp.ws.device.events.UpdatePhoneNumberReSendPassCodeSuccessEvent;
import mobi.mellaria.hmp.ws.events.PassCodeReceivedEvent;
import mobi.mellaria.hmp.ws.registration.RegistrationClient;
import mobi.mellaria.hmp.ws.registration.events.RegisterConfirmFailedEvent;
import mobi.mellaria.hmp.ws.registration.events.RegisterConfirmSuccessEvent;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.TextChange;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.json.JSONException;
import org.json.JSONObject;

@EFragment(R.layout.frg_registration_passcode)
public class SignUpPassCodeFragment extends BaseFragment {


    /**
     * Prefix for every debug log line written by this fragment.
     */
    private static final String TAG = "[SignUp][PassCode]";
    /**
     * Created with the fragment, so its runnables run on the thread that built it; both runnables
     * are removed in onDestroy and when a code arrives.
     */
    private Handler handler = new Handler();
    /**
     * True in the resend state: Next then requests a new code instead of submitting the fields, No
     * code confirms without a code, and Next stays enabled even with incomplete fields.
     * setResendPasscodeState sets it and setNormalState clears it.
     */
    private boolean skipPassCode = false;

    @ViewById(R.id.registrationPassCode_btnNoCode)
    protected Button btnNoCode;

    @ViewById(R.id.registrationPassCode_btnNext)
    protected Button btnNext;

    @ViewById(R.id.registrationPassCode_txtMessage)
    protected TextView txtMessage;

    /**
     * Each of the four code fields holds one character; isPassCodeFilled requires exactly one in
     * each, and validate joins them in order 1 to 4.
     */
    @ViewById(R.id.registrationPassCode_edtCode1)
    protected EditText edtCode1;

    @ViewById(R.id.registrationPassCode_edtCode2)
    protected EditText edtCode2;

    @ViewById(R.id.registrationPassCode_edtCode3)
    protected EditText edtCode3;

    @ViewById(R.id.registrationPassCode_edtCode4)
    protected EditText edtCode4;

    /**
     * Only displays the stored user_email; confirmAccount and openTheApp read the address from
     * SharedPrefs, not from this field.
     */
    @ViewById(R.id.registrationPassCode_edtEmail)
    protected EditText edtEmail;

    @Inject
    protected RegistrationClient registrationClient;

    /**
     * Used both to submit the code and to request a new one; the outcomes arrive as the onEvent
     * callbacks below.
     */
    @Inject
    protected DeviceClient deviceClient;

    public SignUpPassCodeFragment() {

    }

    /**
     * Runs once the views are bound. A code already saved under registration_passcode is filled in
     * straight away, a Mixpanel view event is sent unless the user is excluded, and the no-code
     * button is scheduled to appear after 7000 ms.
     */
    @AfterViews
    public void bind() {
        Logs.debug(TAG, "[bind] start");

        btnNext.setTypeface(Fonts.getBebasNeue(context));

        String email = SharedPrefs.getString(context, "user_email");
        edtEmail.setText(email);

        String savedPassCode = SharedPrefs.getString(context, "registration_passcode");
        if (!StringUtils.isNullOrEmpty(savedPassCode)) {
            fillPassCode(savedPassCode);
        }

        if (!MixpanelUtils.ignoreUserForMixpanel(context)) {
            MixpanelAPI mMixpanel = MixpanelAPI.getInstance(context,
                    getString(R.string.mixpanel_token));
            JSONObject properties = new JSONObject();
            try {
                properties.put("DateTime", new Date());
            } catch (JSONException e) {
                ExceptionsHandler.handle(e);
            }

            mMixpanel.track("[Android][Reg] Passcode", properties);
        }

        handler.postDelayed(runnableNoCode, 7000);

    }

    /**
     * Removes both pending runnables so they cannot touch the buttons after the fragment is
     * destroyed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        handler.removeCallbacks(runnableNoCode);
        handler.removeCallbacks(runnableReactiveResendButton);
    }

    @UiThread
    protected void setBtnNextEnabled(boolean value) {
        btnNext.setEnabled(value);
    }

    @UiThread
    protected void setResendPasscodeState() {
        btnNoCode.setEnabled(true);
        btnNext.setEnabled(true);
        btnNoCode.setVisibility(View.VISIBLE);
        btnNext.setText(R.string.registration_passcode_button_resend);
        btnNoCode.setText(R.string.registration_passcode_no_code_text_bypass);
        skipPassCode = true;
    }

    /**
     * Leaves the resend state and hides No code again; Next is then enabled only if all four
     * fields hold one character.
     */
    @UiThread
    protected void setNormalState() {
        skipPassCode = false;
        btnNext.setText(R.string.registration_passcode_button);
        btnNoCode.setText(R.string.registration_passcode_no_code_text);
        btnNoCode.setVisibility(View.INVISIBLE);

        enableButtonIfPassCodeFilled();
    }

    @UiThread
    protected void displayNoCodeButton() {
        btnNoCode.setVisibility(View.VISIBLE);
    }

    /**
     * Posted from bind after 7000 ms; cancelled when a code arrives, so the no-code option does
     * not appear over a filled code.
     */
    private Runnable runnableNoCode = new Runnable() {
        @Override
        public void run() {
            displayNoCodeButton();
        }
    };

    /**
     * Posted 5000 ms after a successful resend so that Next, disabled by validate, can request
     * another code.
     */
    private Runnable runnableReactiveResendButton = new Runnable() {
        @Override
        public void run() {
            setBtnNextEnabled(true);
        }
    };

    /**
     * The first press, in the normal state, only switches to the resend state. A press in the
     * resend state cancels the pending re-enable of Next, disables No code against repeated
     * presses and confirms without a code; only setResendPasscodeState or a failed confirmation
     * enables No code again.
     */
    @Click(R.id.registrationPassCode_btnNoCode)
    public void onClickBtnNoCode() {

        if (!skipPassCode) {
            setResendPasscodeState();
        } else {
            handler.removeCallbacks(runnableReactiveResendButton);
            btnNoCode.setEnabled(false);
            confirmAccount();
        }
    }

    /**
     * Re-checks Next on every resume so the button matches the current fields and skipPassCode.
     */
    @Override
    public void onResume() {
        super.onResume();
        enableButtonIfPassCodeFilled();
        Analytics.view(getActivity().getApplicationContext(), "Signup - Passcode");
    }

    @UiThread
    protected void fillPassCode(String passCode) {
        Logs.debug(TAG, "[fillPassCode]");
        char[] chars = passCode.toCharArray();
        if (chars.length > 3) {
            Logs.debug(TAG, "[fillPassCode] Filling passcode");
            edtCode1.setText("" + chars[0]);
            edtCode2.setText("" + chars[1]);
            edtCode3.setText("" + chars[2]);
            edtCode4.setText("" + chars[3]);
            txtMessage.setText(R.string.registration_passcode_message_code_received);
            btnNext.setEnabled(true);
        }
    }

    /**
     * True only when every field holds exactly one character; an empty field or one with two
     * characters makes it false.
     */
    private boolean isPassCodeFilled() {
        boolean isPassCodeFilled = true;
        boolean isEdt1Filed = edtCode1.getText().toString().length() == 1 ? true : false;
        boolean isEdt2Filed = edtCode2.getText().toString().length() == 1 ? true : false;
        boolean isEdt3Filed = edtCode3.getText().toString().length() == 1 ? true : false;
        boolean isEdt4Filed = edtCode4.getText().toString().length() == 1 ? true : false;

        if (!isEdt1Filed || !isEdt2Filed || !isEdt3Filed || !isEdt4Filed) {
            isPassCodeFilled = false;
        }

        return isPassCodeFilled;
    }

    /**
     * Moves focus to the next field as soon as one character is present, then updates Next;
     * clearing the field leaves focus where it is.
     */
    @TextChange(R.id.registrationPassCode_edtCode1)
    void onEdtCode1() {
        if (edtCode1.getText().toString().length() == 1) {
            edtCode2.requestFocus();
        }
        enableButtonIfPassCodeFilled();
    }

    @TextChange(R.id.registrationPassCode_edtCode2)
    void onEdtCode2() {
        if (edtCode2.getText().toString().length() == 1) {
            edtCode3.requestFocus();
        }
        enableButtonIfPassCodeFilled();
    }

    @TextChange(R.id.registrationPassCode_edtCode3)
    void onEdtCode3() {
        if (edtCode3.getText().toString().length() == 1) {
            edtCode4.requestFocus();
        }
        enableButtonIfPassCodeFilled();
    }

    /**
     * The last field hides the soft keyboard instead of moving focus on.
     */
    @TextChange(R.id.registrationPassCode_edtCode4)
    void onEdtCode4() {
        if (edtCode4.getText().toString().length() == 1) {
            // Hiding keyboard
            InputMethodManager imm = (InputMethodManager) context.getSystemService("input_method");
            imm.hideSoftInputFromWindow(edtCode4.getWindowToken(), 0);
        }
        enableButtonIfPassCodeFilled();
    }

    /**
     * In the resend state Next is enabled whatever the fields hold, because it then requests a new
     * code rather than submitting one.
     */
    private void enableButtonIfPassCodeFilled() {

        if (isPassCodeFilled() || skipPassCode) {
            btnNext.setEnabled(true);
        } else {
            btnNext.setEnabled(false);
        }
    }

    /**
     * EventBus delivers this by the onEvent name and parameter type. A received code leaves the
     * resend state, cancels both pending runnables and fills the fields; a null or empty code is
     * ignored.
     */
    public void onEvent(PassCodeReceivedEvent event) {
        Logs.debug(TAG, "[onPassCodeReceived] Pass code received");

        if (!StringUtils.isNullOrEmpty(event.getPassCode())) {
            setNormalState();
            handler.removeCallbacks(runnableNoCode);
            handler.removeCallbacks(runnableReactiveResendButton);
            fillPassCode(event.getPassCode());
        }
    }

    /**
     * Disables Next first so a second tap cannot send a duplicate request; the result events
     * enable it again. Without a connection an error is shown and Next restored. In the resend
     * state a new code is requested; otherwise the four fields are joined and anything other than
     * exactly four characters gives a warning instead of a request.
     */
    @Click(R.id.registrationPassCode_btnNext)
    public void validate() {
        btnNext.setEnabled(false);

        if (!Internet.isAvailable(context)) {
            showError(R.string.registration_internet_needed);
            btnNext.setEnabled(true);
        } else {
            showWaiter();
            if (skipPassCode) {
                deviceClient.resendPassCode();
                txtMessage.setText(R.string.registration_passcode_message);
            } else {
                String passCode = edtCode1.getText().toString()
                        + edtCode2.getText().toString()
                        + edtCode3.getText().toString()
                        + edtCode4.getText().toString();

                if (passCode.length() != 4) {
                    Toasts.warn(context, R.string.registration_passcode_empty);
                    btnNext.setEnabled(true);
                } else {
                    deviceClient.confirmPhoneNumber(passCode);
                }
            }
        }
    }

    /**
     * A correct code moves on to confirmAccount, which may open the app directly.
     */
    public void onEvent(UpdatePhoneNumberConfirmedSuccessEvent event) {
        Logs.debug(TAG, "[onUpdatePhoneNumberConfirmedSuccess]");
        confirmAccount();
    }

    /**
     * On UNAUTHORIZED the registration is reset to not done and the user is sent back to
     * SignUpEmailPasswordFragment_; any other failure switches to the resend state so the user can
     * request a new code or bypass it.
     */
    public void onEvent(UpdatePhoneNumberConfirmedFailedEvent event) {
        btnNext.setEnabled(true);
        Logs.debug(TAG, "[onUpdatePhoneNumberConfirmedFailed]");
        Logs.debug(TAG, "[onUpdatePhoneNumberConfirmedFailed] Sending log file..");

        if (event.getFailure().getType() == ClientFailure.Type.UNAUTHORIZED) {
            RegistrationUtils.resetRegistrationAsNotDone(context);
            hideWaiter();
            Toasts.warn(context, R.string.registration_session_expired);
            EventBus.getDefault().post(new ShowFragmentEvent(new SignUpEmailPasswordFragment_()));
        } else {
            hideWaiter();
            txtMessage.setText(R.string.registration_passcode_message_code_error);
            setResendPasscodeState();
        }
    }

    public void onEvent(RegisterConfirmSuccessEvent event) {
        Logs.debug(TAG, "[onRegisterConfirmSuccess]");
        openTheApp();
    }

    /**
     * Restores both buttons, since either one may have started the confirmation. UNAUTHORIZED goes
     * back to the email/password step as in the other failure handlers; any other failure shows a
     * toast built from the failure.
     */
    public void onEvent(RegisterConfirmFailedEvent event) {
        btnNext.setEnabled(true);
        btnNoCode.setEnabled(true);
        Logs.debug(TAG, "[onRegisterConfirmFailed]");
        Logs.debug(TAG, "[onRegisterConfirmFailed] Sending log file..");


        if (event.getFailure().getType() == ClientFailure.Type.UNAUTHORIZED) {
            RegistrationUtils.resetRegistrationAsNotDone(context);
            hideWaiter();
            Toasts.warn(context, R.string.registration_session_expired);
            EventBus.getDefault().post(new ShowFragmentEvent(new SignUpEmailPasswordFragment_()));
        } else {
            hideWaiter();
            ClientFailure.ToastsBuilder.clientFailure(context, event.getFailure()).build();
        }
    }


    /**
     * Next, disabled by validate, stays off until runnableReactiveResendButton fires, which spaces
     * out repeated code requests.
     */
    public void onEvent(UpdatePhoneNumberReSendPassCodeSuccessEvent event) {
        Logs.debug(TAG, "[UpdatePhoneNumberReSendPassCodeSuccessEvent]");
        //Start counter to reactive resent passcode button
        handler.postDelayed(runnableReactiveResendButton, 5000);
        hideWaiter();
        Toasts.show(context.getApplicationContext(), R.string.registration_passcode_resend_message);
    }

    /**
     * Next is enabled again at once so the user can retry; UNAUTHORIZED is handled the same way as
     * in the other failure handlers.
     */
    public void onEvent(UpdatePhoneNumberReSendPassCodeFailedEvent event) {
        Logs.debug(TAG, "[UpdatePhoneNumberReSendPassCodeFailedEvent]");

        btnNext.setEnabled(true);
        hideWaiter();
        if (event.getFailure().getType() == ClientFailure.Type.UNAUTHORIZED) {
            RegistrationUtils.resetRegistrationAsNotDone(context);
            Toasts.warn(context, R.string.registration_session_expired);
            EventBus.getDefault().post(new ShowFragmentEvent(new SignUpEmailPasswordFragment_()));
        } else {
            ClientFailure.ToastsBuilder.clientFailure(context, event.getFailure()).build();
        }
    }

    /**
     * Ends the pass-code step: it either opens the app directly or asks RegistrationClient to
     * confirm the account for the email stored under user_email, after which the RegisterConfirm
     * handlers finish or restore the screen.
     */
    private void confirmAccount() {
        // Users in the sign-in flow open the app without confirming the account
        if (RegistrationUtils.isSigningIn(context)) {
            openTheApp();
        } else {
            String email = SharedPrefs.getString(context, "user_email");
            registrationClient.confirmAccount(email);
        }
    }

    /**
     * The email is aliased in Mixpanel only when it is present and the user is not excluded. The
     * step flag and the workflow flag are written before the sync starts and before
     * ReplaceActivityEvent is posted, so both are set by the time MainActivity_ is shown.
     */
    private void openTheApp() {
        String email = SharedPrefs.getString(context, "user_email");
        if (!StringUtils.isNullOrEmpty(email) && !MixpanelUtils.ignoreUserForMixpanel(context)) {
            MixpanelAPI mMixpanel = MixpanelAPI.getInstance(context, context.getString(R.string.mixpanel_token));
            mMixpanel.alias(email, null);
        }

        SharedPrefs.editBoolean(getActivity(), "sign_up_pass_code_done", true);
        RegistrationUtils.setRegistrationWorkflowAsDone(context);
        SyncUtils.fullSyncAllNow(context);
        Intent myIntent = new Intent(context, MainActivity_.class);
        // CLEAR_TOP removes any activities above an existing MainActivity_ in the task; the switch
        // itself is left to whichever subscriber handles ReplaceActivityEvent.
        myIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        hideWaiter();
        EventBus.getDefault().post(new ReplaceActivityEvent(myIntent));
    }
}
