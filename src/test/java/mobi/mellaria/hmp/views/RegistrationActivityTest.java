/*
 * Drives registration end to end under Robolectric, starting from the launcher intent and going
 * through the real e-mail, phone and pass-code screens. Results are checked in SharedPrefs, in the
 * sync framework and in the in-process StandInServer that AppRule exposes. The helpers share one
 * current Activity in `screen`, and every click resets the toast shadow and drains the main looper
 * so that posted work has run before the next assertion. Outcomes that depend on a server round
 * trip are polled with app.await rather than checked after a single idle.
 */
package mobi.mellaria.hmp.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.telephony.PhoneNumberUtils;
import android.telephony.TelephonyManager;
import android.webkit.WebView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.internal.telephony.GsmAlphabet;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

import mobi.mellaria.hmp.AppRule;
import mobi.mellaria.hmp.R;
import mobi.mellaria.hmp.sync.SyncUtils;
import mobi.mellaria.hmp.utils.GcmUtils;
import mobi.mellaria.hmp.utils.RegistrationUtils;
import mobi.mellaria.hmp.utils.SharedPrefs;
import mobi.mellaria.hmp.utils.SupportedCountries;
import mobi.mellaria.hmp.views.registration.SignUpEmailPasswordFragment_;
import mobi.mellaria.hmp.views.registration.SignUpPassCodeFragment_;
import mobi.mellaria.hmp.views.registration.SignUpPhoneNumberFragment_;
import mobi.mellaria.hmp.views.registration.SignUpTermsAndConditionsFragment_;
import mobi.mellaria.hmp.views.tutorial.TutorialStep2Fragment_;
import mobi.mellaria.hmp.views.tutorial.TutorialStep3Fragment_;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import server.StandInServer;

/** Registration from the launcher of a fresh install, through the real screens. */
@RunWith(RobolectricTestRunner.class)
public class RegistrationActivityTest {

    /**
     * Key for every app.server.user lookup and for device(), so tests that sign up and then query
     * the server must use this same value.
     */
    private static final String EMAIL = "ana@example.org";

    /**
     * Supplies the context, the launch/nextStarted/await helpers and the server, and JUnit builds
     * a new rule for every test.
     */
    @Rule
    public AppRule app = new AppRule();

    private Context context;
    /**
     * Reassigned by openRegistration and by the tutorial test, and type, click, text and top all
     * read views from whatever activity it currently holds.
     */
    private Activity screen;

    @Before
    public void setUp() {
        context = app.context;
    }

    private void openRegistration() throws Exception {
        // The launcher intent starts the splash screen, which is not kept, and the activity it
        // starts next becomes `screen`. Calling this again reruns the routing against the prefs as
        // they are now, which the restore test relies on.
        app.launch(context.getPackageManager().getLaunchIntentForPackage(context.getPackageName()));
        screen = app.launch(app.nextStarted());
    }

    /**
     * Sets the text directly with no key events, so only text watchers on the field react.
     */
    private void type(int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    private void click(int id) {
        // Clearing toasts first makes lastToast report only what this click produced. performClick
        // returns true only when a click listener ran.
        ShadowToast.reset();
        assertTrue(screen.findViewById(id).performClick());
        idle();
    }

    private static void idle() {
        // Runs every task queued on the main looper, including tasks posted by those tasks, but
        // not work still pending on other threads.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Fragment top() {
        // The tutorial activity hosts its fragments in a different container, and every other
        // activity is assumed to be registration.
        return screen.getFragmentManager().findFragmentById(screen instanceof TutorialActivity
                ? R.id.actTutorial_fragmentContainer : R.id.actReg_fragmentContainer);
    }

    private String text(int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private String lastToast() {
        // Idles first so that a toast posted from a callback is already recorded when it is read.
        idle();
        return ShadowToast.getTextOfLatestToast();
    }

    private StandInServer.Device device() {
        // Resolves the server's record for the device_id the app stored. The server user must
        // already exist, so this is only usable after a sign-up or sign-in.
        return app.server.user(EMAIL).devices.get(SharedPrefs.getString(context, "device_id"));
    }

    /** Sign-up through the e-mail screen, up to the phone screen. */
    private void signUp(String email, String password) {
        type(R.id.registrationEmail_edtEmail, email);
        type(R.id.registrationEmail_edtPassword, password);
        click(R.id.registrationEmail_btnNext);
    }

    /** Sign-up, then the phone number with the terms accepted: up to the pass-code screen. */
    private void upToThePassCode() throws Exception {
        openRegistration();
        signUp(EMAIL, "secret1");
        app.await(() -> top() instanceof SignUpPhoneNumberFragment_);
        // France is forced so that the nine-digit local number becomes +33612345678. Ticking the
        // terms is required, or Next refuses the number.
        chooseCountry("FRA");
        type(R.id.registrationPhone_edtPhone, "612345678");
        click(R.id.registrationPhone_ckbTermsAndConditions);
        click(R.id.registrationPhone_btnNext);
        app.await(() -> top() instanceof SignUpPassCodeFragment_);
    }

    /**
     * Opens the country picker from the flag and clicks the row whose position maps to the wanted
     * ISO alpha-3 code through SupportedCountries. This relies on the dialog list having the same
     * order as getSupportedCountryByPosition, and an unknown code clicks nothing and does not
     * fail.
     */
    private void chooseCountry(String iso3) {
        click(R.id.registrationPhone_btnFlag);
        AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
        for (int i = 0; i < picker.getListView().getCount(); i++) {
            if (SupportedCountries.getSupportedCountryByPosition(context, i).getISOA3Name().equals(iso3)) {
                shadowOf(picker).clickOnItem(i);
            }
        }
        idle();
    }

    private void typePassCode(String code) {
        int[] fields = {R.id.registrationPassCode_edtCode1, R.id.registrationPassCode_edtCode2,
                R.id.registrationPassCode_edtCode3, R.id.registrationPassCode_edtCode4};
        // One character per field, so a code shorter than four characters throws
        // StringIndexOutOfBoundsException.
        for (int i = 0; i < 4; i++) type(fields[i], code.substring(i, i + 1));
    }

    /**
     * Expects MainActivity_ to be the next start and registration to be finishing. Each of the
     * three authorities must have exactly one sync request on the app's account, so a duplicate
     * request fails too, and the server account must be confirmed.
     */
    private void assertTheAppOpensWithAFullSync() {
        Intent main = app.nextStarted();
        assertEquals(MainActivity_.class.getName(), main.getComponent().getClassName());
        assertTrue(screen.isFinishing());
        assertTrue(RegistrationUtils.isRegistrationProcessDone(context));
        for (String authority : new String[]{SyncUtils.AUTHORITY_CONTACTS, SyncUtils.AUTHORITY_SMS, SyncUtils.AUTHORITY_CALL_LOGS}) {
            assertEquals(1, ShadowContentResolver.getStatus(SyncUtils.getAccount(context), authority).syncRequests);
        }
        assertTrue(app.server.user(EMAIL).confirmed);
    }

    /** An account that the server already holds, made as another phone would. */
    private void existingAccount(String email, String password) throws Exception {
        // Creates the account by posting straight to the server URL from resources, bypassing the
        // app, so the app later meets an account it did not make. The values are pasted into the
        // JSON text as they are, and a 201 status is required.
        HttpURLConnection http = (HttpURLConnection) new URL(context.getString(R.string.server_url) + "/users").openConnection();
        http.setRequestMethod("POST");
        http.setDoOutput(true);
        http.setRequestProperty("Content-Type", "application/json");
        try (OutputStream out = http.getOutputStream()) {
            out.write(("{\"email\":\"" + email + "\",\"password\":\"" + password + "\"}").getBytes(StandardCharsets.UTF_8));
        }
        assertEquals(201, http.getResponseCode());
    }

    /** An SMS-DELIVER PDU (GSM 7-bit) as the radio hands it to the system. */
    private static byte[] pdu(String from, String text) throws Exception {
        // Fields are written in SMS-DELIVER order: service centre length, first octet, originating
        // address, protocol id, coding scheme, timestamp, then user data.
        ByteArrayOutputStream pdu = new ByteArrayOutputStream();
        pdu.write(0);        // no service centre address
        pdu.write(0x04);     // SMS-DELIVER, no more messages
        // The address length counts digits, so `from` has no plus sign. The plus is added only for
        // the BCD call, where it selects the international number type instead of being encoded as
        // a digit.
        pdu.write(from.length());
        pdu.writeBytes(PhoneNumberUtils.networkPortionToCalledPartyBCD("+" + from));
        pdu.write(0);        // protocol id
        pdu.write(0);        // GSM 7-bit alphabet
        pdu.writeBytes(new byte[]{0x52, 0x21, 0x51, 0x21, 0x43, 0x65, 0x00}); // 25-12-15 12:34:56
        // The packed form begins with its septet count, which serves as the user-data length
        // field.
        pdu.writeBytes(GsmAlphabet.stringToGsm7BitPacked(text));
        return pdu.toByteArray();
    }

    private String string(int id) {
        return context.getString(id);
    }

    private int flag() {
        // The resource id the flag drawable was created from, compared against R.drawable.flag_*
        // constants.
        return shadowOf(((ImageView) screen.findViewById(R.id.registrationPhone_btnFlag)).getDrawable()).getCreatedFromResId();
    }

    private void sendSms(String from, String text) throws Exception {
        // Broadcasts the platform's SMS_RECEIVED action with a one-element "pdus" array, and the
        // idle lets the registered receivers run.
        context.sendBroadcast(new Intent("android.provider.Telephony.SMS_RECEIVED").putExtra("pdus", new Object[]{pdu(from, text)}));
        idle();
    }

    @Test
    public void signUpMakesTheAccountRegistersTheGcmIdAndAsksForThePhone() throws Exception {
        openRegistration();
        signUp(EMAIL, "secret1");
        app.await(() -> top() instanceof SignUpPhoneNumberFragment_);
        assertTrue(SharedPrefs.getBoolean(context, "sign_up_user_done"));
        assertFalse(RegistrationUtils.isSigningIn(context));
        assertEquals("secret1", app.server.user(EMAIL).password);
        assertTrue(GcmUtils.getRegistrationId(context).length() > 0);
        assertEquals(GcmUtils.getRegistrationId(context), device().gcmId);
    }

    @Test
    public void anEmailTheServerHoldsSignsInWithItsPassword() throws Exception {
        openRegistration();
        // The account already exists before Next, so the same screen signs in instead: the
        // signing-in flag is set and user_id matches the server's id.
        existingAccount(EMAIL, "secret1");
        signUp(EMAIL, "secret1");
        app.await(() -> top() instanceof SignUpPhoneNumberFragment_);
        assertTrue(RegistrationUtils.isSigningIn(context));
        assertEquals(app.server.user(EMAIL).id, SharedPrefs.getString(context, "user_id"));
        assertEquals(GcmUtils.getRegistrationId(context), device().gcmId);
    }

    @Test
    public void aWrongPasswordShowsItsMessageAndTheForgottenPasswordDialogWhoseOkReachesTheServer() throws Exception {
        openRegistration();
        existingAccount(EMAIL, "secret1");
        signUp(EMAIL, "wrong-password");
        // Waits until the latest dialog is the one holding the forgot-password OK button, because
        // a different dialog may be the latest before then.
        app.await(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.dlgForgotPwd_btnOk) != null);
        Dialog forgot = ShadowDialog.getLatestDialog();
        assertEquals(string(R.string.registration_email_password_incorrect), lastToast());
        assertFalse(SharedPrefs.getBoolean(context, "sign_up_user_done"));
        // No reset code exists before OK, so the later non-null value can only come from that
        // click.
        assertNull(app.server.user(EMAIL).resetCode);
        forgot.findViewById(R.id.dlgForgotPwd_btnOk).performClick();
        app.await(() -> app.server.user(EMAIL).resetCode != null);
        assertFalse(forgot.isShowing());
    }

    @Test
    public void theServerDetectsTheCountryThePickerChangesItAndNextRecordsTheNumber() throws Exception {
        // Set before launch so the phone screen can read the SIM number. That screen then shows
        // prefix 33, the local part 612345678 and the French flag.
        shadowOf(context.getSystemService(TelephonyManager.class)).setLine1Number("+33612345678");
        openRegistration();
        signUp(EMAIL, "secret1");
        app.await(() -> top() instanceof SignUpPhoneNumberFragment_);
        app.await(() -> "33".equals(text(R.id.registrationPhone_txtPhonePrefix)));
        assertEquals("612345678", text(R.id.registrationPhone_edtPhone));
        assertEquals(R.drawable.flag_france, flag());
        // Picking Belgium updates the prefix, the flag and the stored ISO code right away, before
        // Next is pressed.
        chooseCountry("BEL");
        assertEquals("32", text(R.id.registrationPhone_txtPhonePrefix));
        assertEquals(R.drawable.flag_belgium, flag());
        assertEquals("BEL", SharedPrefs.getString(context, "user_country_iso_code"));
        chooseCountry("FRA");
        // The leading zero is dropped, and "0612345678" with France becomes +33612345678 locally,
        // on the device record and as the recipient of the first outbox message.
        type(R.id.registrationPhone_edtPhone, "0612345678");
        click(R.id.registrationPhone_ckbTermsAndConditions);
        click(R.id.registrationPhone_btnNext);
        app.await(() -> top() instanceof SignUpPassCodeFragment_);
        assertEquals("+33612345678", SharedPrefs.getString(context, "user_phone_number"));
        assertEquals("+33612345678", device().phoneNumber);
        assertEquals("FRA", device().countryISOCode);
        assertEquals("+33612345678", app.server.outbox().get(0).to);
    }

    @Test
    public void theTermsOpenFromThePhoneScreenAcceptTicksTheBoxAndDeclineClearsIt() throws Exception {
        openRegistration();
        signUp(EMAIL, "secret1");
        app.await(() -> top() instanceof SignUpPhoneNumberFragment_);
        // Looked up before the terms open, so the later checks need the phone screen to keep this
        // same CheckBox instance.
        CheckBox terms = screen.findViewById(R.id.registrationPhone_ckbTermsAndConditions);
        click(R.id.registrationPhone_txtTermsAndConditions);
        assertTrue(top() instanceof SignUpTermsAndConditionsFragment_);
        WebView page = screen.findViewById(R.id.registrationTerms_wbvTermsAndConditions);
        assertEquals("file:///android_asset/html/terms_and_conditions.html", shadowOf(page).getLastLoadedUrl());
        click(R.id.registrationTerms_btnAccept);
        assertTrue(top() instanceof SignUpPhoneNumberFragment_);
        assertTrue(terms.isChecked());
        click(R.id.registrationPhone_txtTermsAndConditions);
        click(R.id.registrationTerms_btnDecline);
        assertTrue(top() instanceof SignUpPhoneNumberFragment_);
        assertFalse(terms.isChecked());
    }

    @Test
    public void theTypedPassCodeConfirmsThePhoneAndTheAccountAndOpensTheApp() throws Exception {
        upToThePassCode();
        // The code is read from the server's device record, so this is the correct code.
        typePassCode(device().passCode);
        click(R.id.registrationPassCode_btnNext);
        app.await(() -> screen.isFinishing());
        assertTrue(device().phoneConfirmed);
        assertTheAppOpensWithAFullSync();
    }

    @Test
    public void thePassCodeFromTheServersSmsFillsTheCodeThenTheAppAndTheTutorialOpen() throws Exception {
        upToThePassCode();
        String code = device().passCode;
        // An SMS with the right text from an unexpected sender must leave the fields empty, and
        // only the sender in R.string.phone_number fills them.
        sendSms("15550100123", app.server.outbox().get(0).text);
        assertEquals("", text(R.id.registrationPassCode_edtCode1));
        sendSms(string(R.string.phone_number), app.server.outbox().get(0).text);
        assertEquals(code, text(R.id.registrationPassCode_edtCode1) + text(R.id.registrationPassCode_edtCode2)
                + text(R.id.registrationPassCode_edtCode3) + text(R.id.registrationPassCode_edtCode4));
        assertEquals(code, SharedPrefs.getString(context, "registration_passcode"));
        click(R.id.registrationPassCode_btnNext);
        app.await(() -> screen.isFinishing());
        assertTrue(device().phoneConfirmed);
        Intent main = app.nextStarted();
        // Launching the main activity on a first run starts the tutorial next.
        app.launch(main);
        assertEquals(TutorialActivity_.class.getName(), app.nextStarted().getComponent().getClassName());
    }

    @Test
    public void resendReachesTheServerAndTheNoCodePathConfirmsTheAccount() throws Exception {
        upToThePassCode();
        TextView noCode = screen.findViewById(R.id.registrationPassCode_btnNoCode);
        assertEquals(View.INVISIBLE, noCode.getVisibility());
        // Advances the looper clock by seven seconds, and the no-code link must become visible
        // within that time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(7));
        assertEquals(View.VISIBLE, noCode.getVisibility());
        click(R.id.registrationPassCode_btnNoCode);
        // After "no code", Next turns into a resend button. Resend adds a second outbox entry and
        // a toast, and the link then turns into a bypass.
        assertEquals(string(R.string.registration_passcode_button_resend), text(R.id.registrationPassCode_btnNext));
        click(R.id.registrationPassCode_btnNext);
        app.await(() -> app.server.outbox().size() == 2);
        app.await(() -> string(R.string.registration_passcode_resend_message).equals(lastToast()));
        assertEquals(string(R.string.registration_passcode_no_code_text_bypass), noCode.getText().toString());
        click(R.id.registrationPassCode_btnNoCode);
        app.await(() -> screen.isFinishing());
        // The bypass finishes registration without confirming the phone, yet the account is still
        // confirmed and the full sync still starts.
        assertFalse(device().phoneConfirmed);
        assertTheAppOpensWithAFullSync();
    }

    @Test
    public void theTutorialOpensFromTheEmailScreenAndEndsOnTheMainScreen() throws Exception {
        openRegistration();
        click(R.id.registrationEmail_txtTutorial);
        // The tutorial link finishes registration, and the next start is the tutorial, which then
        // walks through its three steps to the main screen.
        assertTrue(screen.isFinishing());
        screen = app.launch(app.nextStarted());
        assertTrue(screen instanceof TutorialActivity_);
        click(R.id.tutorialStep1_btnNext);
        assertTrue(top() instanceof TutorialStep2Fragment_);
        click(R.id.tutorialStep2_btnNext);
        assertTrue(top() instanceof TutorialStep3Fragment_);
        click(R.id.tutorialStep3_btnNext);
        Intent main = app.nextStarted();
        assertEquals(MainActivity_.class.getName(), main.getComponent().getClassName());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void backOnRegistrationAsksBeforeLeaving() throws Exception {
        openRegistration();
        // Back only raises the exit dialog, and the activity finishes only after the positive
        // button.
        screen.onBackPressed();
        idle();
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(string(R.string.dialog_exit_app_message), shadowOf(ask).getMessage().toString());
        assertFalse(screen.isFinishing());
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void theEmailScreenRefusesAnEmptyOrInvalidEmailAndAShortPassword() throws Exception {
        openRegistration();
        // Each row is an email, a password and the expected toast. An address without a dotted
        // domain is refused, and a five-character password is refused while the seven-character
        // "secret1" passes.
        String[][] refused = {{"", "secret1", string(R.string.registration_email_incorrect_try_again)},
                {"ana@example", "secret1", string(R.string.registration_email_incorrect_try_again)},
                {EMAIL, "12345", string(R.string.registration_email_password_invalid)}};
        for (String[] input : refused) {
            signUp(input[0], input[1]);
            assertEquals(input[2], lastToast());
            // A refusal leaves Next enabled so the user can try again.
            assertTrue(screen.findViewById(R.id.registrationEmail_btnNext).isEnabled());
        }
        assertEquals("", SharedPrefs.getString(context, "user_email"));
        assertNull(app.server.user(EMAIL));
    }

    @Test
    public void thePhoneScreenRefusesUnacceptedTermsAndANumberTooShortOrNotNumeric() throws Exception {
        openRegistration();
        signUp(EMAIL, "secret1");
        app.await(() -> top() instanceof SignUpPhoneNumberFragment_);
        chooseCountry("FRA");
        type(R.id.registrationPhone_edtPhone, "612345678");
        // Without the terms ticked, Next shows a toast and disables itself until the box is
        // ticked.
        click(R.id.registrationPhone_btnNext);
        assertEquals(string(R.string.registration_phone_terms_and_conditions_not_accepted), lastToast());
        assertFalse(screen.findViewById(R.id.registrationPhone_btnNext).isEnabled());
        click(R.id.registrationPhone_ckbTermsAndConditions);
        assertTrue(screen.findViewById(R.id.registrationPhone_btnNext).isEnabled());
        // A five-digit number fails the length check, and a hyphen fails the digits check after
        // the length is accepted.
        type(R.id.registrationPhone_edtPhone, "12345");
        click(R.id.registrationPhone_btnNext);
        assertEquals(string(R.string.registration_phone_number_incorrect_length), lastToast());
        type(R.id.registrationPhone_edtPhone, "6123-45678");
        click(R.id.registrationPhone_btnNext);
        assertEquals(string(R.string.registration_phone_number_incorrect_numbers), lastToast());
        assertEquals("", SharedPrefs.getString(context, "user_phone_number"));
        // The device record exists from sign-up, but no number was stored on it.
        assertNull(device().phoneNumber);
        assertTrue(top() instanceof SignUpPhoneNumberFragment_);
    }

    @Test
    public void aWrongPassCodeShowsItsErrorAndConfirmsNothing() throws Exception {
        upToThePassCode();
        String code = device().passCode;
        // Chooses a code that is guaranteed to differ from the real one: "1111" if the server
        // generated "0000", else "0000".
        typePassCode(code.equals("0000") ? "1111" : "0000");
        click(R.id.registrationPassCode_btnNext);
        app.await(() -> text(R.id.registrationPassCode_txtMessage).equals(string(R.string.registration_passcode_message_code_error)));
        assertEquals(code, device().passCode);
        assertFalse(device().phoneConfirmed);
        assertFalse(app.server.user(EMAIL).confirmed);
        assertFalse(SharedPrefs.getBoolean(context, "sign_up_pass_code_done"));
        assertFalse(screen.isFinishing());
    }

    @Test
    public void reopeningRegistrationRestoresTheFurthestStepDone() throws Exception {
        // The server-side done flag alone still opens the e-mail screen. Each local step flag then
        // moves the start one screen further, and the signing-in flag sends it back to e-mail.
        RegistrationUtils.setServerUserRegistrationAsDone(context);
        openRegistration();
        assertTrue(top() instanceof SignUpEmailPasswordFragment_);
        SharedPrefs.editBoolean(context, "sign_up_user_done", true);
        openRegistration();
        assertTrue(top() instanceof SignUpPhoneNumberFragment_);
        SharedPrefs.editBoolean(context, "sign_up_phone_done", true);
        openRegistration();
        assertTrue(top() instanceof SignUpPassCodeFragment_);
        RegistrationUtils.setIsSigningIn(context, true);
        openRegistration();
        assertTrue(top() instanceof SignUpEmailPasswordFragment_);
    }
}
