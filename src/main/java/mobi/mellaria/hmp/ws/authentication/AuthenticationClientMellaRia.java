/*
 * Retrofit-backed login and password reset. When APIUtils reports a valid session, login rebuilds
 * it from shared preferences. Otherwise it posts the stored e-mail and password, then saves the
 * returned session before forwarding it. forgotPassword reports success or failure as events on
 * the default EventBus rather than through a callback. saveSession is public and static so that
 * the registration flow leaves the same stored state as a login.
 */
package mobi.mellaria.hmp.ws.authentication;

import android.content.Context;

import de.greenrobot.event.EventBus;

import mobi.mellaria.hmp.utils.APIUtils;
import mobi.mellaria.hmp.utils.Logs;
import mobi.mellaria.hmp.utils.SharedPrefs;
import mobi.mellaria.hmp.ws.ClientFailure;
import mobi.mellaria.hmp.ws.CommonCallback;
import mobi.mellaria.hmp.ws.authentication.events.ForgotPasswordFailedEvent;
import mobi.mellaria.hmp.ws.authentication.events.ForgotPasswordSuccessEvent;
import mobi.mellaria.hmp.ws.authentication.payloads.AuthenticationSession;
import mobi.mellaria.hmp.ws.authentication.payloads.ForgotPasswordPayload;
import mobi.mellaria.hmp.ws.authentication.payloads.LoginPayload;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class AuthenticationClientMellaRia implements AuthenticationClient {
    private static final String TAG = "[WS][AuthenticationClientMellaRia]";

    private Context context;
    private AuthenticationContract client;

    public AuthenticationClientMellaRia(Context context, RestAdapter restAdapter) {
        this.context = context;
        // The proxy is created once here, and its calls use whatever client and interceptor the
        // given adapter was built with.
        this.client = restAdapter.create(AuthenticationContract.class);
    }

    /**
     * Every client logs in before each request, so a live session is handed back at once, without
     * a request and without a response.
     */
    @Override
    public void login(final Callback<AuthenticationSession> callback) {
        if (APIUtils.isStillAuthenticated(context)) {
            Logs.debug(TAG, "[login] session still valid");
            // Only the four stored fields are filled in; any other field of the rebuilt session
            // keeps its default.
            AuthenticationSession session = new AuthenticationSession();
            // Same preference key that ClientRequestInterceptor reads for the authorization
            // header, so the header and this session agree.
            session.authorizationToken = SharedPrefs.getString(context, "authentication_session");
            session.authorizationLength = SharedPrefs.getString(context, "authentication_session_length");
            session.userId = SharedPrefs.getString(context, "user_id");
            session.deviceId = SharedPrefs.getString(context, "device_id");
            callback.success(session, null);
            return;
        }

        LoginPayload payload = new LoginPayload();
        payload.email = SharedPrefs.getString(context, "user_email");
        payload.password = SharedPrefs.getString(context, "user_password");
        // The raw callback is used here. Callers that pass a CommonCallback still get the
        // update-header check, because the response is forwarded to them.
        client.login(payload, new Callback<AuthenticationSession>() {
            @Override
            public void success(AuthenticationSession session, Response response) {
                Logs.debug(TAG, "[login][success]");
                // The session is saved before the callback runs, so any request the callback sends
                // already finds the new token and ids in preferences.
                saveSession(context, session);
                callback.success(session, response);
            }

            @Override
            public void failure(RetrofitError error) {
                Logs.error(TAG, "[login][failure]");
                // Failures store nothing and reach the caller unchanged.
                callback.failure(error);
            }
        });
    }

    @Override
    public void forgotPassword(String email) {
        ForgotPasswordPayload payload = new ForgotPasswordPayload();
        payload.email = email;
        client.forgotPassword(payload, new CommonCallback<>(context, new Callback<Response>() {
            @Override
            public void success(Response result, Response response) {
                Logs.debug(TAG, "[forgotPassword][success]");
                EventBus.getDefault().post(new ForgotPasswordSuccessEvent());
            }

            @Override
            public void failure(RetrofitError error) {
                Logs.error(TAG, "[forgotPassword][failure]");
                // The error is classified for subscribers; for example, an HTTP 404 arrives as
                // NOT_FOUND with status 404.
                EventBus.getDefault().post(new ForgotPasswordFailedEvent(ClientFailure.retrofit(context, error)));
            }
        }));
    }

    /**
     * What a login or a sign-up leaves stored: the session with its expiry, the user and the device.
     */
    public static void saveSession(Context context, AuthenticationSession session) {
        APIUtils.saveAuthenticationSessionFromAuthSession(context, session);
        APIUtils.saveUserFromAuthSession(context, session);
        APIUtils.saveDeviceFromAuthSession(context, session);
    }
}
