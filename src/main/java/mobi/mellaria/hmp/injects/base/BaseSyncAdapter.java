package mobi.mellaria.hmp.injects.base;

import android.content.AbstractThreadedSyncAdapter;
import android.content.Context;

import mobi.mellaria.hmp.injects.GraphRetriever;

public abstract class BaseSyncAdapter extends AbstractThreadedSyncAdapter {

    /**
     * The sync services build adapters with new, so injection happens in the constructors.
     */
    public BaseSyncAdapter(Context context, boolean autoInitialize) {
        super(context, autoInitialize);
        GraphRetriever.from(context).inject(this);
    }

    public BaseSyncAdapter(Context context, boolean autoInitialize, boolean allowParallelSyncs) {
        super(context, autoInitialize, allowParallelSyncs);
        GraphRetriever.from(context).inject(this);
    }
}
