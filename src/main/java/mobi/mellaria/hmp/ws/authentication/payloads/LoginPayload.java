/*
 * Public fields only; Retrofit's converter turns them into the request body.
 */
package mobi.mellaria.hmp.ws.authentication.payloads;

/**
 * Request body of a login: the stored e-mail and password.
 */
public class LoginPayload {
    public String email;
    public String password;
}
