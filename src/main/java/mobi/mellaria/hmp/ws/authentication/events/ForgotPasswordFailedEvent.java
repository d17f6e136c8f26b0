package mobi.mellaria.hmp.ws.authentication.events;

import mobi.mellaria.hmp.ws.ClientFailure;
import mobi.mellaria.hmp.ws.events.ClientFailureEvent;

/**
 * Event carrying the ClientFailure of a failed forgot-password request, held by the base class.
 */
public class ForgotPasswordFailedEvent extends ClientFailureEvent
{
    public ForgotPasswordFailedEvent(ClientFailure clientFailure)
    {
        super(clientFailure);
    }
}
