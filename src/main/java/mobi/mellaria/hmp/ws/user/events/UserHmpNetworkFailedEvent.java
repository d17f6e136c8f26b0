/*
 * Failure event for the user network lookup, wrapping a ClientFailure through the
 * ClientFailureEvent base.
 */
package mobi.mellaria.hmp.ws.user.events;

import mobi.mellaria.hmp.ws.ClientFailure;
import mobi.mellaria.hmp.ws.events.ClientFailureEvent;

public class UserHmpNetworkFailedEvent extends ClientFailureEvent {

    public UserHmpNetworkFailedEvent(ClientFailure clientFailure) {
        super(clientFailure);
    }
}
