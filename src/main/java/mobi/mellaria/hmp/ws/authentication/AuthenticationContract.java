/*
 * Retrofit declaration of the two authentication endpoints. Each is a POST whose payload object
 * becomes the request body, and each answers asynchronously through its callback; forgotPassword
 * takes the raw Response.
 */
package mobi.mellaria.hmp.ws.authentication;

import mobi.mellaria.hmp.ws.authentication.payloads.AuthenticationSession;
import mobi.mellaria.hmp.ws.authentication.payloads.ForgotPasswordPayload;
import mobi.mellaria.hmp.ws.authentication.payloads.LoginPayload;

import retrofit.Callback;
import retrofit.client.Response;
import retrofit.http.Body;
import retrofit.http.POST;

public interface AuthenticationContract {

    @POST("/authentication")
    void login(@Body LoginPayload payload, Callback<AuthenticationSession> callback);

    @POST("/users/password/forgot")
    void forgotPassword(@Body ForgotPasswordPayload payload, Callback<Response> callback);
}
