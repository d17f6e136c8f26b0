package mobi.mellaria.hmp.ws.contact;

import android.content.Context;

import mobi.mellaria.hmp.model.contact.HmpContact;
import mobi.mellaria.hmp.model.sync.SyncPayload;
import mobi.mellaria.hmp.utils.Logs;
import mobi.mellaria.hmp.utils.SharedPrefs;
import mobi.mellaria.hmp.ws.CommonCallback;
import mobi.mellaria.hmp.ws.authentication.AuthenticationClient;
import mobi.mellaria.hmp.ws.authentication.payloads.AuthenticationSession;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class HmpContactSyncClientRetrofit implements HmpContactSyncClient {
  private static final String TAG = "[WS][HmpContactSyncClientRetrofit]";

  private Context context = null;
  private HmpContactSyncContract client = null;
  private AuthenticationClient authenticationClient = null;

  public HmpContactSyncClientRetrofit(Context context, RestAdapter restAdapter, AuthenticationClient authenticationClient) {
    this.context = context;
    this.client = restAdapter.create(HmpContactSyncContract.class);
    this.authenticationClient = authenticationClient;
  }

  /**
   * Logs in first, then fetches contact deltas; a failure at either step is passed to the caller's
   * callback.
   */
  @Override
  public void syncDeltas(final long timestamp, final Callback<SyncPayload<HmpContact>> callback) {
    // Final so the nested callbacks can still use it once login completes.
    final String userId = SharedPrefs.getString(context, "user_id");
    Logs.debug(TAG, " " + userId);
    authenticationClient.login(new CommonCallback<AuthenticationSession>(context, new Callback<AuthenticationSession>() {
      @Override public void success(AuthenticationSession authenticationSession, Response response) {
        // timestamp + "" gives the decimal form, so 1500 becomes "1500" in the path.
        client.syncDeltas(userId, timestamp + "", new CommonCallback<SyncPayload<HmpContact>>(
                context, new Callback<SyncPayload<HmpContact>>() {
          @Override public void success(SyncPayload<HmpContact> syncPayload, Response response) {
            callback.success(syncPayload, response);
          }

          @Override public void failure(RetrofitError error) {
            callback.failure(error);
          }
        }));
      }

      // A login failure ends the request; the delta fetch is never attempted.
      @Override public void failure(RetrofitError error) {
        Logs.error(TAG, "[syncDeltas][AuthClient][failure]");
        callback.failure(error);
      }
    }));

  }
}
