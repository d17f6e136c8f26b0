package mobi.mellaria.hmp.model.contact.repositories;

import java.util.List;

import mobi.mellaria.hmp.model.contact.ContactSync;

/**
 * Sync state for each contact, with at most one record per contactId.
 */
public interface ContactSyncRepository {
    ContactSync get(String contactId);
    List<ContactSync> getAll();
    void insert(ContactSync contact);
    /**
     * Replaces any record that has the same contactId.
     */
    void insertOrReplace(ContactSync contact);
    void delete(ContactSync contact);
    void delete(String contactId);
    void empty();
}
