/*
 * Builds the Dagger ObjectGraph from MainModule once, when the application is created, and returns
 * that same graph to GraphRetriever callers.
 */
package mobi.mellaria.hmp.injects.base;

import android.support.multidex.MultiDexApplication;

import dagger.ObjectGraph;

import mobi.mellaria.hmp.injects.GraphRetriever;
import mobi.mellaria.hmp.injects.modules.MainModule;

public class BaseApplication extends MultiDexApplication implements GraphRetriever.GraphApplication {
    private ObjectGraph graph;

    @Override
    public void onCreate() {
        super.onCreate();
        graph = ObjectGraph.create(new MainModule(getApplicationContext()));
    }

    @Override
    public ObjectGraph getGraph() {
        return graph;
    }
}
