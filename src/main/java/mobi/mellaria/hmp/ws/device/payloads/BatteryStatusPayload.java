/*
 * Plain data holder that pairs a status string with a primary-device flag.
 */
package mobi.mellaria.hmp.ws.device.payloads;

public class BatteryStatusPayload {

    public String status;
    public boolean isPrimary;
}
