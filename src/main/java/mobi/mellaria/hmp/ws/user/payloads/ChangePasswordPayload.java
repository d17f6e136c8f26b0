/*
 * Holds the current and new password for a password-change request.
 */
package mobi.mellaria.hmp.ws.user.payloads;

@SuppressWarnings({"FieldCanBeLocal", "unused"})
public class ChangePasswordPayload {

    public String currentPassword;
    public String newPassword;

}
