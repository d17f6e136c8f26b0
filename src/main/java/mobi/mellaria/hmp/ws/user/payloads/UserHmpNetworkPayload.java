/*
 * Carries a user's star and badge counts with a version; toString gives, for example,
 * UserHmpNetworkPayload{userId='u1', stars=3, badges=1, version=2}.
 */
package mobi.mellaria.hmp.ws.user.payloads;

public class UserHmpNetworkPayload {

    public String userId;
    public int stars;
    public int badges;

    public long version;

    @Override
    public String toString() {
        return "UserHmpNetworkPayload{" +
                "userId='" + userId + '\'' +
                ", stars=" + stars +
                ", badges=" + badges +
                ", version=" + version +
                '}';
    }
}
