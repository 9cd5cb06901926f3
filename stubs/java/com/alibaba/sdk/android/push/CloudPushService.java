// Stand-in for CloudPushService of Aliyun mobile push (com.aliyun.ams:alicloud-android-push), which no registry
// serves; the push service is gone, so this is a plain stand-in of it: registering answers, on the main thread,
// onSuccess with this device's id, made once on this device and kept in its SharedPreferences.
package com.alibaba.sdk.android.push;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import java.util.UUID;

public class CloudPushService {

    private final Context context;

    public CloudPushService(Context context) {
        this.context = context.getApplicationContext();
    }

    public void register(Context context, CommonCallback callback) {
        String deviceId = getDeviceId();
        new Handler(Looper.getMainLooper()).post(() -> callback.onSuccess(deviceId));
    }

    public String getDeviceId() {
        SharedPreferences preferences = context.getSharedPreferences("alicloud_push", Context.MODE_PRIVATE);
        String deviceId = preferences.getString("device_id", null);
        if (deviceId == null) {
            deviceId = UUID.randomUUID().toString().replace("-", "");
            preferences.edit().putString("device_id", deviceId).apply();
        }
        return deviceId;
    }
}
