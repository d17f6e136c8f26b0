/*
 * Asynchronous: the raw server Response or the failure arrives through the callback.
 */
package mobi.mellaria.hmp.ws.sms;

import retrofit.Callback;
import retrofit.client.Response;

/**
 * Confirms that an SMS the server asked for was sent from the device.
 */
public interface SmsBatchClient {

    public void confirmSmsSent(String smsId, Callback<Response> callback);
}
