/*
 * Event posted when account deletion fails, carrying the ClientFailure that describes the cause.
 */
package mobi.mellaria.hmp.ws.user.events;

import mobi.mellaria.hmp.ws.ClientFailure;
import mobi.mellaria.hmp.ws.events.ClientFailureEvent;

public class DeleteAccountFailedEvent extends ClientFailureEvent {

    public DeleteAccountFailedEvent(ClientFailure clientFailure) {
        super(clientFailure);
    }
}
