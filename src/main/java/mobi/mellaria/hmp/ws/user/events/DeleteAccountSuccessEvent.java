/*
 * Event with no data, posted after the delete-account request succeeds.
 */
package mobi.mellaria.hmp.ws.user.events;

public class DeleteAccountSuccessEvent {

    public DeleteAccountSuccessEvent() {
        super();
    }

}
