/*
 * Posted after a successful account fetch; it carries the returned UserPayload in a public,
 * mutable field.
 */
package mobi.mellaria.hmp.ws.user.events;

import mobi.mellaria.hmp.ws.user.payloads.UserPayload;

public class GetUserSuccessEvent {

    public UserPayload userPayload;

    public GetUserSuccessEvent(UserPayload userPayload) {
        this.userPayload = userPayload;
    }
}
