/*
 * Event with no fields; only its type carries meaning.
 */
package mobi.mellaria.hmp.views.events;

public class SendForgotPasswordEvent {

    public SendForgotPasswordEvent() {
    }

}
