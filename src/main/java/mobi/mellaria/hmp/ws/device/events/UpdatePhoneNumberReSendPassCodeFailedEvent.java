/*
 * Wraps a ClientFailure for the case where resending the pass code fails, stored through
 * ClientFailureEvent's constructor.
 */
package mobi.mellaria.hmp.ws.device.events;

import mobi.mellaria.hmp.ws.ClientFailure;
import mobi.mellaria.hmp.ws.events.ClientFailureEvent;

public class UpdatePhoneNumberReSendPassCodeFailedEvent extends ClientFailureEvent {

    public UpdatePhoneNumberReSendPassCodeFailedEvent(ClientFailure failure) {
        super(failure);
    }

}
