/*
 * Checks registration. A sign-up stores the new user's id, device id and a live session in the
 * shared preferences, and confirming marks the account confirmed on the server. A second sign-up
 * with the same email fails as a conflict. A confirmation after the session has expired fails as
 * unauthorized and leaves the account unconfirmed.
 */
package mobi.mellaria.hmp.ws.registration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import mobi.mellaria.hmp.injects.modules.WsRule;
import mobi.mellaria.hmp.utils.APIUtils;
import mobi.mellaria.hmp.utils.SharedPrefs;
import mobi.mellaria.hmp.ws.ClientFailure;
import mobi.mellaria.hmp.ws.registration.events.RegisterConfirmFailedEvent;
import mobi.mellaria.hmp.ws.registration.events.RegisterConfirmSuccessEvent;
import mobi.mellaria.hmp.ws.registration.events.RegisterUserFailedEvent;
import mobi.mellaria.hmp.ws.registration.events.RegisterUserSuccessEvent;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class RegistrationClientMellaRiaTest {
    @Rule public final WsRule ws = new WsRule();

    @Test
    public void signUpStoresUserDeviceAndSessionThenConfirmsTheAccount() {
        ws.registration.registerUser("ann@example.com", "secret");
        ws.event(RegisterUserSuccessEvent.class);
        StandInServer.User ann = ws.server.user("ann@example.com");
        assertEquals(ann.id, SharedPrefs.getString(ws.context, "user_id"));
        assertTrue(ann.devices.containsKey(SharedPrefs.getString(ws.context, "device_id")));
        // isStillAuthenticated is true right after sign-up, which shows the session was saved;
        // confirmAccount depends on that session.
        assertTrue(APIUtils.isStillAuthenticated(ws.context));

        ws.registration.confirmAccount("ann@example.com");
        ws.event(RegisterConfirmSuccessEvent.class);
        assertTrue(ann.confirmed);
    }

    @Test
    public void anEmailAlreadyRegisteredIsAConflict() {
        ws.signUp("ann@example.com", "secret");
        // A different password does not help, because the email is already registered.
        ws.registration.registerUser("ann@example.com", "other");
        assertEquals(ClientFailure.Type.CONFLICT, ws.event(RegisterUserFailedEvent.class).getFailure().getType());
    }

    @Test
    public void confirmingWithAnExpiredSessionIsUnauthorized() throws Exception {
        // ws.start(0) runs before signUp. The test relies on it leaving the session expired by the
        // time confirmAccount runs.
        ws.start(0);
        ws.signUp("ann@example.com", "secret");
        ws.registration.confirmAccount("ann@example.com");
        assertEquals(ClientFailure.Type.UNAUTHORIZED, ws.event(RegisterConfirmFailedEvent.class).getFailure().getType());
        assertFalse(ws.server.user("ann@example.com").confirmed);
    }
}
