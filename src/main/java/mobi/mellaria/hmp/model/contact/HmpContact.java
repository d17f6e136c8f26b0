package mobi.mellaria.hmp.model.contact;

/**
 * A network member's entry in the HMP network: the contact and its stars.
 */
public class HmpContact {
    public String contactId;
    public int stars;
    public long version;

    @Override
    public String toString() {
        return "HmpContact{contactId='" + contactId + "', stars=" + stars + ", version=" + version + "}";
    }
}
