package mobi.mellaria.hmp.injects.base;

import android.app.Service;

import mobi.mellaria.hmp.injects.GraphRetriever;

public abstract class BaseService extends Service {

    /**
     * Injection happens here, so injected fields are set before onStart/onStartCommand runs.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        GraphRetriever.from(this).inject(this);
    }
}
