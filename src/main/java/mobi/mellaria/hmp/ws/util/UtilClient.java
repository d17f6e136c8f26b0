/*
 * Abstraction for utility web calls; the country lookup returns nothing and reports its results
 * asynchronously.
 */
package mobi.mellaria.hmp.ws.util;

public interface UtilClient {

    void determineCountryCode(String phoneNumber);
}
