/*
 * Describes one pending change to a contact: each factory stamps a CREATE, UPDATE or DELETE action
 * on a new instance and copies only the contact's id.
 */
package mobi.mellaria.hmp.model.contact;

/**
 * Contacts Sync bean
 */
public class ContactSync {

    public static ContactSync create(Contact contact) {
        return action(contact, Action.CREATE);
    }

    public static ContactSync update(Contact contact) {
        return action(contact, Action.UPDATE);
    }

    public static ContactSync delete(Contact contact) {
        return action(contact, Action.DELETE);
    }

    /**
     * The contact field stays null here, and a null contact argument throws NullPointerException
     * when contact.id is read.
     */
    private static ContactSync action(Contact contact, Action action) {
        ContactSync contactSync = new ContactSync();
        contactSync.action = action;
        contactSync.contactId = contact.id;
        return contactSync;
    }

    public enum Action {
        CREATE, UPDATE, DELETE;
    }

    public Action action;
    public String contactId = null;
    public Contact contact = null;

}
