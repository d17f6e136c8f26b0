/*
 * Carries a contact count, set when constructed, in a public field that can be changed later.
 */
package mobi.mellaria.hmp.views.hotel.events;

public class ContactsNetworkRefreshCount {
    public int contactCount = 0;

    public ContactsNetworkRefreshCount(int contactCount) {
        this.contactCount = contactCount;
    }
}
