/*
 * Uploads a log file in two asynchronous steps. It first runs the authentication client's login
 * wrapped in CommonCallback, and only a successful login leads to posting the file to the stored
 * user's device log endpoint. A login failure goes straight to the caller's callback, so the
 * caller sees a single outcome either way.
 */
package mobi.mellaria.hmp.ws.log;

import android.content.Context;

import mobi.mellaria.hmp.utils.Logs;
import mobi.mellaria.hmp.utils.SharedPrefs;
import mobi.mellaria.hmp.ws.CommonCallback;
import mobi.mellaria.hmp.ws.authentication.AuthenticationClient;
import mobi.mellaria.hmp.ws.authentication.payloads.AuthenticationSession;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.mime.TypedFile;

public class LogSendClientRetrofit implements LogSendClient {
    private static final String TAG = "[WS][LogSendClientRetrofit]";

    private Context context;
    private LogSendContract client;
    private AuthenticationClient authenticationClient;

    public LogSendClientRetrofit(Context context, RestAdapter restAdapter, AuthenticationClient authenticationClient) {
        this.context = context;
        this.client = restAdapter.create(LogSendContract.class);
        this.authenticationClient = authenticationClient;
    }

    @Override
    public void sendLogFile(final TypedFile file, final Callback<Response> callback) {
        // The ids are read before login, so even if login stores new ids, this upload keeps the
        // path it started with.
        final String userId = SharedPrefs.getString(context, "user_id");
        final String deviceId = SharedPrefs.getString(context, "device_id");
        authenticationClient.login(new CommonCallback<>(context, new Callback<AuthenticationSession>() {
            @Override
            public void success(AuthenticationSession session, Response response) {
                Logs.debug(TAG, "[sendLogFile] " + file.fileName());
                // The caller's callback reaches Retrofit unwrapped, so the upload's own answer
                // gets no update-header check here.
                client.sendLogFile(userId, deviceId, file, callback);
            }

            @Override
            public void failure(RetrofitError error) {
                Logs.error(TAG, "[sendLogFile][AuthClient][failure]");
                callback.failure(error);
            }
        }));
    }
}
