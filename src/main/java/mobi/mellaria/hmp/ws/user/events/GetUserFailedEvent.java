/*
 * Event posted when login or the account fetch fails, carrying the ClientFailure from that
 * failure.
 */
package mobi.mellaria.hmp.ws.user.events;

import mobi.mellaria.hmp.ws.ClientFailure;
import mobi.mellaria.hmp.ws.events.ClientFailureEvent;

public class GetUserFailedEvent extends ClientFailureEvent {

    public GetUserFailedEvent(ClientFailure clientFailure) {
        super(clientFailure);
    }
}
