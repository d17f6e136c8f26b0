/*
 * Retrofit declaration of message sending: a POST under the user's path with the Sms object as the
 * body.
 */
package mobi.mellaria.hmp.ws.sms;

import mobi.mellaria.hmp.model.sms.Sms;

import retrofit.Callback;
import retrofit.client.Response;
import retrofit.http.Body;
import retrofit.http.POST;
import retrofit.http.Path;

public interface SmsContract {

    @POST("/users/{userId}/sms")
    void send(@Path("userId") String userId, @Body Sms sms, Callback<Response> callback);
}
