/*
 * Marker event with no fields for a successful stay rating.
 */
package mobi.mellaria.hmp.ws.hmp.events;

public class HmpRateStaySuccessEvent {
    public HmpRateStaySuccessEvent() {}
}
