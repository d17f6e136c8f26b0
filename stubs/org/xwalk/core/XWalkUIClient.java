package org.xwalk.core;

import android.webkit.ValueCallback;

/**
 * Stands in for Crosswalk's org.xwalk.core.XWalkUIClient: told by XWalkView when a page asks for
 * a new window. By default no window is made.
 */
public class XWalkUIClient {

    public enum InitiateBy {
        BY_USER_GESTURE,
        BY_JAVASCRIPT
    }

    public XWalkUIClient(XWalkView view) {
    }

    /**
     * Return true and hand the new view to callback to open the window.
     */
    public boolean onCreateWindowRequested(XWalkView view, InitiateBy initiator, ValueCallback<XWalkView> callback) {
        return false;
    }
}
