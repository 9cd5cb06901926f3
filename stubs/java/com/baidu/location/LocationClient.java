// Stand-in for LocationClient of the Baidu location SDK, which no registry serves: a plain stand-in of the device
// location service, which can't be had here. It does nothing; the WebView's own geolocation answers the pages.
package com.baidu.location;

import android.content.Context;
import android.webkit.WebView;

public class LocationClient {

    public LocationClient(Context context) {
    }

    /** The user's consent to the privacy policy, which the SDK asks for before a client is made. */
    public static void setAgreePrivacy(boolean agree) {
    }

    public void start() {
    }

    public void stop() {
    }

    public void enableAssistantLocation(WebView webView) {
    }

    public void disableAssistantLocation() {
    }
}
