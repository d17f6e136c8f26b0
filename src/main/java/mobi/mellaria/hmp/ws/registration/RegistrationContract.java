/*
 * Retrofit declaration of the registration endpoints. Sign-up is a POST to the user collection,
 * and confirmation is a PUT on one user named by id in the path; both send a RegistrationPayload
 * body.
 */
package mobi.mellaria.hmp.ws.registration;

import mobi.mellaria.hmp.ws.authentication.payloads.AuthenticationSession;
import mobi.mellaria.hmp.ws.registration.payloads.RegistrationPayload;

import retrofit.Callback;
import retrofit.client.Response;
import retrofit.http.Body;
import retrofit.http.POST;
import retrofit.http.PUT;
import retrofit.http.Path;

public interface RegistrationContract {

    /**
     * Answers with a session, as a login does.
     */
    @POST("/users")
    void registerUser(@Body RegistrationPayload payload, Callback<AuthenticationSession> callback);

    @PUT("/users/{userId}/confirm")
    void confirmAccount(@Path("userId") String userId, @Body RegistrationPayload payload, Callback<Response> callback);
}
