/*
 * Failure event for the country ISO code lookup, passing its ClientFailure up to
 * ClientFailureEvent.
 */
package mobi.mellaria.hmp.ws.util.events;

import mobi.mellaria.hmp.ws.ClientFailure;
import mobi.mellaria.hmp.ws.events.ClientFailureEvent;

public class GetCountryIsoCodeFailedEvent extends ClientFailureEvent {
    public GetCountryIsoCodeFailedEvent(ClientFailure failure) {
        super(failure);
    }
}
