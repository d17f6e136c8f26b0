/*
 * Declares the user account operations: fetch the account, change the password, delete the account
 * and look up the user's network. Only getUserHmpNetwork takes a callback for its result.
 */
package mobi.mellaria.hmp.ws.user;

import mobi.mellaria.hmp.ws.user.payloads.UserHmpNetworkPayload;

import retrofit.Callback;

public interface UserClient {
    void getUserAccount();

    void changePassword(String currentPassword, String newPassword);
    void changePassword(String currentPassword, String newPassword, boolean transparent, boolean reset);

    void deleteAccount();

    void getUserHmpNetwork(Callback<UserHmpNetworkPayload> callback);
}
