/*
 * Marker event with no fields for the battery-status update success case.
 */
package mobi.mellaria.hmp.ws.device.events;

public class UpdateDeviceBatteryStatusSuccessEvent {
    public UpdateDeviceBatteryStatusSuccessEvent(){super();}
}
