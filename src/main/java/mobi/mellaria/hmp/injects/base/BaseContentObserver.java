package mobi.mellaria.hmp.injects.base;

import android.content.Context;
import android.database.ContentObserver;
import android.os.Handler;

import mobi.mellaria.hmp.injects.GraphRetriever;

public abstract class BaseContentObserver extends ContentObserver {

    public BaseContentObserver(Context context, Handler handler) {
        super(handler);
        GraphRetriever.from(context).inject(this);
    }
}
