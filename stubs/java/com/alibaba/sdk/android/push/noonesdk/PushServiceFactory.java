// Stand-in for PushServiceFactory of Aliyun mobile push (com.aliyun.ams:alicloud-android-push), which no registry
// serves: init(context) once in the Application, then getCloudPushService() (null before init).
package com.alibaba.sdk.android.push.noonesdk;

import android.content.Context;

import com.alibaba.sdk.android.push.CloudPushService;

public class PushServiceFactory {

    private static CloudPushService cloudPushService;

    public static void init(Context context) {
        if (cloudPushService == null) {
            cloudPushService = new CloudPushService(context);
        }
    }

    public static CloudPushService getCloudPushService() {
        return cloudPushService;
    }
}
