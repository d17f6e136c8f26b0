/*
 * Login answers through the callback with a session. forgotPassword returns nothing, so its
 * outcome must reach callers by other means.
 */
package mobi.mellaria.hmp.ws.authentication;

import mobi.mellaria.hmp.ws.authentication.payloads.AuthenticationSession;

import retrofit.Callback;

/**
 * Logs in with the stored e-mail and password, reusing the session while it is valid.
 */
public interface AuthenticationClient {

    public void login(Callback<AuthenticationSession> callback);
    public void forgotPassword(String email);
}
