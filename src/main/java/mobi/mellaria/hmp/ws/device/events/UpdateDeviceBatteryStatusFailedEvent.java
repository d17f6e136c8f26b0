/*
 * Wraps a ClientFailure for the battery-status update failure case and stores it through
 * ClientFailureEvent's constructor.
 */
package mobi.mellaria.hmp.ws.device.events;

import mobi.mellaria.hmp.ws.ClientFailure;
import mobi.mellaria.hmp.ws.events.ClientFailureEvent;

public class UpdateDeviceBatteryStatusFailedEvent extends ClientFailureEvent {

    public UpdateDeviceBatteryStatusFailedEvent(ClientFailure failure) {
        super(failure);
    }

}
