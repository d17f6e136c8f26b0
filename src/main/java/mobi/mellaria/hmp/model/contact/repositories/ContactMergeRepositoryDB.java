/*
 * Stores merge records through the ContactMergeDB table helper obtained in the constructor. Each
 * method forwards to that helper and names the column to match. Writes replace by id: any row with
 * the same id is deleted first, then the merge is inserted. Deletes ignore null merges and null or
 * empty keys.
 */
package mobi.mellaria.hmp.model.contact.repositories;

import android.content.Context;

import java.util.List;

import mobi.mellaria.hmp.model.contact.ContactMerge;
import mobi.mellaria.hmp.repositories.db.ContactMergeDB;
import mobi.mellaria.hmp.utils.Logs;
import mobi.mellaria.hmp.utils.StringUtils;

public class ContactMergeRepositoryDB implements ContactMergeRepository {
    private static final String TAG = "[ContactMergeRepositoryDB]";

    ContactMergeDB db = null;

    public ContactMergeRepositoryDB(Context context) {
        this.db = ContactMergeDB.getInstance(context);
    }

    @Override
    public List<ContactMerge> getAllByMergedNativeLookupKey(String nativeLookupKey) {
        // The merged contact's lookup key is matched against the mergedContactPplId column, bound
        // as a query parameter.
        return db.getAllWhere("mergedContactPplId = ?", new String[]{nativeLookupKey});
    }

    @Override
    public ContactMerge getByNativeId(String nativeId) {
        return db.getFromNativeId(nativeId);
    }

    @Override
    public ContactMerge getByNativeLookupKey(String nativeLookupKey) {
        return db.getFromNativeLookupKey(nativeLookupKey);
    }

    @Override
    public List<ContactMerge> getAll() {
        return db.getAll();
    }

    @Override
    public void insert(ContactMerge merge) {
        if (merge != null) {
            // Insert behaves as an upsert on id: any earlier row with the same id is removed
            // first, so inserting the same merge twice leaves one row.
            if (this.db.exists("id", merge.id)) {
                this.delete(merge);
            }
            this.db.insert(merge);
        }
    }

    @Override
    public void update(ContactMerge merge) {
        // Replace the stored row by deleting then inserting
        if (merge != null) {
            this.delete(merge);
            this.db.insert(merge);
        }
    }

    @Override
    public boolean exists(String id) {
        return this.db.exists("id", id);
    }

    @Override
    public boolean existsByNativeId(String nativeId) {
        return this.db.exists("nativeId", nativeId);
    }

    @Override
    public boolean existsByNativeLookupKey(String nativeLookupKey) {
        return this.db.exists("nativeLookupKey", nativeLookupKey);
    }

    @Override
    public void delete(ContactMerge merge) {
        if (merge != null) {
            this.db.delete(merge.id);
        }
    }

    @Override
    public void delete(String id) {
        // Null or empty ids are skipped, so nothing is deleted for them.
        if (!StringUtils.isNullOrEmpty(id)) {
            this.db.delete(id);
        }
    }

    @Override
    public void deleteByNativeId(String nativeId) {
        if (!StringUtils.isNullOrEmpty(nativeId)) {
            this.db.delete("nativeId", nativeId);
        }
    }

    @Override
    public void deleteAllByMergedNativeLookupKey(String nativeLookupKey) {
        // Uses the same null-or-empty guard as the other deletes, written inline; every merge that
        // points at this merged lookup key is removed in one call.
        if(nativeLookupKey != null && !nativeLookupKey.isEmpty()) {
            this.db.delete("mergedContactPplId", nativeLookupKey);
        }
    }

    @Override
    public void empty() {
        Logs.debug(TAG, "[empty]");
        this.db.empty();
    }
}
