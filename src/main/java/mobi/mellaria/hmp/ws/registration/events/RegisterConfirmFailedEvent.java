/*
 * Event-bus message for a failed account confirmation, keeping the ClientFailure in its base
 * class.
 */
package mobi.mellaria.hmp.ws.registration.events;

import mobi.mellaria.hmp.ws.ClientFailure;
import mobi.mellaria.hmp.ws.events.ClientFailureEvent;

public class RegisterConfirmFailedEvent extends ClientFailureEvent {

    public RegisterConfirmFailedEvent(ClientFailure failure) {
        super(failure);
    }
}
