package mobi.mellaria.hmp.ws;

import retrofit.client.UrlConnectionClient;

/**
 * The HTTP client of every web-service call: Retrofit's HttpURLConnection client, which sends a
 * PUT with no body (resend pass code, set as primary) as it is.
 */
public class MellariaClient extends UrlConnectionClient {
}
