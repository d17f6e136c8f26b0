/*
 * Implements the user operations against a REST service; each call first runs
 * authenticationClient.login and issues the user request only from inside the login success
 * callback. The user id is read from shared preferences under "user_id" each time a method runs.
 * Account fetch, password change and deletion report their outcome by posting success or failed
 * events on the default EventBus. The network lookup instead forwards its outcome to the caller's
 * Callback. Every login and request callback is wrapped in a CommonCallback built with the same
 * context.
 */
package mobi.mellaria.hmp.ws.user;

import android.content.Context;

import de.greenrobot.event.EventBus;

import mobi.mellaria.hmp.utils.Logs;
import mobi.mellaria.hmp.utils.SharedPrefs;
import mobi.mellaria.hmp.utils.StringUtils;
import mobi.mellaria.hmp.ws.ClientFailure;
import mobi.mellaria.hmp.ws.CommonCallback;
import mobi.mellaria.hmp.ws.authentication.AuthenticationClient;
import mobi.mellaria.hmp.ws.authentication.payloads.AuthenticationSession;
import mobi.mellaria.hmp.ws.user.events.ChangePasswordFailedEvent;
import mobi.mellaria.hmp.ws.user.events.ChangePasswordSuccessEvent;
import mobi.mellaria.hmp.ws.user.events.DeleteAccountFailedEvent;
import mobi.mellaria.hmp.ws.user.events.DeleteAccountSuccessEvent;
import mobi.mellaria.hmp.ws.user.events.GetUserFailedEvent;
import mobi.mellaria.hmp.ws.user.events.GetUserSuccessEvent;
import mobi.mellaria.hmp.ws.user.payloads.ChangePasswordPayload;
import mobi.mellaria.hmp.ws.user.payloads.UserHmpNetworkPayload;
import mobi.mellaria.hmp.ws.user.payloads.UserPayload;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class UserClientRetrofit implements UserClient {

    private static final String TAG = "[WS][UserClientRetrofit]";

    /**
     * Used for shared-preference reads and passed to every CommonCallback and
     * ClientFailure.retrofit call.
     */
    private Context context;
    /**
     * Retrofit proxy for UserContract, built once in the constructor; every HTTP call here goes
     * through it.
     */
    private UserContract client;
    /**
     * Performs the login step that precedes every request in this class.
     */
    private AuthenticationClient authenticationClient;

    public UserClientRetrofit(Context context, RestAdapter restAdapter, AuthenticationClient authenticationClient) {
        this.context = context;
        // The endpoint and the other adapter settings come from the supplied RestAdapter.
        this.client = restAdapter.create(UserContract.class);
        this.authenticationClient = authenticationClient;
    }

    @Override
    public void getUserAccount() {
        // Read once, before login starts, and captured by the nested callbacks.
        final String userId = SharedPrefs.getString(context, "user_id");

        //Start by authenticating
        authenticationClient.login(new CommonCallback<AuthenticationSession>(context, new Callback<AuthenticationSession>() {
            @Override
            public void success(AuthenticationSession authenticationSession, Response response) {
                Logs.debug(TAG, "[getUserAccount][AuthClient][success]");

                //Get user account
                client.getUser(userId, new CommonCallback<>(context, new Callback<UserPayload>() {
                    @Override
                    public void success(UserPayload userPayload, Response response) {
                        Logs.debug(TAG, "[getUserAccount][success]");
                        EventBus.getDefault().post(new GetUserSuccessEvent(userPayload));
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        Logs.error(TAG, "[getUserAccount][failure]");
                        EventBus.getDefault().post(new GetUserFailedEvent(ClientFailure.retrofit(context, error)));
                    }
                }));
            }

            @Override
            public void failure(RetrofitError error) {
                Logs.error(TAG, "[getUserAccount][AuthClient][failure]");
                // Both failure paths post GetUserFailedEvent, each built from its RetrofitError by
                // ClientFailure.retrofit.
                EventBus.getDefault().post(new GetUserFailedEvent(ClientFailure.retrofit(context, error)));
            }
        }));
    }

    @Override
    public void changePassword(String currentPassword, String newPassword) {
        // Neither transparent nor reset, so a non-empty current password is required.
        changePassword(currentPassword, newPassword, false, false);
    }

    @Override
    public void changePassword(final String currentPassword, final String newPassword, final boolean transparent, final boolean reset) {
        final String userId = SharedPrefs.getString(context, "user_id");

        // Checked before any network work: the user id and the new password must be non-empty, and
        // the current password may be empty only when transparent is true. Example:
        // transparent=false with currentPassword "" posts ChangePasswordFailedEvent(UNKNOWN) and
        // never logs in, while transparent=true with the same input goes on to login.
        if (StringUtils.isNullOrEmpty(userId) || (!transparent && StringUtils.isNullOrEmpty(currentPassword)) || StringUtils.isNullOrEmpty(newPassword)) {
            Logs.error(TAG, "[changePassword] A required parameter is null or empty");
            // Bad input is reported as an event, not thrown, so subscribers see it the same way as
            // a network failure.
            EventBus.getDefault().post(new ChangePasswordFailedEvent(ClientFailure.UNKNOWN));
        } else {

            //Start by authenticating
            authenticationClient.login(new CommonCallback<AuthenticationSession>(context, new Callback<AuthenticationSession>() {
                @Override
                public void success(AuthenticationSession authenticationSession, Response response) {
                    Logs.debug(TAG, "[changePassword][AuthClient][success]");

                    // Built after login succeeds; in transparent mode it may carry an empty or
                    // null currentPassword.
                    final ChangePasswordPayload payload = new ChangePasswordPayload();
                    payload.currentPassword = currentPassword;
                    payload.newPassword = newPassword;

                    //Change password
                    client.changePassword(userId, transparent + "", reset + "", payload, new CommonCallback<>(context, new Callback<Response>() {
                        @Override
                        public void success(Response o, Response response) {
                            Logs.debug(TAG, "[changePassword][success]");
                            // The response body is not inspected; reaching success is enough to
                            // post the event.
                            EventBus.getDefault().post(new ChangePasswordSuccessEvent());
                        }

                        @Override
                        public void failure(RetrofitError error) {
                            Logs.error(TAG, "[changePassword][failure]");
                            EventBus.getDefault().post(new ChangePasswordFailedEvent(ClientFailure.retrofit(context, error)));
                        }
                    }));
                }

                @Override
                public void failure(RetrofitError error) {
                    Logs.error(TAG, "[changePassword][AuthClient][failure]");
                    EventBus.getDefault().post(new ChangePasswordFailedEvent(ClientFailure.retrofit(context, error)));
                }
            }));

        }
    }

    @Override
    public void deleteAccount() {
        final String userId = SharedPrefs.getString(context, "user_id");

        //Start by authenticating
        authenticationClient.login(new CommonCallback<AuthenticationSession>(context, new Callback<AuthenticationSession>() {
            @Override
            public void success(AuthenticationSession authenticationSession, Response response) {
                Logs.debug(TAG, "[deleteAccount][AuthClient][success]");

                //Delete
                client.deleteAccount(userId, new CommonCallback<>(context, new Callback<Response>() {
                    @Override
                    public void success(Response o, Response response) {
                        Logs.debug(TAG, "[deleteAccount][success]");
                        EventBus.getDefault().post(new DeleteAccountSuccessEvent());
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        Logs.error(TAG, "[deleteAccount][failure]");
                        EventBus.getDefault().post(new DeleteAccountFailedEvent(ClientFailure.retrofit(context, error)));
                    }
                }));
            }

            @Override
            public void failure(RetrofitError error) {
                Logs.error(TAG, "[deleteAccount][AuthClient][failure]");
                EventBus.getDefault().post(new DeleteAccountFailedEvent(ClientFailure.retrofit(context, error)));
            }
        }));
    }

    @Override
    public void getUserHmpNetwork(final Callback<UserHmpNetworkPayload> callback) {
        // Unlike the other methods, this one hands its result to the caller's callback rather than
        // to the EventBus.
        final String userId = SharedPrefs.getString(context, "user_id");

        // Start being authenticated
        authenticationClient.login(new CommonCallback<AuthenticationSession>(context, new Callback<AuthenticationSession>() {
            @Override
            public void success(AuthenticationSession authenticationSession, Response response) {
                // Get the user networks
                client.getUserHmpNetwork(userId, new CommonCallback<>(context, new Callback<UserHmpNetworkPayload>() {
                    @Override
                    public void success(UserHmpNetworkPayload userHmpNetworkPayload, Response response) {
                        // Success and failure are passed through unchanged, including the raw
                        // Response.
                        callback.success(userHmpNetworkPayload, response);
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        callback.failure(error);
                    }
                }));
            }

            @Override
            public void failure(RetrofitError error) {
                // Only the login failure is logged; a failure of the network request itself
                // reaches the callback with no log line.
                Logs.error(TAG, "[getUserHmpNetwork][AuthClient][failure]");
                callback.failure(error);
            }
        }));
    }
}
