/*
 * Wraps a ClientFailure for the phone-number confirmation failure case and stores it through
 * ClientFailureEvent's constructor.
 */
package mobi.mellaria.hmp.ws.device.events;

import mobi.mellaria.hmp.ws.ClientFailure;
import mobi.mellaria.hmp.ws.events.ClientFailureEvent;

public class UpdatePhoneNumberConfirmedFailedEvent extends ClientFailureEvent {

    public UpdatePhoneNumberConfirmedFailedEvent(ClientFailure failure) {
        super(failure);
    }

}
