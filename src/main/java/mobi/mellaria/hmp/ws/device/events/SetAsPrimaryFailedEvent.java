/*
 * Wraps a ClientFailure for the set-as-primary failure case and stores it through
 * ClientFailureEvent's constructor.
 */
package mobi.mellaria.hmp.ws.device.events;

import mobi.mellaria.hmp.ws.ClientFailure;
import mobi.mellaria.hmp.ws.events.ClientFailureEvent;

public class SetAsPrimaryFailedEvent extends ClientFailureEvent {

    public SetAsPrimaryFailedEvent(ClientFailure failure) {
        super(failure);
    }

}
