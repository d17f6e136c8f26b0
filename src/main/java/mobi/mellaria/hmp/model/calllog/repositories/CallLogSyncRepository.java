/*
 * Storage contract for pending call-log sync entries, which are looked up and deleted by the call
 * log id they carry.
 */
package mobi.mellaria.hmp.model.calllog.repositories;

import java.util.List;

import mobi.mellaria.hmp.model.calllog.CallLogSync;

public interface CallLogSyncRepository {

    CallLogSync get(String callLogId);

    List<CallLogSync> getAll();

    void insert(CallLogSync callLogSync);

    void delete(CallLogSync callLogSync);

    void empty();
}
