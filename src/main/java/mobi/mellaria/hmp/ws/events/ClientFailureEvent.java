/*
 * Base event that holds a ClientFailure, which subclasses pass up through the protected
 * constructor; the no-argument constructor leaves the public field null.
 */
package mobi.mellaria.hmp.ws.events;

import mobi.mellaria.hmp.ws.ClientFailure;

public class ClientFailureEvent {

    public ClientFailure failure;

    protected ClientFailureEvent() {
        super();
    }

    protected ClientFailureEvent(ClientFailure failure) {
        this.failure = failure;
    }

    public ClientFailure getFailure() { return this.failure; }
}
