/*
 * Declares one operation that rates a guest's stay over a start and end time.
 */
package mobi.mellaria.hmp.ws.hmp;

public interface HmpClient {
    public void rateStay(String guestId, long stayStart, long stayEnd, int rating);
}
