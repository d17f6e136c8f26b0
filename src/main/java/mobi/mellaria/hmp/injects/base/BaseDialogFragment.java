/*
 * Dialog fragment base that stores its activity as context and injects itself from that activity's
 * graph in onCreate, so injected fields are ready after super.onCreate.
 */
package mobi.mellaria.hmp.injects.base;

import android.app.DialogFragment;
import android.content.Context;
import android.os.Bundle;

import mobi.mellaria.hmp.injects.GraphRetriever;

public class BaseDialogFragment extends DialogFragment {

    protected Context context;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getActivity();

        GraphRetriever.from(getActivity()).inject(this);
    }
}
