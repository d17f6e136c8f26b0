/*
 * Sign-up and account confirmation over Retrofit, each reporting its outcome as a success or
 * failure event on the default EventBus instead of through a callback. Both wrap their handlers in
 * CommonCallback, so every answer gets the app-update header check first. Neither logs in
 * beforehand: registerUser creates the session itself, while confirmAccount relies on a user id
 * already held in preferences.
 */
package mobi.mellaria.hmp.ws.registration;

import android.content.Context;

import de.greenrobot.event.EventBus;

import mobi.mellaria.hmp.utils.Logs;
import mobi.mellaria.hmp.utils.SharedPrefs;
import mobi.mellaria.hmp.ws.ClientFailure;
import mobi.mellaria.hmp.ws.CommonCallback;
import mobi.mellaria.hmp.ws.authentication.AuthenticationClientMellaRia;
import mobi.mellaria.hmp.ws.authentication.payloads.AuthenticationSession;
import mobi.mellaria.hmp.ws.registration.events.RegisterConfirmFailedEvent;
import mobi.mellaria.hmp.ws.registration.events.RegisterConfirmSuccessEvent;
import mobi.mellaria.hmp.ws.registration.events.RegisterUserFailedEvent;
import mobi.mellaria.hmp.ws.registration.events.RegisterUserSuccessEvent;
import mobi.mellaria.hmp.ws.registration.payloads.RegistrationPayload;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class RegistrationClientMellaRia implements RegistrationClient {
    private static final String TAG = "[WS][RegistrationClientMellaRia]";

    private Context context;
    private RegistrationContract client;

    public RegistrationClientMellaRia(Context context, RestAdapter restAdapter) {
        this.context = context;
        this.client = restAdapter.create(RegistrationContract.class);
    }

    /**
     * The new account comes with a session, stored as a login stores it: the next steps (GCM id,
     * phone number) need the user and device ids.
     */
    @Override
    public void registerUser(String email, String password) {
        RegistrationPayload payload = new RegistrationPayload();
        payload.email = email;
        payload.password = password;
        client.registerUser(payload, new CommonCallback<>(context, new Callback<AuthenticationSession>() {
            @Override
            public void success(AuthenticationSession session, Response response) {
                Logs.debug(TAG, "[registerUser][success]");
                // The session is saved before the event is posted, so a subscriber that sends the
                // next request finds the new token and ids stored.
                AuthenticationClientMellaRia.saveSession(context, session);
                EventBus.getDefault().post(new RegisterUserSuccessEvent());
            }

            @Override
            public void failure(RetrofitError error) {
                Logs.error(TAG, "[registerUser][failure]");
                // Nothing is saved on failure. The event carries the classified failure; for
                // example, a 409 becomes CONFLICT, which ToastsBuilder.withConflict can pair with
                // a specific message.
                EventBus.getDefault().post(new RegisterUserFailedEvent(ClientFailure.retrofit(context, error)));
            }
        }));
    }

    @Override
    public void confirmAccount(String email) {
        // Read at call time, so the confirmation targets whichever user id the latest sign-up or
        // login stored.
        final String userId = SharedPrefs.getString(context, "user_id");
        // Only the e-mail is set; password stays null in this body.
        RegistrationPayload payload = new RegistrationPayload();
        payload.email = email;
        client.confirmAccount(userId, payload, new CommonCallback<>(context, new Callback<Response>() {
            @Override
            public void success(Response result, Response response) {
                Logs.debug(TAG, "[confirmAccount][success]");
                EventBus.getDefault().post(new RegisterConfirmSuccessEvent());
            }

            @Override
            public void failure(RetrofitError error) {
                Logs.error(TAG, "[confirmAccount][failure]");
                EventBus.getDefault().post(new RegisterConfirmFailedEvent(ClientFailure.retrofit(context, error)));
            }
        }));
    }
}
