/*
 * Wraps a ClientFailure for the register-GCM failure case and stores it through
 * ClientFailureEvent's constructor.
 */
package mobi.mellaria.hmp.ws.device.events;

import mobi.mellaria.hmp.ws.ClientFailure;
import mobi.mellaria.hmp.ws.events.ClientFailureEvent;

public class RegisterGcmFailedEvent extends ClientFailureEvent {

    public RegisterGcmFailedEvent(ClientFailure failure) {
        super(failure);
    }
}
