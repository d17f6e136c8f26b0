/*
 * An event that carries a fragment to subscribers, in a final field.
 */
package mobi.mellaria.hmp.views.events;

import android.app.Fragment;

public class ReplaceFragmentEvent {
    public final Fragment fragment;

    public ReplaceFragmentEvent(Fragment frg) {
        fragment = frg;
    }
}
