/*
 * Wraps a UserHmpNetworkPayload that is set once in the constructor and read through getPayload;
 * there is no setter.
 */
package mobi.mellaria.hmp.ws.user.events;

import mobi.mellaria.hmp.ws.user.payloads.UserHmpNetworkPayload;

public class UserHmpNetworkSuccessEvent {

    private UserHmpNetworkPayload payload;

    public UserHmpNetworkSuccessEvent(UserHmpNetworkPayload payload) {
        this.payload = payload;
    }

    public UserHmpNetworkPayload getPayload() {
        return payload;
    }
}
