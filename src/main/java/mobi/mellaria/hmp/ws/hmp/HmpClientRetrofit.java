/*
 * Rates a stay in two steps: it first logs in through the authentication client, and only when
 * that succeeds does it POST a rating payload to the rate endpoint. Results reach callers only as
 * events posted on the default EventBus. A success event is posted after the POST succeeds. A
 * failed event is posted when the guest id or stored user id is empty, when login fails, or when
 * the POST fails. The user id is read from shared preferences at call time and is used both in the
 * payload and in the URL path.
 */
package mobi.mellaria.hmp.ws.hmp;

import android.content.Context;

import de.greenrobot.event.EventBus;

import mobi.mellaria.hmp.utils.Logs;
import mobi.mellaria.hmp.utils.SharedPrefs;
import mobi.mellaria.hmp.utils.StringUtils;
import mobi.mellaria.hmp.ws.ClientFailure;
import mobi.mellaria.hmp.ws.CommonCallback;
import mobi.mellaria.hmp.ws.authentication.AuthenticationClient;
import mobi.mellaria.hmp.ws.authentication.payloads.AuthenticationSession;
import mobi.mellaria.hmp.ws.hmp.events.HmpRateStayFailedEvent;
import mobi.mellaria.hmp.ws.hmp.events.HmpRateStaySuccessEvent;
import mobi.mellaria.hmp.ws.hmp.payloads.HmpRatingPayload;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class HmpClientRetrofit implements HmpClient {
    private final static String TAG = "[WS]" + "[HmpClientRetrofit]";
    private Context context;
    private HmpContract client;
    private AuthenticationClient authenticationClient;

    public HmpClientRetrofit(Context c, RestAdapter r, AuthenticationClient authenticationClient) {
        context = c;
        // Retrofit builds the HTTP implementation of HmpContract from the adapter's configuration.
        client = r.create(HmpContract.class);
        this.authenticationClient = authenticationClient;

    }

    @Override
    public void rateStay(final String guest_id, final long stay_start, final long stay_ends, final int rating) {

        // The id is read before login, and the final local is captured by both nested callbacks.
        final String userId = SharedPrefs.getString(context, "user_id");
        // Only the two ids are checked; the stay times and the rating are sent as given, even when
        // zero or negative.
        if (!StringUtils.isNullOrEmpty(guest_id) && !StringUtils.isNullOrEmpty(userId) ) {

            // Both requests are wrapped in CommonCallback with the context, and the session
            // returned by login is not read here.
            authenticationClient.login(new CommonCallback<>(context, new Callback<AuthenticationSession>() {
                @Override
                public void success(AuthenticationSession session, Response response) {

                    Logs.debug(TAG, "[rateStay][AuthClient][success]");

                    HmpRatingPayload payload = new HmpRatingPayload();
                    payload.userId = userId;
                    payload.guestId = guest_id;
                    payload.stayStart = stay_start;
                    payload.stayEnd = stay_ends;
                    payload.rating = rating;

                    Logs.debug(TAG, "[rateStay] " + payload.toString());

                    // The user id fills the {userId} path segment of the rate endpoint.
                    client.rateStay(userId, payload, new CommonCallback<>(context, new Callback<Response>() {
                        @Override
                        public void success(Response result, Response response) {
                            Logs.debug(TAG, "[rateStay][success]");
                            EventBus.getDefault().post(new HmpRateStaySuccessEvent());
                        }

                        @Override
                        public void failure(RetrofitError error) {
                            Logs.error(TAG, "[rateStay][failure]");
                            EventBus.getDefault().post(new HmpRateStayFailedEvent(ClientFailure.retrofit(context, error)));
                        }
                    }));
                }

                @Override
                public void failure(RetrofitError error) {
                    Logs.error(TAG, "[rateStay][AuthClient][failure]");
                    // A login failure posts the same failed event type as a failed POST, so
                    // listeners cannot tell the two apart by type.
                    EventBus.getDefault().post(new HmpRateStayFailedEvent(ClientFailure.retrofit(context, error)));
                }
            }));

        } else {
            Logs.error(TAG, "[rateStay] A required parameter is null or empty");
            // Bad input is reported with ClientFailure.UNKNOWN instead of a Retrofit error, and no
            // request is sent.
            EventBus.getDefault().post(new HmpRateStayFailedEvent(ClientFailure.UNKNOWN));
        }
    }
}
