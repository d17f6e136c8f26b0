/*
 * Declares storage for HmpContact records keyed by contactId, a separately stored list of deleted
 * contact ids, and a query for contacts changed since a given version.
 */
package mobi.mellaria.hmp.model.contact.repositories;

import java.util.List;

import mobi.mellaria.hmp.model.contact.HmpContact;

public interface HmpContactRepository {
    HmpContact get(String contactId);
    boolean exists(String contactId);
    void update(HmpContact contact);
    void delete(String contactId);
    void empty();
    List<HmpContact> getAll();
    List<String> getDeletes();
    void saveDeletes(List<String> deletes);
    List<HmpContact> getSince(long version);
}
