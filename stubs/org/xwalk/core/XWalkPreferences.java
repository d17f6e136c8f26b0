package org.xwalk.core;

import android.webkit.WebView;

import java.util.HashMap;
import java.util.Map;

/**
 * Stands in for Crosswalk's org.xwalk.core.XWalkPreferences: process-wide switches, read by every
 * XWalkView when it loads a page. Remote debugging is WebView's own process-wide switch.
 */
public class XWalkPreferences {

    public static final String REMOTE_DEBUGGING = "remote-debugging";
    public static final String SUPPORT_MULTIPLE_WINDOWS = "support-multiple-windows";
    public static final String JAVASCRIPT_CAN_OPEN_WINDOW = "javascript-can-open-window";

    private static final Map<String, Boolean> values = new HashMap<>();

    public static synchronized void setValue(String key, boolean enabled) {
        values.put(key, enabled);
        if (REMOTE_DEBUGGING.equals(key)) {
            WebView.setWebContentsDebuggingEnabled(enabled);
        }
    }

    static synchronized boolean getValue(String key) {
        Boolean value = values.get(key);
        // Any key never set reads false here, whereas Crosswalk starts from defaults of its own.
        return value != null && value;
    }
}
