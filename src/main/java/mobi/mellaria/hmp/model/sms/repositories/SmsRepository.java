/*
 * Storage contract for SMS records. It covers lookup by internal or native id, thread and unread
 * queries, per-contact counts, and writes. User and device ids are set on the repository instead
 * of being passed to each query.
 */
package mobi.mellaria.hmp.model.sms.repositories;

import java.util.LinkedHashMap;
import java.util.List;

import mobi.mellaria.hmp.model.sms.Sms;

public interface SmsRepository {

    public Sms get(String id);

    Sms getFromNativeId(String nativeId);

    public void setUserId(String userId);

    public void setDeviceId(String deviceId);

    public List<Sms> getThreads();

    public List<Sms> getFirstMessageOfMellariaThreads();

    public List<Sms> getLatestSmsesOfMellariaUsers();

    public List<Sms> getLatestSmsesOfMellariaUsersPlusOtherMellariaMessages();

    public List<Sms> getThreadByContactId(String contactId);

    public List<Sms> getThreadByPhoneNumber(String phoneNumber);

    public int getUnreadCount();

    public int getUnreadInternalCount();

    public int getUnreadCountForContact(String contactId);

    int getUnreadInternalCountForContact(String contactId);

    LinkedHashMap<String, Integer> getMessageCountPerContact();

    public List<Sms> getRecentUnreads();

    public List<Sms> getRecentUnreadsInternal();

    public List<Sms> getAll();

    /**
     * In SmsRepositoryDB this replaces any row with the same id instead of failing.
     */
    public void insert(Sms sms);

    /**
     * In SmsRepositoryDB a record that is not yet stored gets inserted instead.
     */
    public void update(Sms sms);

    public void delete(Sms sms);

    public void deleteById(String smsId);

    public void empty();

}
