package org.xwalk.core;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Message;
import android.util.AttributeSet;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Stands in for Crosswalk's org.xwalk.core.XWalkView (its own Chromium build, not served by any
 * registry) with the platform's android.webkit.WebView: load really loads the URL, and
 * addJavascriptInterface (WebView's own) registers the object under its name for the page's
 * scripts (in Robolectric, ShadowWebView records both). Page events go to the XWalkUIClient and
 * XWalkResourceClient set on it. Declared in layouts, so it has the (Context, AttributeSet)
 * constructor.
 */
public class XWalkView extends WebView {

    public static final int RELOAD_NORMAL = 0;

    private XWalkUIClient uiClient;
    private XWalkResourceClient resourceClient;

    public XWalkView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Crosswalk runs scripts by default.
        getSettings().setJavaScriptEnabled(true);
        setWebViewClient(new ResourceEvents());
        setWebChromeClient(new UIEvents());
    }

    public void setUIClient(XWalkUIClient client) {
        uiClient = client;
    }

    public void setResourceClient(XWalkResourceClient client) {
        resourceClient = client;
    }

    /**
     * Loads url, or content as the page at url when content is given.
     */
    public void load(String url, String content) {
        getSettings().setSupportMultipleWindows(XWalkPreferences.getValue(XWalkPreferences.SUPPORT_MULTIPLE_WINDOWS));
        getSettings().setJavaScriptCanOpenWindowsAutomatically(XWalkPreferences.getValue(XWalkPreferences.JAVASCRIPT_CAN_OPEN_WINDOW));
        if (content == null) {
            loadUrl(url);
        } else {
            loadDataWithBaseURL(url, content, "text/html", "UTF-8", null);
        }
    }

    public void reload(int mode) {
        // mode is ignored, so Crosswalk's RELOAD_IGNORE_CACHE, which skips the cache, reloads here
        // like RELOAD_NORMAL.
        reload();
    }

    public void onHide() {
        onPause();
    }

    public void onShow() {
        onResume();
    }

    public void onDestroy() {
        destroy();
    }

    /**
     * Crosswalk takes results of the file chooser it opens here; this view opens none.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    private class ResourceEvents extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            return resourceClient != null && resourceClient.shouldOverrideUrlLoading(XWalkView.this, url);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            if (resourceClient != null) resourceClient.onLoadStarted(XWalkView.this, url);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            if (resourceClient != null) resourceClient.onLoadFinished(XWalkView.this, url);
        }
    }

    private class UIEvents extends WebChromeClient {
        @Override
        public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, final Message resultMsg) {
            if (uiClient == null) return false;
            XWalkUIClient.InitiateBy initiator = isUserGesture ? XWalkUIClient.InitiateBy.BY_USER_GESTURE : XWalkUIClient.InitiateBy.BY_JAVASCRIPT;
            return uiClient.onCreateWindowRequested(XWalkView.this, initiator, new ValueCallback<XWalkView>() {
                @Override
                public void onReceiveValue(XWalkView newView) {
                    ((WebView.WebViewTransport) resultMsg.obj).setWebView(newView);
                    resultMsg.sendToTarget();
                }
            });
        }
    }
}
