/*
 * Runs the sign-up step where the user enters a phone number and agrees to the terms. On view
 * binding it restores the stored country and number, and may ask the server for the country. The
 * Next button validates the number, stores it with a leading "+", and either moves on to the
 * pass-code screen or sends it through deviceClient. Server replies come back as EventBus events
 * handled by the onEvent methods. Changing the typed number or the country clears the stored phone
 * and pass-code progress, so the server step runs again.
 */
package mobi.mellaria.hmp.views.registration;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.mixpanel.android.mpmetrics.MixpanelAPI;

import de.greenrobot.event.EventBus;

import java.util.Date;

import javax.inject.Inject;

import mobi.mellaria.hmp.R;
import mobi.mellaria.hmp.injects.base.BaseFragment;
import mobi.mellaria.hmp.model.supportedcountry.SupportedCountry;
import mobi.mellaria.hmp.utils.Analytics;
import mobi.mellaria.hmp.utils.ExceptionsHandler;
import mobi.mellaria.hmp.utils.Fonts;
import mobi.mellaria.hmp.utils.Internet;
import mobi.mellaria.hmp.utils.Logs;
import mobi.mellaria.hmp.utils.MixpanelUtils;
import mobi.mellaria.hmp.utils.PhoneUtils;
import mobi.mellaria.hmp.utils.RegistrationUtils;
import mobi.mellaria.hmp.utils.SharedPrefs;
import mobi.mellaria.hmp.utils.StringUtils;
import mobi.mellaria.hmp.utils.SupportedCountries;
import mobi.mellaria.hmp.utils.Toasts;
import mobi.mellaria.hmp.views.TutorialActivity_;
import mobi.mellaria.hmp.views.events.ReplaceActivityEvent;
import mobi.mellaria.hmp.views.events.ShowFragmentEvent;
import mobi.mellaria.hmp.views.registration.events.TermsAcceptedEvent;
import mobi.mellaria.hmp.views.registration.events.TermsDeclinedEvent;
import mobi.mellaria.hmp.ws.ClientFailure;
import mobi.mellaria.hmp.ws.device.DeviceClient;
import mobi.mellaria.hmp.ws.device.events.UpdatePhoneNumberFailedEvent;
import mobi.mellaria.hmp.ws.device.events.UpdatePhoneNumberSuccessEvent;
import mobi.mellaria.hmp.ws.util.UtilClient;
import mobi.mellaria.hmp.ws.util.events.GetCountryIsoCodeFailedEvent;
import mobi.mellaria.hmp.ws.util.events.GetCountryIsoCodeSuccessEvent;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.TextChange;
import org.androidannotations.annotations.ViewById;
import org.json.JSONException;
import org.json.JSONObject;

@EFragment(R.layout.frg_registration_phone_number)
public class SignUpPhoneNumberFragment extends BaseFragment {
    /**
     * Prefix used on every log line from this screen.
     */
    private final String TAG = "[SignUp][PhoneNumber]";

    @ViewById(R.id.registrationPhone_btnNext)
    protected Button btnNext;
    @ViewById(R.id.registrationPhone_edtPhone)
    protected EditText edtPhone;
    @ViewById(R.id.registrationPhone_txtPhonePrefix)
    protected TextView txtPhonePrefix;
    @ViewById(R.id.registrationPhone_btnFlag)
    protected ImageView btnFlag;
    @ViewById(R.id.registrationPhone_ckbTermsAndConditions)
    protected CheckBox ckbTermsAndConditions;
    @Inject
    protected DeviceClient deviceClient;
    @Inject
    protected UtilClient utilClient;
    /**
     * Country whose flag and dialling prefix are shown. SupportedCountries.unknownCountry acts as
     * a sentinel and is compared by identity (==), so it must stay that same shared object.
     */
    private SupportedCountry currentCountry = SupportedCountries.unknownCountry;

    public SignUpPhoneNumberFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @AfterViews
    public void bind() {
        Logs.debug(TAG, "[bind]");
        btnNext.setTypeface(Fonts.getBebasNeue(context));

        // Retrieving last Country
        currentCountry = SupportedCountries.unknownCountry;
        // The stored value is an ISO code, the same one setCountry saves with getISOA3Name.
        String currentCountryCode = SharedPrefs.getString(context, "user_country_iso_code");
        Logs.debug(TAG, "[bind] Country ISO Code: " + currentCountryCode);
        if (!StringUtils.isNullOrEmpty(currentCountryCode)) {
            SupportedCountry alreadySelectedCountry = SupportedCountries.getSupportedCountryByCountryIsoCode(context, currentCountryCode);
            // A stored code that no longer maps to a supported country leaves the screen on
            // unknownCountry.
            if (alreadySelectedCountry != null) {
                currentCountry = alreadySelectedCountry;
            }
        }

        // Setting Flag + text accordingly
        btnFlag.setImageResource(currentCountry.getFlag());
        txtPhonePrefix.setText(currentCountry.getPhoneNumberPrefix());

        // Prefilling phone number
        String phoneNumber = SharedPrefs.getString(context, "user_phone_number");
        // A number saved by an earlier register() wins over the one read from the device.
        if (StringUtils.isNullOrEmpty(phoneNumber)) {
            // This is the number we get from the phone Utils
            phoneNumber = PhoneUtils.getUserPhoneNumber(context);
        }

        // Remove the country prefix
        phoneNumber = PhoneUtils.removeCountryPrefix(phoneNumber, currentCountry.getPhoneNumberPrefix());
        // Guards the length check and setText below when no number could be found.
        if (phoneNumber == null) {
            phoneNumber = "";
        }

        edtPhone.setText(phoneNumber);

        // If we don't know the country, we try to get it from the server.
        if (phoneNumber.length() > 10) {
            if (currentCountry == SupportedCountries.unknownCountry) {
                getNewFlagFromWS(phoneNumber);
            }
        }

        if (MixpanelUtils.ignoreUserForMixpanel(context) == false) {
            // Track Mixpanel event
            MixpanelAPI mixpanel = MixpanelAPI.getInstance(context, getString(R.string.mixpanel_token));
            JSONObject props = new JSONObject();
            try {
                // A failure to build the properties is passed to the handler and the event is
                // still tracked, just without DateTime.
                props.put("DateTime", new Date());
            } catch (JSONException e) {
                ExceptionsHandler.handle(e);
            }
            mixpanel.track("[Android][Reg] Phone Number", props);
        }

        btnNext.setEnabled(true);
    }

    @Override
    public void onResume() {
        super.onResume();
        Analytics.view(getActivity().getApplicationContext(), "Signup - Phone number");
        btnNext.setEnabled(true);
        edtPhone.setEnabled(true);
    }

    @Click(R.id.registrationTerms_imgInfos)
    public void onClickTutorialInfo() {
        Logs.debug(TAG, "[onClickTutorialInfo]");
        Intent intent = new Intent(context, TutorialActivity_.class);
        EventBus.getDefault().post(new ReplaceActivityEvent(intent));
    }

    @Click(R.id.registrationPhone_btnNext)
    public void register() {
        // Disabled at once so a second tap cannot start a second request. Each failing branch
        // turns it back on, except the terms branch, which waits for the checkbox or
        // TermsAcceptedEvent to do it.
        btnNext.setEnabled(false);
        if (Internet.isAvailable(context) == false) {
            showError(R.string.registration_internet_needed);
            btnNext.setEnabled(true);
        } else if (isTermsAccepted() == false) {
            showError(R.string.registration_phone_terms_and_conditions_not_accepted);
        } else {
            // First, we check if the Country ISO code is known
            if (currentCountry == SupportedCountries.unknownCountry) {
                Toasts.error(context, R.string.registration_phone_number_country_code_unknown);
                btnNext.setEnabled(true);
            } else {
                String phoneNumberWithOutCountryCode = edtPhone.getText().toString();
                // Sometimes the user forgets to delete the leading trunk code - we check for this and remove it
                if (phoneNumberWithOutCountryCode.startsWith(currentCountry.getTrunkCode())) {
                    Logs.debug(TAG, "[register] Removing trunk code [" + currentCountry.getTrunkCode() +
                            "] from phone number [" + phoneNumberWithOutCountryCode + "]");
                    // Removing the trunk code
                    phoneNumberWithOutCountryCode = phoneNumberWithOutCountryCode.substring(currentCountry.getTrunkCode().length());
                    // Writing back to the field also fires textChangeGetNewFlag, which compares
                    // the new text with the stored number.
                    edtPhone.setText(phoneNumberWithOutCountryCode);
                }


                String phoneNumber = currentCountry.getPhoneNumberPrefix() + phoneNumberWithOutCountryCode;
                Logs.debug(TAG, "[register] Trying phone number: +" + phoneNumber);
                if (PhoneUtils.isNumeric(phoneNumber) == false) {
                    showError(R.string.registration_phone_number_incorrect_numbers);
                    btnNext.setEnabled(true);
                } else if (PhoneUtils.isNumberLengthValid(phoneNumber) == false) {
                    showError(R.string.registration_phone_number_incorrect_length);
                    btnNext.setEnabled(true);
                } else {
                    phoneNumber = "+" + phoneNumber;
                    // Saved before any server call, because runRegistrationProcess reads the
                    // number back from preferences.
                    SharedPrefs.editString(context, "user_phone_number", phoneNumber);
                    // A number already confirmed by the server skips the request. Any edit or
                    // country change clears this flag first.
                    if (SharedPrefs.getBoolean(context, "sign_up_phone_done")) {
                        EventBus.getDefault().post(new ShowFragmentEvent(new SignUpPassCodeFragment_()));
                    } else {
                        runRegistrationProcess();
                    }
                }
            }
        }
    }

    /**
     * Sends the stored number and country code to the server unless the server step is already
     * marked done. The outcome arrives asynchronously as an UpdatePhoneNumberSuccessEvent or
     * UpdatePhoneNumberFailedEvent, and both handlers hide the waiter shown here.
     */
    public void runRegistrationProcess() {
        showWaiter();
        String phoneNumber = SharedPrefs.getString(context, "user_phone_number");
        String countryCode = SharedPrefs.getString(context, "user_country_iso_code");
        // Phone Registration
        if (RegistrationUtils.isServerPhoneRegistrationDone(context) == false) {
            Logs.debug(TAG, "[runRegistrationProcess] phoneNumber: " + phoneNumber + ", countryCode: " + countryCode + ", len: " + countryCode.length());
            deviceClient.updatePhoneNumber(phoneNumber, countryCode);
        } else {
            // We're all set
            hideWaiter();
            EventBus.getDefault().post(new ShowFragmentEvent(new SignUpPassCodeFragment_()));
        }
    }

    @SuppressWarnings("UnusedDeclaration")
    public void onEvent(UpdatePhoneNumberSuccessEvent event) {
        Logs.info(TAG, "[onUpdatePhoneNumberSuccess]");
        RegistrationUtils.setServerPhoneRegistrationAsDone(context);
        SharedPrefs.editBoolean(getActivity(), "sign_up_phone_done", true);

        hideWaiter();
        EventBus.getDefault().post(new ShowFragmentEvent(new SignUpPassCodeFragment_()));
    }

    @SuppressWarnings("UnusedDeclaration")
    public void onEvent(UpdatePhoneNumberFailedEvent event) {
        Logs.error(TAG, "[onUpdatePhoneNumberFailed] Failure type: " + event.getFailure().getType().toString());
        Logs.error(TAG, "[onUpdatePhoneNumberFailed] Failure event: " + event.getFailure().toString());

        btnNext.setEnabled(true);

        // An unauthorized reply resets all registration state and sends the user back to the email
        // and password screen.
        if (event.getFailure().getType() == ClientFailure.Type.UNAUTHORIZED) {
            RegistrationUtils.resetRegistrationAsNotDone(context);
            hideWaiter();
            Toasts.warn(context, R.string.registration_session_expired);
            EventBus.getDefault()
                    .post(new ShowFragmentEvent(new SignUpEmailPasswordFragment_()));
        } else {
            hideWaiter();

            // Other failures become toasts. A conflict and a bad request each get their own
            // message.
            ClientFailure.ToastsBuilder.clientFailure(context, event.getFailure())
                    .withConflict(R.string.registration_email_already_exists)
                    .withBadRequest(R.string.registration_phone_number_country_code_incorrect)
                    .build();
        }
    }

    /**
     * Clears the local phone flag, the server phone flag, the pass-code flag and the stored pass
     * code, so the following steps must be redone.
     */
    private void resetPhoneRegistrationAsNotDone(Context context) {
        Logs.debug(TAG, "[resetPhoneRegistrationAsNotDone]");
        SharedPrefs.editBoolean(getActivity(), "sign_up_phone_done", false);
        RegistrationUtils.setServerPhoneRegistrationAsNotDone(context);
        SharedPrefs.editBoolean(getActivity(), "sign_up_pass_code_done", false);
        SharedPrefs.editString(context, "registration_passcode", "");
    }

    @TextChange(R.id.registrationPhone_edtPhone)
    public void textChangeGetNewFlag(CharSequence phoneNumber) {
        Logs.debug(TAG, "[textChangeGetNewFlag]");
        // Rebuilt in the same "+prefix+number" form that register() stores. Example: prefix "33"
        // and text "612345678" give "+33612345678", which matches a stored "+33612345678", so
        // nothing is reset.
        String fullPhoneNumber = "+" + currentCountry.getPhoneNumberPrefix() + phoneNumber.toString();
        String oldPhoneNumber = SharedPrefs.getString(context, "user_phone_number");

        if (fullPhoneNumber.equals(oldPhoneNumber) == false) {
            // If the phone number has changed, we have to reset the registration as undone
            Logs.debug(TAG, "[textChangeGetNewFlag] Phone number changed: " + phoneNumber + ", old number: " + oldPhoneNumber);
            resetPhoneRegistrationAsNotDone(context);
        }
    }

    /**
     * Asks the server for the country of a number. Null or empty input sends nothing.
     */
    private void getNewFlagFromWS(String phoneNumber) {
        Logs.info(TAG, "[getNewFlagFromWS]");
        if (StringUtils.isNullOrEmpty(phoneNumber) == false) {
            // Remove leading zeros
            while (phoneNumber.startsWith("0")) {
                phoneNumber = phoneNumber.substring(1);
            }

            utilClient.determineCountryCode(phoneNumber);
        }

    }

    @Click(R.id.registrationPhone_btnFlag)
    public void chooseCountry() {
        SupportedCountries.select(getActivity(), 0, "Select a country", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The list position picked in the dialog is mapped back to a country, and
                // setCountry handles a null result.
                SignUpPhoneNumberFragment.this.setCountry(SupportedCountries.getSupportedCountryByPosition(context, which));
            }
        });
    }

    /**
     * Makes a country current, with null treated as unknown. Choosing the same object again does
     * nothing. A different one resets the phone progress, updates the flag and prefix, and stores
     * its ISO code.
     */
    private void setCountry(SupportedCountry newCountry) {
        if (newCountry == null) {
            Logs.debug(TAG, "[setCountry] Got a null country.. Setting it to unknown");
            newCountry = SupportedCountries.unknownCountry;
        }

        Logs.debug(TAG, "[setCountry] old country: " + currentCountry.getISOA3Name() +
                ", new country: " + newCountry.getISOA3Name());
        if (currentCountry == newCountry) {
            // We don't want to do anything
            Logs.debug(TAG, "[setCountry] country hasn't changed. stopping here.");
        } else {
            // Changing the country invalidates the phone registration
            resetPhoneRegistrationAsNotDone(context);
            currentCountry = newCountry;
            btnFlag.setImageResource(currentCountry.getFlag());
            // No matter what happens (reg not finished, verification not went through), we save the new country permanently.
            SharedPrefs.editString(context, "user_country_iso_code", currentCountry.getISOA3Name());
            txtPhonePrefix.setText(currentCountry.getPhoneNumberPrefix());
        }
    }

    @SuppressWarnings("UnusedDeclaration")
    public void onEvent(GetCountryIsoCodeSuccessEvent event) {
        btnNext.setEnabled(true);
        String countryISOCode = event.getCountryIsoCode();
        String phoneNumber = edtPhone.getText().toString();
        Logs.debug(TAG, "[onCountryIsoCodeSuccess] phone number: " + phoneNumber + ", code: " + countryISOCode);

        setCountry(SupportedCountries.getSupportedCountryByCountryIsoCode(context, countryISOCode));

        // If the number contains the country code at the beginning, it will be removed
        phoneNumber = PhoneUtils.removeCountryPrefix(phoneNumber, currentCountry.getPhoneNumberPrefix());
        edtPhone.setText(phoneNumber);

        Logs.debug(TAG, "[onCountryIsoCodeSuccess] new phone number (without CC): " + phoneNumber);

        hideWaiter();
    }

    @SuppressWarnings("UnusedDeclaration")
    public void onEvent(GetCountryIsoCodeFailedEvent event) {
        btnNext.setEnabled(true);
        Logs.debug(TAG, "[onCountryIsoCodeFailed]");

        // Handled the same way as an unauthorized UpdatePhoneNumberFailedEvent.
        if (event.getFailure().getType() == ClientFailure.Type.UNAUTHORIZED) {
            RegistrationUtils.resetRegistrationAsNotDone(context);
            hideWaiter();
            Toasts.warn(context, R.string.registration_session_expired);
            EventBus.getDefault()
                    .post(new ShowFragmentEvent(new SignUpEmailPasswordFragment_()));
        } else {
            hideWaiter();

            // Only the generic client-failure toast is shown here, with no per-status messages.
            ClientFailure.ToastsBuilder.clientFailure(context, event.getFailure())
                    .build();
        }
    }

    @Click(R.id.registrationPhone_txtTermsAndConditions)
    public void showTermsAndConditions() {
        EventBus.getDefault()
                .post(new ShowFragmentEvent(new SignUpTermsAndConditionsFragment_()));
    }

    @Click(R.id.registrationPhone_ckbTermsAndConditions)
    public void termsAndConditionsCheckBox() {
        // Unticking leaves the button as it is, because register() checks the box again.
        if (ckbTermsAndConditions.isChecked()) {
            btnNext.setEnabled(true);
        }
    }

    @SuppressWarnings("UnusedDeclaration")
    public void onEvent(TermsDeclinedEvent event) {
        ckbTermsAndConditions.setChecked(false);
    }

    @SuppressWarnings("UnusedDeclaration")
    public void onEvent(TermsAcceptedEvent event) {
        ckbTermsAndConditions.setChecked(true);
        btnNext.setEnabled(true);
    }

    public boolean isTermsAccepted() {
        return ckbTermsAndConditions.isChecked();
    }


}
