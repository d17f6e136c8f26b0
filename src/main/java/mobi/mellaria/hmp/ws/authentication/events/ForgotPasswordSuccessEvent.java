package mobi.mellaria.hmp.ws.authentication.events;

/**
 * Marker event with no fields; its type alone signals forgot-password success.
 */
public class ForgotPasswordSuccessEvent
{

    public ForgotPasswordSuccessEvent()
    {}

}
