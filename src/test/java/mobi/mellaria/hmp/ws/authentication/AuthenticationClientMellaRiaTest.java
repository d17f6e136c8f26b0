/*
 * Exercises the authentication client against the test server that WsRule provides, reading the
 * results back from shared preferences. Each call takes a WsRule.Result as its callback, and await
 * blocks until the result is filled, so each step runs to completion before the next. Login is
 * checked for storing a new token while keeping the user and device, and for reusing a stored
 * session without a new request. A wrong password is checked for failing as unauthorized without
 * overwriting anything, and forgot-password for succeeding for a known account and giving
 * NOT_FOUND otherwise.
 */
package mobi.mellaria.hmp.ws.authentication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import mobi.mellaria.hmp.injects.modules.WsRule;
import mobi.mellaria.hmp.utils.APIUtils;
import mobi.mellaria.hmp.utils.SharedPrefs;
import mobi.mellaria.hmp.ws.ClientFailure;
import mobi.mellaria.hmp.ws.authentication.events.ForgotPasswordFailedEvent;
import mobi.mellaria.hmp.ws.authentication.events.ForgotPasswordSuccessEvent;
import mobi.mellaria.hmp.ws.authentication.payloads.AuthenticationSession;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AuthenticationClientMellaRiaTest {
    @Rule public final WsRule ws = new WsRule();

    private String pref(String key) {
        return SharedPrefs.getString(ws.context, key);
    }

    private WsRule.Result<AuthenticationSession> login() {
        WsRule.Result<AuthenticationSession> result = new WsRule.Result<>();
        ws.authentication.login(result);
        return ws.await(result);
    }

    @Test
    public void loginStoresANewSessionOnTheSameDeviceAndReusesItWhileItLasts() {
        ws.signUp("ann@example.com", "secret");
        String userId = pref("user_id"), deviceId = pref("device_id"), firstToken = pref("authentication_session");
        // Cancelling the stored authentication makes the next login go to the server; the non-null
        // response below proves a request was made.
        APIUtils.cancelAuthentication(ws.context);

        WsRule.Result<AuthenticationSession> login = login();
        assertNotNull(login.response);
        assertEquals(userId, pref("user_id"));
        assertEquals(deviceId, pref("device_id"));
        // The server still holds one device, so login reused the stored device instead of
        // registering another.
        assertEquals(1, ws.server.user("ann@example.com").devices.size());
        assertNotEquals(firstToken, pref("authentication_session"));
        assertEquals(login.value.authorizationToken, pref("authentication_session"));
        // The session length is stored as a string.
        assertEquals("60", pref("authentication_session_length"));
        assertTrue(APIUtils.isStillAuthenticated(ws.context));

        WsRule.Result<AuthenticationSession> again = login();
        // A null response means no request was sent: the session stored by the first login was
        // still valid and was handed back as it was.
        assertNull(again.response);
        assertEquals(login.value.authorizationToken, again.value.authorizationToken);
        assertEquals(deviceId, again.value.deviceId);
    }

    @Test
    public void aWrongPasswordIsUnauthorizedAndStoresNothing() {
        ws.signUp("ann@example.com", "secret");
        APIUtils.cancelAuthentication(ws.context);
        // Overwriting the stored password makes the next login send a wrong one.
        SharedPrefs.editString(ws.context, "user_password", "guess");
        String token = pref("authentication_session");

        assertEquals(ClientFailure.Type.UNAUTHORIZED, ClientFailure.retrofit(ws.context, login().error).getType());
        assertEquals(token, pref("authentication_session"));
        // The expiry stays empty after the failed attempt, as the cancellation above left it.
        assertEquals("", pref("authentication_session_expires"));
    }

    @Test
    public void forgotPasswordReachesTheAccountOrFailsForAnUnknownEmail() {
        ws.signUp("ann@example.com", "secret");
        ws.authentication.forgotPassword("ann@example.com");
        // event waits for the success event to be posted before the server's reset code is
        // checked.
        ws.event(ForgotPasswordSuccessEvent.class);
        assertNotNull(ws.server.user("ann@example.com").resetCode);

        ws.authentication.forgotPassword("bob@example.com");
        // The failure for an unknown email arrives as an event whose type is NOT_FOUND.
        assertEquals(ClientFailure.Type.NOT_FOUND, ws.event(ForgotPasswordFailedEvent.class).getFailure().getType());
    }
}
