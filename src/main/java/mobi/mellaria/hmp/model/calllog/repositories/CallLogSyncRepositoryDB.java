/*
 * Keeps CallLogSync entries in the CallLogSyncDB instance and uses the callLogId column as the key
 * for get, exists and delete. Entries are therefore addressed by call log, not by a row id of
 * their own.
 */
package mobi.mellaria.hmp.model.calllog.repositories;

import android.content.Context;

import java.util.List;

import mobi.mellaria.hmp.model.calllog.CallLogSync;
import mobi.mellaria.hmp.repositories.db.CallLogSyncDB;
import mobi.mellaria.hmp.utils.Logs;

/**
 * Call Log Sync Repository that uses a database as data source
 */
public class CallLogSyncRepositoryDB implements CallLogSyncRepository {

    CallLogSyncDB dataSource = null;

    public CallLogSyncRepositoryDB(Context context) {
        dataSource = CallLogSyncDB.getInstance(context);
    }

    @Override
    public CallLogSync get(String id) {
        return dataSource.get("callLogId", id);
    }

    @Override
    public List<CallLogSync> getAll() {
        return dataSource.getAll();
    }

    @Override
    public void insert(CallLogSync callLogSync) {
        // A second entry for the same call log is refused with a warning instead of being
        // inserted, so the action queued earlier is kept and the new one is dropped.
        if (!dataSource.exists("callLogId", callLogSync.callLogId)) {
            dataSource.insert(callLogSync);
        } else {
            Logs.warn("[[REPOSITORY][CALL_LOGS_SYNC][INSERT] failed (row already exists)");
        }
    }

    @Override
    public void delete(CallLogSync callLogSync) {
        dataSource.delete("callLogId", callLogSync.callLogId);
    }

    @Override
    public void empty() {
        dataSource.empty();
    }
}
