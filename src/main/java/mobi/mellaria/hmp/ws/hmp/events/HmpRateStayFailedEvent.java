/*
 * Wraps a ClientFailure for a failed stay rating and stores it through ClientFailureEvent's
 * constructor.
 */
package mobi.mellaria.hmp.ws.hmp.events;

import mobi.mellaria.hmp.ws.ClientFailure;
import mobi.mellaria.hmp.ws.events.ClientFailureEvent;

public class HmpRateStayFailedEvent extends ClientFailureEvent {

    public HmpRateStayFailedEvent(ClientFailure failure) {
        super(failure);
    }
}
