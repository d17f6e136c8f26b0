/*
 * Event with no data, posted after the password-change request succeeds.
 */
package mobi.mellaria.hmp.ws.user.events;

public class ChangePasswordSuccessEvent {
    public ChangePasswordSuccessEvent() {
        super();
    }

}
