/*
 * Checks two rules of RegistrationUtils against the SharedPrefs flags, using Robolectric's
 * application context. Registration counts as done only when all four step flags are true. The
 * reset clears the step and server flags, the signing-in state, the pass code and the country, and
 * restarts the syncs, but keeps the email. The last-started service is found by draining
 * Robolectric's queue of started services.
 */
package mobi.mellaria.hmp.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;

import mobi.mellaria.hmp.services.InitialBackupService;
import mobi.mellaria.hmp.sync.SyncUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;

/** The registration flags: when registration counts as done, and what its reset clears. */
@RunWith(RobolectricTestRunner.class)
public class RegistrationUtilsTest {

    /**
     * The four local step flags. The reset test expects the first three to be cleared and the
     * fourth, sign_up_workflow_done, to be left true.
     */
    private static final String[] STEPS = {"sign_up_user_done", "sign_up_phone_done", "sign_up_pass_code_done",
            "sign_up_workflow_done"};
    /**
     * Server-side flags, all set before the reset and all expected false after it.
     */
    private static final String[] SERVER_STEPS = {"sign_up_ws_registration_user_ok", "sign_up_ws_gcm_ok",
            "sign_up_ws_notify_gcm_ok", "sign_up_ws_registration_phone_ok"};

    /**
     * Robolectric gives each test a fresh application, so flags written by one test do not carry
     * into the next.
     */
    private final Application context = RuntimeEnvironment.getApplication();

    /**
     * Writes the same value to every named flag through SharedPrefs.editBoolean.
     */
    private void set(String[] flags, boolean value) {
        for (String flag : flags) SharedPrefs.editBoolean(context, flag, value);
    }

    @Test
    public void registrationIsDoneOnlyWithAllFourSteps() {
        // Each round first sets all four flags true, so only the one named flag is false. That
        // proves each flag alone blocks completion.
        for (String missing : STEPS) {
            set(STEPS, true);
            SharedPrefs.editBoolean(context, missing, false);
            // The flag name is the failure message, so a failure shows which step was not
            // required.
            assertFalse(missing, RegistrationUtils.isRegistrationProcessDone(context));
        }
        set(STEPS, true);
        // With all four flags true, registration counts as done.
        assertTrue(RegistrationUtils.isRegistrationProcessDone(context));
    }

    @Test
    public void theResetClearsEveryStepAndStartsTheSyncsOver() {
        set(STEPS, true);
        set(SERVER_STEPS, true);
        // Signing-in state, pass code, country and email are set so the test can tell what the
        // reset clears from what it keeps.
        RegistrationUtils.setIsSigningIn(context, true);
        SharedPrefs.editString(context, "registration_passcode", "1234");
        SharedPrefs.editString(context, "user_country_iso_code", "FRA");
        SharedPrefs.editString(context, "user_email", "ana@example.org");
        // Sync requests are made before the reset, so the later zero count shows the reset undid
        // them.
        SyncUtils.syncAllNow(context);

        // The reset leaves sign_up_workflow_done true, so the false result below comes from the
        // three cleared step flags.
        RegistrationUtils.resetRegistrationAsNotDone(context);

        assertFalse(RegistrationUtils.isRegistrationProcessDone(context));
        // The three cleared step flags plus all four server flags; STEPS[3] is left out on purpose
        // and checked just below.
        for (String flag : new String[]{STEPS[0], STEPS[1], STEPS[2], SERVER_STEPS[0], SERVER_STEPS[1], SERVER_STEPS[2], SERVER_STEPS[3]}) {
            assertFalse(flag, SharedPrefs.getBoolean(context, flag));
        }
        assertTrue(SharedPrefs.getBoolean(context, "sign_up_workflow_done"));
        assertFalse(RegistrationUtils.isSigningIn(context));
        // Cleared strings read back as "" rather than null.
        assertEquals("", SharedPrefs.getString(context, "registration_passcode"));
        assertEquals("", SharedPrefs.getString(context, "user_country_iso_code"));
        // The user's email survives the reset.
        assertEquals("ana@example.org", SharedPrefs.getString(context, "user_email"));
        // The SMS authority's request count for the app's sync account must be zero afterwards.
        assertEquals(0, ShadowContentResolver.getStatus(SyncUtils.getAccount(context), SyncUtils.AUTHORITY_SMS).syncRequests);
        // The reset must start InitialBackupService as its last service start.
        assertEquals(InitialBackupService.class.getName(), lastStartedService());
    }

    /**
     * Drains the whole queue of started services and keeps the class of the last one; it returns
     * null if none were started. Later reads of the queue find it empty.
     */
    private String lastStartedService() {
        String last = null;
        for (android.content.Intent intent; (intent = shadowOf(context).getNextStartedService()) != null; ) {
            last = intent.getComponent().getClassName();
        }
        return last;
    }
}
