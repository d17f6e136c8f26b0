/*
 * Adapts the CallLogsDB instance to the CallLogRepository contract. Most methods forward
 * unchanged, but insert and update first check the id column, so insert replaces a row that shares
 * the id and update falls back to insert.
 */
package mobi.mellaria.hmp.model.calllog.repositories;

import android.content.Context;

import java.util.LinkedHashMap;
import java.util.List;

import mobi.mellaria.hmp.model.calllog.CallLog;
import mobi.mellaria.hmp.repositories.db.CallLogsDB;
import mobi.mellaria.hmp.utils.Logs;

/**
 * Database implementation of CallLog Repository
 */
public class CallLogRepositoryDB implements CallLogRepository {

    /**
     * Comes from CallLogsDB.getInstance in the constructor and is never reassigned afterwards.
     */
    CallLogsDB dataSource = null;

    public CallLogRepositoryDB(Context context) {
        dataSource = CallLogsDB.getInstance(context);
    }

    @Override
    public CallLog get(String id) {
        return dataSource.get(id);
    }

    @Override
    public CallLog getFromNativeId(String nativeId) {
        return dataSource.getFromNativeId(nativeId);
    }

    @Override
    public List<CallLog> getAll() {
        return dataSource.getAll();
    }

    @Override
    public List<CallLog> getAllByContactId(String contactId) {
        return dataSource.getAllByContactId(contactId);
    }

    @Override
    public void insert(CallLog callLog) {
        // Any row with the same id is deleted first, so insert works as a replace of that row.
        if (dataSource.exists("id", callLog.id)) {
            this.delete(callLog);
        }
        dataSource.insert(callLog);
    }

    @Override
    public void update(CallLog callLog) {
        // When no row has this id, the record goes through insert instead, so update also works
        // for a call log that was never stored.
        if (dataSource.exists("id", callLog.id)) {
            dataSource.update(callLog, callLog.id);
        } else {
            insert(callLog);
        }
    }

    @Override
    public void delete(CallLog callLog) {
        dataSource.delete(callLog.id);
    }

    @Override
    public void deleteById(String id) {
        dataSource.delete(id);
    }

    @Override
    public void empty() {
        Logs.debug("[CALL_LOGS][REPOSITORY] empty() ");
        dataSource.empty();
    }

    @Override
    public void setUserId(String userId) {
        dataSource.setUserId(userId);
    }

    @Override
    public void setDeviceId(String deviceId) {
        dataSource.setDeviceId(deviceId);
    }

    @Override
    public LinkedHashMap<String, Integer> getCallCountPerContact() {
        return dataSource.getCallCountPerContact();
    }

}
