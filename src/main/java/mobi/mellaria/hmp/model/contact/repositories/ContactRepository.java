/*
 * Declares the contact store. It offers single lookups by id, native id or native lookup key, and
 * list queries that either load each contact's phones and emails or skip them in the NoDetails
 * variants. Lists can be split into MellaRia and non-MellaRia contacts. It also covers writes,
 * deletes, clearing and resolving contact ids from a phone number, and setUserId passes a user id
 * on to the implementation.
 */
package mobi.mellaria.hmp.model.contact.repositories;

import java.util.List;

import mobi.mellaria.hmp.model.contact.Contact;

public interface ContactRepository {
    void setUserId(String userId);

    Contact get(String contactId);
    Contact getByNativeId(String nativeId);
    String getContactIdByNativeId(String nativeId);
    Contact getByNativeLookupKey(String nativeLookupKey);
    List<Contact> getAll();
    List<Contact> getAllNoDetails();
    List<Contact> getAllMellaRia();
    List<Contact> getAllMellaRiaNoDetails();
    List<Contact> getAllExceptMellaRia();
    List<Contact> getAllExceptMellaRiaNoDetails();
    List<Contact> getAllWithEmptyStrictPhoneNumber();

    void insert(Contact contact);
    void update(Contact contact);
    boolean exists(String id);
    boolean existsByNativeId(String nativeId);
    boolean existsByNativeLookupKey(String nativeLookupKey);
    void delete(Contact contact);
    void delete(String id);
    void empty();

    List<String> getContactIdByPhoneNumber(String phoneNumber);
}
