/*
 * Plain data holder that carries a single phone number string.
 */
package mobi.mellaria.hmp.ws.device.payloads;

public class SetAsPrimaryPayload {
    public String phoneNumber;
}
