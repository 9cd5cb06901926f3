/*
 * Runs one-time SDK setup in its static block: it loads the native libraries, then initializes the
 * API client configuration with version strings and logs the version.
 */
package com.lorreno.opensdk;

import android.util.Log;

import com.lorreno.opensdk.api.client.ApiClientConfig;

public class SdkInitializer {

    static {
        // One try covers all three loads, so a failure skips the remaining libraries; the error is
        // only printed and the configuration below still runs.
        try {
            System.loadLibrary("gnustl_shared");
            System.loadLibrary("LorrenoSDK");
            System.loadLibrary("GMCrypto");
        } catch (Throwable t) {
            t.printStackTrace();
        }
        ApiClientConfig.init();
        ApiClientConfig.setVersion("1.5", "V3.11.8", "1.5");
        Log.i("LCOpenSDKInfo", "=============================================");
        Log.i("LCOpenSDKInfo", "SDKVersion : V3.11.8|| SVNVersion : Version");
        Log.i("LCOpenSDKInfo", "=============================================");
    }

    public static void init() {
        // native 库在 static 块中已加载
    }
}
