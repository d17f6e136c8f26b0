/*
 * Sends an Sms object to the server for the stored user by chaining two asynchronous calls. First
 * comes the authentication login wrapped in CommonCallback, then the POST of the message, whose
 * answer goes to the caller's callback as is.
 */
package mobi.mellaria.hmp.ws.sms;

import android.content.Context;

import mobi.mellaria.hmp.model.sms.Sms;
import mobi.mellaria.hmp.utils.Logs;
import mobi.mellaria.hmp.utils.SharedPrefs;
import mobi.mellaria.hmp.ws.CommonCallback;
import mobi.mellaria.hmp.ws.authentication.AuthenticationClient;
import mobi.mellaria.hmp.ws.authentication.payloads.AuthenticationSession;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class SmsClientRetrofit implements SmsClient {
    private static final String TAG = "[WS][SmsClientRetrofit]";

    private Context context;
    private SmsContract client;
    private AuthenticationClient authenticationClient;

    public SmsClientRetrofit(Context context, RestAdapter restAdapter, AuthenticationClient authenticationClient) {
        this.context = context;
        this.client = restAdapter.create(SmsContract.class);
        this.authenticationClient = authenticationClient;
    }

    /**
     * Logs in first; a login failure reaches the callback as a failed send.
     */
    @Override
    public void send(final Sms sms, final Callback<Response> callback) {
        // Read before login, so the request path uses the id stored when send was called.
        final String userId = SharedPrefs.getString(context, "user_id");
        authenticationClient.login(new CommonCallback<>(context, new Callback<AuthenticationSession>() {
            @Override
            public void success(AuthenticationSession session, Response response) {
                Logs.debug(TAG, "[send] " + sms);
                // The Sms object itself is the request body. The caller's callback goes to
                // Retrofit without CommonCallback, so this answer is not checked for an app
                // update.
                client.send(userId, sms, callback);
            }

            @Override
            public void failure(RetrofitError error) {
                Logs.error(TAG, "[send][AuthClient][failure]");
                callback.failure(error);
            }
        }));
    }
}
