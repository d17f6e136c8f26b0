/*
 * Storage contract for call logs, implemented over a database by CallLogRepositoryDB, with lookups
 * by id, native id and contact.
 */
package mobi.mellaria.hmp.model.calllog.repositories;

import java.util.LinkedHashMap;
import java.util.List;

import mobi.mellaria.hmp.model.calllog.CallLog;

public interface CallLogRepository {

    CallLog get(String id);

    CallLog getFromNativeId(String nativeId);

    List<CallLog> getAll();

    List<CallLog> getAllByContactId(String contactId);

    /**
     * A LinkedHashMap keeps its entries in the order the implementation put them in.
     */
    LinkedHashMap<String, Integer> getCallCountPerContact();

    void insert(CallLog callLog);

    void update(CallLog callLog);

    void delete(CallLog callLog);

    void empty();

    void setUserId(String userId);

    void setDeviceId(String deviceId);

    void deleteById(String id);
}
