/*
 * Wakeful receiver base that injects itself from the graph reached through the given context on
 * every onReceive, so subclasses need super.onReceive before using injected fields.
 */
package mobi.mellaria.hmp.injects.base;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;

import mobi.mellaria.hmp.injects.GraphRetriever;

public class BaseReceiver extends WakefulBroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        GraphRetriever.from(context).inject(this);
    }
}
