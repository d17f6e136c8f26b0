package mobi.mellaria.hmp.ws.authentication.payloads;

/**
 * Request body for forgot-password; email is its only field.
 */
public class ForgotPasswordPayload
{
    public String email;
}
