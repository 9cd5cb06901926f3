// Stand-in for MessageReceiver of Aliyun mobile push (com.aliyun.ams:alicloud-android-push), which no registry
// serves; the push service itself is gone, so this is a plain stand-in of it. A broadcast of ACTION_RECEIVE is handed
// to the callback that its extra EXTRA_TYPE names ("onNotification", "onNotificationReceivedInApp",
// "onNotificationOpened", "onNotificationClickedWithNoAction", "onNotificationRemoved", "onMessage"), with the
// string extras "title", "summary", "extraMap" (a JSON object), "openActivity", "openUrl", "messageId", "content"
// and the int extra "openType".
package com.alibaba.sdk.android.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.alibaba.sdk.android.push.notification.CPushMessage;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public abstract class MessageReceiver extends BroadcastReceiver {

    public static final String ACTION_RECEIVE = "com.alibaba.sdk.android.push.RECEIVE";
    public static final String EXTRA_TYPE = "type";

    protected abstract void onNotification(Context context, String title, String summary, Map<String, String> extraMap);

    protected abstract void onNotificationReceivedInApp(Context context, String title, String summary,
            Map<String, String> extraMap, int openType, String openActivity, String openUrl);

    protected abstract void onNotificationOpened(Context context, String title, String summary, String extraMap);

    protected abstract void onNotificationClickedWithNoAction(Context context, String title, String summary, String extraMap);

    protected abstract void onNotificationRemoved(Context context, String messageId);

    protected abstract void onMessage(Context context, CPushMessage message);

    @Override
    public void onReceive(Context context, Intent intent) {
        String type = String.valueOf(intent.getStringExtra(EXTRA_TYPE));
        String title = intent.getStringExtra("title");
        String summary = intent.getStringExtra("summary");
        String extraMap = intent.getStringExtra("extraMap");
        switch (type) {
            case "onNotification":
                onNotification(context, title, summary, toMap(extraMap));
                break;
            case "onNotificationReceivedInApp":
                onNotificationReceivedInApp(context, title, summary, toMap(extraMap), intent.getIntExtra("openType", 0),
                        intent.getStringExtra("openActivity"), intent.getStringExtra("openUrl"));
                break;
            case "onNotificationOpened":
                onNotificationOpened(context, title, summary, extraMap);
                break;
            case "onNotificationClickedWithNoAction":
                onNotificationClickedWithNoAction(context, title, summary, extraMap);
                break;
            case "onNotificationRemoved":
                onNotificationRemoved(context, intent.getStringExtra("messageId"));
                break;
            case "onMessage":
                onMessage(context, new CPushMessage(intent.getStringExtra("messageId"), title, intent.getStringExtra("content")));
                break;
            default:
                break;
        }
    }

    /** The "extraMap" extra (a JSON object) as a map; empty when absent or not JSON. */
    static Map<String, String> toMap(String json) {
        Map<String, String> map = new HashMap<>();
        if (json == null) {
            return map;
        }
        try {
            JSONObject object = new JSONObject(json);
            for (Iterator<String> keys = object.keys(); keys.hasNext(); ) {
                String key = keys.next();
                map.put(key, object.optString(key));
            }
        } catch (JSONException ignored) {
            // not a JSON object: no extras
        }
        return map;
    }
}
