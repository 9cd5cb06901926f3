package com.calrezo.SmartFire.receiver

import android.content.Context

import com.alibaba.sdk.android.push.notification.CPushMessage
import com.calrezo.SmartFire.MyApplication
import com.calrezo.SmartFire.utils.UsefullUtils

/**
 * 阿里云推送消息接收器--用于接收通知和消息
 */
class MyMessageReceiver : com.alibaba.sdk.android.push.MessageReceiver() {
    /**
     * 推送通知的回调方法
     * @param title
     * @param summary
     * @param extraMap
     */
    override fun onNotification(context: Context?, title: String?, summary: String?, extraMap: Map<String, String>?) {
        // Only logs the notification; nothing is shown or stored here.
        MyApplication.logger.d("title: $title, summary: $summary, extraMap: ${UsefullUtils.getJSONStr(extraMap)}" )
    }

    /**
     * 应用处于前台时通知到达回调。
     * @param context
     * @param title
     * @param summary
     * @param extraMap
     * @param openType 点击动作
     * @param openActivity 自定义打开的Activity
     * @param openUrl 自定义打开的URL
     */
    override fun onNotificationReceivedInApp(context: Context?, title: String?, summary: String?, extraMap: Map<String, String>?, openType: Int, openActivity: String?, openUrl: String?) {
        // The click action fields are only logged, not acted on.
        MyApplication.logger.d("onNotificationReceivedInApp, title: $title, summary: $summary, extraMap:" + UsefullUtils.getJSONStr(extraMap) + ", openType:" + openType + ", openActivity:" + openActivity + ", openUrl:" + openUrl)
    }

    /**
     * 推送通知被点击的回调方法
     *
     * @param title
     * @param summary
     * @param extraMap
     */
    override fun onNotificationOpened(context: Context?, title: String?, summary: String?, extraMap: String?) {
        // Here extraMap arrives as a plain String, not a map, so it is logged as is.
        MyApplication.logger.d("title: $title, summary: $summary, extraMap:$extraMap")
    }

    /**
     * 通知被点击且无跳转动作时的回调方法
     * @param context
     * @param title
     * @param summary
     * @param extraMap
     */
    override fun onNotificationClickedWithNoAction(context: Context?, title: String?, summary: String?, extraMap: String?) {
        MyApplication.logger.d("onNotificationClickedWithNoAction, title: $title, summary: $summary, extraMap:$extraMap")
    }

    /**
     * 推送通知被删除时的回调方法
     *
     * @param context
     * @param messageId
     */
    override fun onNotificationRemoved(context: Context?, messageId: String?) {
        // Throws NullPointerException if the SDK passes a null messageId.
        MyApplication.logger.d("messageId:${messageId!!}")
    }

    /**
     * 推送消息的回调方法
     * @param context
     * @param cPushMessage
     */
    override fun onMessage(context: Context?, cPushMessage: CPushMessage?) {
        // Throws if cPushMessage is null; the later field reads depend on that non-null check.
        MyApplication.logger.d("messageId: ${cPushMessage!!.messageId}, title: ${cPushMessage.title}, content:${cPushMessage.content}")
    }
}
