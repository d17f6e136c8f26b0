/*
 * Asynchronous: the raw server Response or the failure reaches the caller only through the
 * callback.
 */
package mobi.mellaria.hmp.ws.sms;

import mobi.mellaria.hmp.model.sms.Sms;

import retrofit.Callback;
import retrofit.client.Response;

/**
 * Sends a message to a network member through the server.
 */
public interface SmsClient {

    public void send(Sms sms, Callback<Response> callback);
}
