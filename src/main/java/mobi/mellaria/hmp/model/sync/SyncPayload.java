/*
 * Generic sync message carrying a time, a list of strings under deletes and a list of T under
 * updates; toString renders both lists as JSON through one shared Gson instance.
 */
package mobi.mellaria.hmp.model.sync;

import com.google.gson.Gson;

import java.util.List;

public class SyncPayload<T> {
    private static final Gson gson = new Gson();
    public long time;
    public List<String> deletes;
    public List<T> updates;

    @Override
    public String toString() {
        return "SyncPayload{" +
                "time=" + time +
                ", deletes=" + gson.toJson(deletes) +
                ", updates=" + gson.toJson(updates) +
                "}";
    }
}
