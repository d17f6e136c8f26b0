package org.xwalk.core;

/**
 * Stands in for Crosswalk's org.xwalk.core.XWalkResourceClient: told by XWalkView when a page
 * starts and finishes loading, and asked whether a link it follows should be left to the app.
 */
public class XWalkResourceClient {

    public XWalkResourceClient(XWalkView view) {
    }

    /**
     * True when the app handles the URL itself and the view must not load it.
     */
    public boolean shouldOverrideUrlLoading(XWalkView view, String url) {
        return false;
    }

    public void onLoadStarted(XWalkView view, String url) {
    }

    public void onLoadFinished(XWalkView view, String url) {
    }
}
