/*
 * Has no fields, so an instance carries nothing but its type.
 */
package mobi.mellaria.hmp.views.hotel.events;

public class ContactsTop5RefreshEvent {
    public ContactsTop5RefreshEvent() {
    }
}
