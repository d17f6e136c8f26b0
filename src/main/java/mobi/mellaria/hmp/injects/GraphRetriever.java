package mobi.mellaria.hmp.injects;

import android.content.Context;

import dagger.ObjectGraph;

public final class GraphRetriever {

    public interface GraphApplication {
        ObjectGraph getGraph();
    }

    /**
     * The graph of the application that owns the given context.
     */
    public static ObjectGraph from(Context context) {
        return ((GraphApplication) context.getApplicationContext()).getGraph();
    }
}
