// Stand-in for the hybrid (WebView) hook of Tencent MTA statistics, which no registry serves and whose service is
// gone: a plain stand-in that reports nothing and handles no URL.
package com.tencent.stat.hybrid;

import android.webkit.WebSettings;
import android.webkit.WebView;

public class StatHybridHandler {

    /** Leaves the settings as they are: there is no statistics page hook to set up. */
    public static void initWebSettings(WebSettings settings) {
    }

    /** Handles no URL: the page loads as usual. */
    public static boolean handleWebViewUrl(WebView view, String url) {
        return false;
    }
}
