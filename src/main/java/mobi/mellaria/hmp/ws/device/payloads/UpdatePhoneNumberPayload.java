/*
 * Plain data holder that pairs a phone number with a country ISO code string.
 */
package mobi.mellaria.hmp.ws.device.payloads;

public class UpdatePhoneNumberPayload {
    public String phoneNumber;
    public String countryISOCode;

}
