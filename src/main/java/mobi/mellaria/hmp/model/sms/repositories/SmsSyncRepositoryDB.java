/*
 * Keeps pending SMS sync actions in the shared SmsSyncDB table, keyed by the smsId column. insert
 * never adds a second row for an smsId already present. Instead it merges an incoming DELETE into
 * the existing row, so the queue holds the net change for each sms.
 */
package mobi.mellaria.hmp.model.sms.repositories;

import android.content.Context;

import java.util.List;

import mobi.mellaria.hmp.model.sms.SmsSync;
import mobi.mellaria.hmp.repositories.db.SmsSyncDB;
import mobi.mellaria.hmp.utils.Logs;

public class SmsSyncRepositoryDB implements SmsSyncRepository {

    SmsSyncDB dataSource = null;

    public SmsSyncRepositoryDB(Context context) {
        this.dataSource = SmsSyncDB.getInstance(context);
    }

    @Override
    public SmsSync get(String id) {
        // Lookup uses the smsId column, so the id given must be an sms id.
        return this.dataSource.get("smsId", id);
    }

    @Override
    public List<SmsSync> getAll() {
        return this.dataSource.getAll();
    }

    @Override
    public void update(SmsSync sync) {
        if (!this.dataSource.exists("smsId", sync.smsId)) {
            this.dataSource.update(sync, "smsId", sync.smsId);
        }
        else {
            Logs.warn("[REPOSITORY][SMS_SYNC][UPDATE] failed (row already exists).");
        }
    }

    @Override
    public void insert(SmsSync sync) {
        if (!this.dataSource.exists("smsId", sync.smsId)) {
            this.dataSource.insert(sync);
        }
        else {
            // Only DELETE is merged. A further CREATE or UPDATE for an sms that is already queued
            // is logged and dropped.
            if (sync.action == SmsSync.Action.DELETE) {
                SmsSync syncRow = this.dataSource.get("smsId", sync.smsId);
                if (syncRow != null) {
                    if (syncRow.action == SmsSync.Action.CREATE) {
                        // delete row and do not insert
                        Logs.warn("[REPOSITORY][SMS_SYNC][INSERT] DELETE: Row already exists with CREATE; deleting sync row. smsSyncId " + sync.smsId);
                        // A CREATE followed by a DELETE cancels out, so no row remains and nothing
                        // is left to sync for that sms.
                        this.dataSource.delete("smsId", sync.smsId);
                    }
                    else {
                        //replace with delete
                        Logs.warn("[REPOSITORY][SMS_SYNC][INSERT] DELETE: Row already exists with UPDATE. Replacing UPDATE with DELETE. smsSyncId " + sync.smsId);
                        // Any other queued action, UPDATE or an earlier DELETE, becomes DELETE
                        // because the final state is deletion.
                        syncRow.action = SmsSync.Action.DELETE;
                        this.dataSource.update(syncRow, "smsId", sync.smsId);
                    }
                }
            }
            else {
                Logs.warn("[REPOSITORY][SMS_SYNC][INSERT] failed (row already exists); smsSyncId " + sync.smsId + ", action: " + sync.action.toString());
            }
        }
    }

    @Override
    public void delete(SmsSync sync) {
        Logs.info("[REPOSITORY][SMS_SYNC][DELETE] delete()");
        // Removes the queued row for the sms, whatever its action.
        this.dataSource.delete("smsId", sync.smsId);
    }

    @Override
    public void empty() {
        this.dataSource.empty();
    }

}
