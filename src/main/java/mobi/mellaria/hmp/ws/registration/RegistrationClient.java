/*
 * Both calls return nothing, so callers must subscribe to the event bus to learn the outcome.
 */
package mobi.mellaria.hmp.ws.registration;

/**
 * Results arrive as RegisterUser* and RegisterConfirm* events.
 */
public interface RegistrationClient {

    public void registerUser(String email, String password);
    public void confirmAccount(String email);
}
