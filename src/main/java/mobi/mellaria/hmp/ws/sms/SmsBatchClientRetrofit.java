/*
 * Confirms one server-requested SMS in two steps. It first runs the authentication login through
 * CommonCallback, and only a successful login leads to the PUT on that SMS's status for the stored
 * user and device. A login failure is handed straight to the caller's callback.
 */
package mobi.mellaria.hmp.ws.sms;

import android.content.Context;

import mobi.mellaria.hmp.utils.Logs;
import mobi.mellaria.hmp.utils.SharedPrefs;
import mobi.mellaria.hmp.ws.CommonCallback;
import mobi.mellaria.hmp.ws.authentication.AuthenticationClient;
import mobi.mellaria.hmp.ws.authentication.payloads.AuthenticationSession;
import mobi.mellaria.hmp.ws.sms.payloads.SmsBatchPayload;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class SmsBatchClientRetrofit implements SmsBatchClient {
    private static final String TAG = "[WS][SmsBatchClientRetrofit]";

    private Context context;
    private SmsBatchContract client;
    private AuthenticationClient authenticationClient;

    public SmsBatchClientRetrofit(Context context, RestAdapter restAdapter, AuthenticationClient authenticationClient) {
        this.context = context;
        this.client = restAdapter.create(SmsBatchContract.class);
        this.authenticationClient = authenticationClient;
    }

    /**
     * Tells the server that this device sent the SMS it asked for.
     */
    @Override
    public void confirmSmsSent(final String smsId, final Callback<Response> callback) {
        // Captured before login, so the path uses the ids stored at call time even if login saves
        // new ones.
        final String userId = SharedPrefs.getString(context, "user_id");
        final String deviceId = SharedPrefs.getString(context, "device_id");
        authenticationClient.login(new CommonCallback<>(context, new Callback<AuthenticationSession>() {
            @Override
            public void success(AuthenticationSession session, Response response) {
                Logs.debug(TAG, "[confirmSmsSent] " + smsId);
                // The body is an empty SmsBatchPayload. The caller's callback receives the status
                // call's answer without the update-header wrapper.
                client.confirmSmsSent(userId, deviceId, smsId, new SmsBatchPayload(), callback);
            }

            @Override
            public void failure(RetrofitError error) {
                Logs.error(TAG, "[confirmSmsSent][AuthClient][failure]");
                callback.failure(error);
            }
        }));
    }
}
