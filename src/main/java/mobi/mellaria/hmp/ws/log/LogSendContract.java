/*
 * Retrofit declaration of the log upload. The user and device ids fill the path segments, and the
 * outcome returns asynchronously as a raw Response.
 */
package mobi.mellaria.hmp.ws.log;

import retrofit.Callback;
import retrofit.client.Response;
import retrofit.http.Body;
import retrofit.http.POST;
import retrofit.http.Path;
import retrofit.mime.TypedFile;

public interface LogSendContract {

    /**
     * The file goes as the raw body, with its own mime type.
     */
    @POST("/users/{userId}/devices/{deviceId}/logs")
    void sendLogFile(@Path("userId") String userId, @Path("deviceId") String deviceId, @Body TypedFile file,
                     Callback<Response> callback);
}
