package mobi.mellaria.hmp.views.contacts.events;

/**
 * Refresh the contact list view
 */
public class ContactsRefreshEvent {
    // no-arg constructor for event
    public ContactsRefreshEvent() {
    }
}
