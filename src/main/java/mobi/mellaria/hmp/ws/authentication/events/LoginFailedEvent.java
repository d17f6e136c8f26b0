package mobi.mellaria.hmp.ws.authentication.events;

import mobi.mellaria.hmp.ws.ClientFailure;

/**
 * Login failure event; the failure is stored as given, with no null check.
 */
public class LoginFailedEvent
{
    public ClientFailure failure;
    
    public LoginFailedEvent(ClientFailure failure)
    {
        this.failure = failure;
    }
}
