/*
 * Keeps HmpContact records in a map keyed by contactId and deleted ids in a list. Both are static,
 * so every instance in the process shares them. Each delete removes the entry and records its id,
 * while empty clears only the map.
 */
package mobi.mellaria.hmp.model.contact.repositories;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import mobi.mellaria.hmp.model.contact.HmpContact;

public class HmpContactRepositoryInMemory implements HmpContactRepository {
    private static Map<String, HmpContact> contacts = new HashMap<>();
    private static List<String> deletes = new ArrayList<>();

    @Override
    public HmpContact get(String contactId) {
        return contacts.get(contactId);
    }

    @Override
    public boolean exists(String contactId) {
        return contacts.containsKey(contactId);
    }

    @Override
    public void update(HmpContact contact) {
        // contact must be non-null; contacts without an id are ignored, and put replaces any entry
        // with the same id.
        if (contact.contactId != null) {
            contacts.put(contact.contactId, contact);
        }
    }

    @Override
    public void delete(String contactId) {
        contacts.remove(contactId);
        // The id is recorded even when no entry existed.
        deletes.add(contactId);
    }

    @Override
    public void empty() {
        contacts.clear();
    }

    @Override
    public List<HmpContact> getAll() {
        return new ArrayList<>(contacts.values());
    }

    @Override
    public List<String> getDeletes() {
        // Returns the live static list, so a caller's changes are seen by every instance.
        return deletes;
    }

    @Override
    public void saveDeletes(List<String> deletes) {
        // The parameter shadows the stored list; append into the static field
        if (deletes != HmpContactRepositoryInMemory.deletes) {
            HmpContactRepositoryInMemory.deletes.addAll(deletes);
        }
    }

    @Override
    public List<HmpContact> getSince(long version) {
        return null;
    }


}
