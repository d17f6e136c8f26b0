/*
 * Shared by two requests, so the confirmation body leaves password null.
 */
package mobi.mellaria.hmp.ws.registration.payloads;

/**
 * Body of a sign-up (e-mail and password) and of an account confirmation (e-mail alone).
 */
public class RegistrationPayload {
    public String email;
    public String password;
}
