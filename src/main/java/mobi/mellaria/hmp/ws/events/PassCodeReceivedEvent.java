/*
 * Holds a pass code string that is set at construction and returned unchanged by the getter.
 */
package mobi.mellaria.hmp.ws.events;

public class PassCodeReceivedEvent {

    String passCode = null;

    public PassCodeReceivedEvent(String code) {
        passCode = code;
    }

    public String getPassCode() {
        return passCode;
    }

}
