package mobi.mellaria.hmp.injects.base;

import android.app.IntentService;

import mobi.mellaria.hmp.injects.GraphRetriever;

public abstract class BaseIntentService extends IntentService {

    public BaseIntentService(String name) {
        super(name);
    }

    /**
     * Injection happens here, so injected fields are set before onHandleIntent runs.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        GraphRetriever.from(this).inject(this);
    }
}
