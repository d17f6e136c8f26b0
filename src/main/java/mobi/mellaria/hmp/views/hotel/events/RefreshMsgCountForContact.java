/*
 * Carries one contact id, set by the constructor, in a package-private field.
 */
package mobi.mellaria.hmp.views.hotel.events;

public class RefreshMsgCountForContact {
    String contactId;

    public RefreshMsgCountForContact(String contactId) {
        this.contactId = contactId;
    }
}
