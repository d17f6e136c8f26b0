/*
 * Keeps sync records in ContactSyncDB, using contactId as the lookup column for every read, write
 * and delete. insert keeps an existing row and only logs a warning. insertOrReplace deletes the
 * existing row before inserting the new one.
 */
package mobi.mellaria.hmp.model.contact.repositories;

import android.content.Context;

import java.util.List;

import mobi.mellaria.hmp.model.contact.ContactSync;
import mobi.mellaria.hmp.repositories.db.ContactSyncDB;
import mobi.mellaria.hmp.utils.Logs;
import mobi.mellaria.hmp.utils.StringUtils;

public class ContactSyncRepositoryDB implements ContactSyncRepository {
    private static final String TAG = "[ContactSyncRepositoryDB]";

    ContactSyncDB dataSource = null;

    public ContactSyncRepositoryDB(Context context) {
        this.dataSource = ContactSyncDB.getInstance(context);
    }

    @Override
    public ContactSync get(String contactId) {
        return this.dataSource.get("contactId", contactId);
    }

    @Override
    public List<ContactSync> getAll() {
        return this.dataSource.getAll();
    }

    @Override
    public void insert(ContactSync contactSync) {
        // contactSync must be non-null, since its contactId is read before any check.
        if(!this.dataSource.exists("contactId", contactSync.contactId)) {
            this.dataSource.insert(contactSync);
        } else {
            Logs.warn(TAG, "[insert] failed (row already exists)");
        }
    }

    @Override
    public void insertOrReplace(ContactSync contactSync) {
        if(!this.dataSource.exists("contactId", contactSync.contactId)) {
            this.dataSource.insert(contactSync);
        } else {
            // Replacement is a delete followed by an insert, not an in-place update.
            this.dataSource.delete("contactId", contactSync.contactId);
            this.dataSource.insert(contactSync);
        }
    }

    @Override
    public void delete(ContactSync contactSync) {
        // Unlike delete(String), this applies no null or empty guard to contactId.
        this.dataSource.delete("contactId", contactSync.contactId);
    }

    @Override
    public void delete(String contactId) {
        if(!StringUtils.isNullOrEmpty(contactId)) {
            this.dataSource.delete("contactId", contactId);
        }
    }

    @Override
    public void empty() {
        this.dataSource.empty();
    }
}
