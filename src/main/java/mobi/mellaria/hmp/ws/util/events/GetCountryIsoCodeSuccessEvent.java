/*
 * Immutable event holding one country code string, set once by the constructor and read back
 * through its getter.
 */
package mobi.mellaria.hmp.ws.util.events;

/**
 * Carries the ISO alpha-3 country code that the server found for a number.
 */
public class GetCountryIsoCodeSuccessEvent {
    private final String countryIsoCode;

    public GetCountryIsoCodeSuccessEvent(String countryIsoCode) {
        this.countryIsoCode = countryIsoCode;
    }

    public String getCountryIsoCode() {
        return countryIsoCode;
    }
}
