/*
 * Stores HmpContact rows through HmpContactDB and keeps the ids of deleted contacts as a JSON
 * string array in shared preferences. delete removes the row, then reads, appends to and rewrites
 * that array, so each delete of a non-null id leaves a record of it. update and empty touch only
 * the table. Within this class, getDeletes and saveDeletes are the only reader and writer of that
 * preference key.
 */
package mobi.mellaria.hmp.model.contact.repositories;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import mobi.mellaria.hmp.model.contact.HmpContact;
import mobi.mellaria.hmp.repositories.db.HmpContactDB;
import mobi.mellaria.hmp.utils.Logs;
import mobi.mellaria.hmp.utils.SharedPrefs;
import mobi.mellaria.hmp.utils.StringUtils;

public class HmpContactRepositoryDB implements HmpContactRepository {
    private final Gson gson = new Gson();
    HmpContactDB db = null;
    private Context context;

    public HmpContactRepositoryDB(Context context) {
        this.db = HmpContactDB.getInstance(context);
        this.context = context;
    }

    @Override
    public HmpContact get(String contactId) {
        return this.db.get("contactId", contactId);
    }

    @Override
    public boolean exists(String contactId) {
        return this.db.exists("contactId", contactId);
    }

    @Override
    public void update(HmpContact contact) {
        if(contact != null && contact.contactId != null) {
            // Only the row is replaced: an update is not a delete, so the deletes list stays.
            this.db.delete("contactId", contact.contactId);
            this.db.insert(contact);
        }
    }

    @Override
    public void delete(String contactId) {
        // Null ids are ignored. An id deleted twice is appended twice, since the list is not
        // checked for duplicates.
        if(contactId != null) {
            this.db.delete("contactId", contactId);

            List<String> deletes = getDeletes();
            deletes.add(contactId);
            saveDeletes(deletes);
        }
    }

    @Override
    public void empty() {
        Logs.debug("[HMP-CONTACT][REPOSITORY] empty()");
        this.db.empty();
    }

    @Override
    public List<HmpContact> getAll() {
        return this.db.getAll();
    }

    @Override
    public List<String> getDeletes() {
        String hmpContactSyncDeletes = SharedPrefs.getString(context, "hmp_contacts_sync_deletes");

        List<String> deletes;
        // A missing or empty preference yields a fresh empty list; otherwise Gson parses the JSON
        // array, so ["a","b"] becomes a two-element list.
        if(StringUtils.isNullOrEmpty(hmpContactSyncDeletes)) {
            deletes = new ArrayList<>();
        } else {
            deletes = gson.fromJson(hmpContactSyncDeletes, new TypeToken<List<String>>(){}.getType());
        }

        return deletes;
    }

    @Override
    public void saveDeletes(List<String> deletes) {
        // A null list is stored as the empty JSON array [], so later reads return an empty list
        // rather than null.
        if(deletes == null) {
            deletes = new ArrayList<>();
        }

        String json = gson.toJson(deletes);
        SharedPrefs.editString(context, "hmp_contacts_sync_deletes", json);
    }

    @Override
    public List<HmpContact> getSince(long timestamp) {
        // getGreaterThan compares with >=, so a contact whose version equals timestamp is returned.
        return db.getGreaterThan("version", timestamp);
    }

}
