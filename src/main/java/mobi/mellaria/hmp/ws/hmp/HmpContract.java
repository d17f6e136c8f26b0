/*
 * Declares the asynchronous Retrofit call that POSTs a rating payload to a user's rate path and
 * passes the raw Response to the callback.
 */
package mobi.mellaria.hmp.ws.hmp;

import mobi.mellaria.hmp.ws.hmp.payloads.HmpRatingPayload;

import retrofit.Callback;
import retrofit.client.Response;
import retrofit.http.Body;
import retrofit.http.POST;
import retrofit.http.Path;

public interface HmpContract {
    @POST("/users/{userId}/hmp/network/rate")
    void rateStay(@Path("userId") String userId,
                  @Body HmpRatingPayload ratingPayload,
                  Callback<Response> cb);
}
