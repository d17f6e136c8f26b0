/*
 * Declares the storage operations for contact merge records: lookups by native id, by native
 * lookup key or by the merged contact's lookup key, plus insert, update, existence checks, deletes
 * and clearing every row.
 */
package mobi.mellaria.hmp.model.contact.repositories;

import java.util.List;

import mobi.mellaria.hmp.model.contact.ContactMerge;

public interface ContactMergeRepository {
    List<ContactMerge> getAllByMergedNativeLookupKey(String nativeLookupKey);
    ContactMerge getByNativeId(String nativeId);
    ContactMerge getByNativeLookupKey(String nativeLookupKey);
    List<ContactMerge> getAll();
    void insert(ContactMerge merge);
    void update(ContactMerge merge);
    boolean exists(String id);
    boolean existsByNativeId(String nativeId);
    boolean existsByNativeLookupKey(String nativeLookupKey);
    void delete(ContactMerge merge);
    void delete(String id);
    void deleteByNativeId(String nativeId);
    void deleteAllByMergedNativeLookupKey(String nativeLookupKey);
    void empty();
}
