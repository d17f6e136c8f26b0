/*
 * Response body of the country lookup, whose countryCode is stored and broadcast unchanged.
 */
package mobi.mellaria.hmp.ws.util.payloads;

public class CountryIsoCodeResponsePayload {

    public String countryCode;
}
