/*
 * Event posted when a password change fails, carrying the ClientFailure that describes the cause.
 */
package mobi.mellaria.hmp.ws.user.events;

import mobi.mellaria.hmp.ws.ClientFailure;
import mobi.mellaria.hmp.ws.events.ClientFailureEvent;

public class ChangePasswordFailedEvent extends ClientFailureEvent {

    public ChangePasswordFailedEvent(ClientFailure clientFailure) {
        super(clientFailure);
    }
}
