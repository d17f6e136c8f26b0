package mobi.mellaria.hmp.ws.sms;

import mobi.mellaria.hmp.ws.sms.payloads.SmsBatchPayload;

import retrofit.Callback;
import retrofit.client.Response;
import retrofit.http.Body;
import retrofit.http.PUT;
import retrofit.http.Path;

public interface SmsBatchContract {

    @PUT("/users/{userId}/devices/{deviceId}/sms/{smsId}/status")
    void confirmSmsSent(@Path("userId") String userId, @Path("deviceId") String deviceId, @Path("smsId") String smsId,
                        @Body SmsBatchPayload payload, Callback<Response> callback);
}
