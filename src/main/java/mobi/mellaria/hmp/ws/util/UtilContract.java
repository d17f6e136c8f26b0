/*
 * Retrofit interface where the phone number fills the {phoneNumber} path segment, and the
 * void-with-Callback form makes the GET asynchronous.
 */
package mobi.mellaria.hmp.ws.util;

import mobi.mellaria.hmp.ws.util.payloads.CountryIsoCodeResponsePayload;

import retrofit.Callback;
import retrofit.http.GET;
import retrofit.http.Path;

public interface UtilContract {

    @GET("/numbers/{phoneNumber}/country")
    void determineCountryIsoCode(@Path("phoneNumber") String phoneNumber, Callback<CountryIsoCodeResponsePayload> callback);
}
