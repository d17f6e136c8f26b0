/*
 * An event that carries a fragment to show, tagged with its runtime class name; frg must be
 * non-null.
 */
package mobi.mellaria.hmp.views.events;

import android.app.Fragment;

public class ShowFragmentEvent {
    public String fragmentName;
    public final Fragment fragment;

    public ShowFragmentEvent(Fragment frg) {
        fragment = frg;
        fragmentName = frg.getClass().getName();
    }
}
