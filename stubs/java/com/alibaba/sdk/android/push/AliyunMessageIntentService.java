// Stand-in for AliyunMessageIntentService of Aliyun mobile push (com.aliyun.ams:alicloud-android-push), which no
// registry serves: a plain stand-in that hands each intent it is started with to the same callbacks, with the same
// extras, as MessageReceiver does with a broadcast.
package com.alibaba.sdk.android.push;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import com.alibaba.sdk.android.push.notification.CPushMessage;

import java.util.Map;

public abstract class AliyunMessageIntentService extends IntentService {

    public AliyunMessageIntentService() {
        super("AliyunMessageIntentService");
    }

    protected abstract void onNotification(Context context, String title, String summary, Map<String, String> extraMap);

    protected abstract void onNotificationReceivedInApp(Context context, String title, String summary,
            Map<String, String> extraMap, int openType, String openActivity, String openUrl);

    protected abstract void onNotificationOpened(Context context, String title, String summary, String extraMap);

    protected abstract void onNotificationClickedWithNoAction(Context context, String title, String summary, String extraMap);

    protected abstract void onNotificationRemoved(Context context, String messageId);

    protected abstract void onMessage(Context context, CPushMessage message);

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null) {
            return;
        }
        AliyunMessageIntentService service = this;
        new MessageReceiver() {
            @Override
            protected void onNotification(Context context, String title, String summary, Map<String, String> extraMap) {
                service.onNotification(context, title, summary, extraMap);
            }

            @Override
            protected void onNotificationReceivedInApp(Context context, String title, String summary,
                    Map<String, String> extraMap, int openType, String openActivity, String openUrl) {
                service.onNotificationReceivedInApp(context, title, summary, extraMap, openType, openActivity, openUrl);
            }

            @Override
            protected void onNotificationOpened(Context context, String title, String summary, String extraMap) {
                service.onNotificationOpened(context, title, summary, extraMap);
            }

            @Override
            protected void onNotificationClickedWithNoAction(Context context, String title, String summary, String extraMap) {
                service.onNotificationClickedWithNoAction(context, title, summary, extraMap);
            }

            @Override
            protected void onNotificationRemoved(Context context, String messageId) {
                service.onNotificationRemoved(context, messageId);
            }

            @Override
            protected void onMessage(Context context, CPushMessage message) {
                service.onMessage(context, message);
            }
        }.onReceive(this, intent);
    }
}
