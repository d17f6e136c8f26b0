package mobi.mellaria.hmp.ws.authentication.events;

/**
 * Marker event with no data; receivers learn only that login succeeded.
 */
public class LoginSuccessEvent
{

    public LoginSuccessEvent()
    {
    }

}
