package com.lorreno.common.softap;

import android.text.TextUtils;

/**
 * Stand-in for the vendor's native SoftAP configuration and the device behind it (a device's
 * hotspot can't be had here). The stand-in device answers at once: 0 (configured) when it is told
 * a network name and its own id, -1 when either is missing.
 */
public class SoftAPConfig {

    public static int startSoftAPConfig(String ssid, String password, String deviceId, String devicePassword,
                                        boolean isSC, int timeout) {
        return TextUtils.isEmpty(ssid) || TextUtils.isEmpty(deviceId) ? -1 : 0;
    }
}
