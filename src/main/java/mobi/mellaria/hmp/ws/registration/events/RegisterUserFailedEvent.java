/*
 * Event-bus message for a failed sign-up, keeping the ClientFailure in its base class.
 */
package mobi.mellaria.hmp.ws.registration.events;

import mobi.mellaria.hmp.ws.ClientFailure;
import mobi.mellaria.hmp.ws.events.ClientFailureEvent;

public class RegisterUserFailedEvent extends ClientFailureEvent {

    public RegisterUserFailedEvent(ClientFailure failure) {
        super(failure);
    }
}
