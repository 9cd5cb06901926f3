package com.lorreno.opensdk.utils;

import com.lorreno.opensdk.api.utils.JsonUtil;
import com.lorreno.opensdk.media.Device;

import org.json.JSONObject;

public class LCOpenSDK_DeviceInfo_Util {

    /**
     * Reads the device description that a play token carries (the device's JSON, with the stream
     * to open under "streamInfo"). Gives null when the token holds no such description, so that the
     * caller asks the cloud instead.
     */
    public static Device PlayTokenToObject(String playToken, String deviceId, String key) {
        try {
            Device device = JsonUtil.fromJson(new JSONObject(playToken), Device.class);
            if (device.ability == null) {
                device.ability = "";
            }
            if (device.streamInfo == null) {
                device.streamInfo = new Device.StreamInfo();
            }
            return device;
        } catch (Exception e) {
            return null;
        }
    }
}
