/*
 * Plain request-body holder with public fields; toString prints every field for logging.
 */
package mobi.mellaria.hmp.ws.hmp.payloads;

/**
 * Body of a stay rating; the stay's bounds are epoch milliseconds.
 */
public class HmpRatingPayload {
    public String userId;
    public String guestId;
    /**
     * A bound left unset is 0, because long fields default to zero.
     */
    public long stayStart;
    public long stayEnd;
    public int rating;

    @Override
    public String toString() {
        return "HmpRatingPayload{userId='" + userId + "', guestId='" + guestId + "', stayStart=" + stayStart
                + ", stayEnd=" + stayEnd + ", rating=" + rating + "}";
    }
}
