/*
 * Declares storage for per-contact sync records keyed by contact id: fetch one or all, insert
 * without overwriting, insert or replace, delete by record or id, and clear.
 */
package mobi.mellaria.hmp.model.contact.repositories;

import java.util.List;

import mobi.mellaria.hmp.model.contact.ContactSync;

public interface ContactSyncRepository {
    ContactSync get(String contactId);
    List<ContactSync> getAll();
    void insert(ContactSync contactSync);
    void insertOrReplace(ContactSync contactSync);
    void delete(ContactSync contactSync);
    void delete(String contactId);
    void empty();
}
