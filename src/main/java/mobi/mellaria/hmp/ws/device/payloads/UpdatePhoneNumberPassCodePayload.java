/*
 * Plain data holder that carries a single pass code string.
 */
package mobi.mellaria.hmp.ws.device.payloads;

public class UpdatePhoneNumberPassCodePayload {
    public String passCode;
}
