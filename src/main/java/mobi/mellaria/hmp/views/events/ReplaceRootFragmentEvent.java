/*
 * Carries a fragment plus its class name, read from frg, which therefore must not be null.
 */
package mobi.mellaria.hmp.views.events;

import android.app.Fragment;

public class ReplaceRootFragmentEvent {
    public String fragmentName;
    public final Fragment fragment;

    public ReplaceRootFragmentEvent(Fragment frg) {
        fragment = frg;
        fragmentName = frg.getClass().getName();
    }
}
