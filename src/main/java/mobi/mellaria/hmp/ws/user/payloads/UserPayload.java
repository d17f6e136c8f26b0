/*
 * User profile fields, with the confirmation flags and credit held as strings rather than booleans
 * or numbers.
 */
package mobi.mellaria.hmp.ws.user.payloads;

@SuppressWarnings("unused")
public class UserPayload {

    public String id;
    public String fullName;
    public String phoneNumber;
    public String avatar;
    public String email;
    public String isEmailConfirmed;
    public String isPhoneConfirmed;
    public String credit;
}
