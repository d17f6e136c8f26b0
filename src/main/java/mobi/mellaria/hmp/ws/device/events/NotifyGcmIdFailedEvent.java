/*
 * Event object for the notify-GCM-id failure case; it wraps a ClientFailure and inherits
 * ClientFailureEvent's field and getter.
 */
package mobi.mellaria.hmp.ws.device.events;

import mobi.mellaria.hmp.ws.ClientFailure;
import mobi.mellaria.hmp.ws.events.ClientFailureEvent;

public class NotifyGcmIdFailedEvent extends ClientFailureEvent {

    public NotifyGcmIdFailedEvent(ClientFailure failure) {
        super(failure);
    }
}
