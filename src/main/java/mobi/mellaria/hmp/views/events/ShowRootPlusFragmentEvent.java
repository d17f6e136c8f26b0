/*
 * Pairs the fragment to display with the fragment passed as the new root; fragmentName comes from
 * frg's class, so frg must not be null.
 */
package mobi.mellaria.hmp.views.events;

import android.app.Fragment;

/**
 * Load the following fragment in screen and make running fragment the root
 */
public class ShowRootPlusFragmentEvent {
    public String fragmentName;
    public final Fragment fragment;
    public final Fragment fragmentRoot;

    public ShowRootPlusFragmentEvent(Fragment currentFrgRoot, Fragment frg) {
        this.fragmentRoot = currentFrgRoot;
        fragment = frg;
        fragmentName = frg.getClass().getName();
    }
}
