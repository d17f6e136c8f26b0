/*
 * Wraps a ClientFailure for the phone-number update failure case and stores it through
 * ClientFailureEvent's constructor.
 */
package mobi.mellaria.hmp.ws.device.events;

import mobi.mellaria.hmp.ws.ClientFailure;
import mobi.mellaria.hmp.ws.events.ClientFailureEvent;

public class UpdatePhoneNumberFailedEvent extends ClientFailureEvent {

    public UpdatePhoneNumberFailedEvent(ClientFailure failure) {
        super(failure);
    }
}
