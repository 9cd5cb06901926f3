/*
 * Receives Aliyun push callbacks for notifications and pass-through messages and only logs each
 * one through MyApplication.logger. Nothing is shown, stored or forwarded. Map and message
 * payloads are turned into JSON text by UsefullUtils.getJSONStr before logging. The clicked and
 * opened callbacks already receive their extras as a string and log it directly.
 */
package com.calrezo.SmartFire

import android.content.Context
import com.alibaba.sdk.android.push.AliyunMessageIntentService
import com.alibaba.sdk.android.push.notification.CPushMessage
import com.calrezo.SmartFire.utils.UsefullUtils

class MyMessageIntentService : AliyunMessageIntentService() {
    override fun onNotification(
        context: Context?,
        title: String?,
        summary: String?,
        extraMap: MutableMap<String, String>?
    ) {

        // The nullable extras map is passed to getJSONStr unchanged, so what gets logged for a
        // null map depends on that helper.
        MyApplication.logger.d(
            "titile: ${title} summary: ${summary} extraMap:${
                UsefullUtils.getJSONStr(
                    extraMap
                )
            }"
        )
    }

    override fun onMessage(context: Context?, cPushMessage: CPushMessage?) {


        MyApplication.logger.d("message:${UsefullUtils.getJSONStr(cPushMessage)}")
    }

    override fun onNotificationClickedWithNoAction(
        context: Context?,
        title: String?,
        summary: String?,
        extraMap: String?
    ) {
        MyApplication.logger.d("titile: ${title} summary: ${summary} extraMap: ${extraMap}")
    }

    override fun onNotificationReceivedInApp(
        context: Context?,
        title: String?,
        summary: String?,
        extraMap: MutableMap<String, String>?,
        openType: Int,
        openActivity: String?,
        openUrl: String?
    ) {
        // openType, openActivity and openUrl are only logged, so no activity or URL is opened from
        // here.
        MyApplication.logger.d(
            "title:${title} summary:${summary} extraMap:${
                UsefullUtils.getJSONStr(
                    extraMap
                )
            } openType:${openType} openActivity:${openActivity} openUrl:${openUrl}"
        )

    }

    override fun onNotificationOpened(
        context: Context?,
        title: String?,
        summary: String?,
        extraMap: String?
    ) {
        MyApplication.logger.d("titile: ${title} summary: ${summary} extraMap: ${extraMap}")

    }

    override fun onNotificationRemoved(context: Context?, messageId: String?) {
        // Removal supplies only the message id, so that is all that gets logged.
        MyApplication.logger.d("messageId:" + messageId)
    }
}
