/*
 * Retrofit declarations for the user resource endpoints, all keyed by the userId path segment.
 * Each method is asynchronous, returns void and delivers its outcome through the Callback
 * argument.
 */
package mobi.mellaria.hmp.ws.user;

import mobi.mellaria.hmp.ws.user.payloads.ChangePasswordPayload;
import mobi.mellaria.hmp.ws.user.payloads.UserHmpNetworkPayload;
import mobi.mellaria.hmp.ws.user.payloads.UserPayload;

import retrofit.Callback;
import retrofit.client.Response;
import retrofit.http.Body;
import retrofit.http.DELETE;
import retrofit.http.GET;
import retrofit.http.Header;
import retrofit.http.PUT;
import retrofit.http.Path;

public interface UserContract {

    @GET("/users/{userId}")
    void getUser(@Path("userId") String userId, Callback<UserPayload> callback);

    /**
     * transparent and reset are sent as string headers, and both passwords go in the request body.
     */
    @PUT("/users/{userId}/password")
    void changePassword(@Path("userId") String userId, @Header("PPL-Transparent") String transparent, @Header("PPL-Reset") String reset, @Body ChangePasswordPayload body, Callback<Response> callback);

    @DELETE("/users/{userId}")
    void deleteAccount(@Path("userId") String userId, Callback<Response> callback);

    @GET("/users/{userId}/hmp/network")
    void getUserHmpNetwork(@Path("userId") String userId, Callback<UserHmpNetworkPayload> callback);
}
