/*
 * Keeps a signed-in session and a live MQTT link running in the background, and turns incoming
 * alarm messages into an on-screen alarm. mHandler works as a retry loop: MSG_REFRESH_TOKEN leads
 * to flushToken, which leads to either MSG_RELOGIN and login or straight to MSG_CONNECT_EMQ; a
 * successful connect leads to MSG_SUBSCRIBE. Each step re-queues itself about every 5 s. The
 * broadcastReceiver removes a pending retry when an "emq_*" success broadcast arrives, and
 * re-queues it on failure. Message-arrived broadcasts are parsed and either forwarded as
 * "on_device_msg_rec" broadcasts or shown through showAlarmDialog. The shared state is the handler
 * queue, the token, time and customer fields on MyApplication, and dialogAlarm.
 */
package com.calrezo.SmartFire

import android.app.Activity
import android.app.Dialog
import android.app.Service
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Binder
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import android.os.Message
import android.text.TextUtils
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.view.animation.LinearInterpolator
import android.view.animation.RotateAnimation
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import com.calrezo.SmartFire.emq.model.DeviceAddress
import com.calrezo.SmartFire.emq.model.QoSConstant
import com.calrezo.SmartFire.emq.net.MQTTManager
import com.calrezo.SmartFire.fragment.BaseFragment
import com.calrezo.SmartFire.http.HttpManage
import com.calrezo.SmartFire.manage.MusicManger
import com.calrezo.SmartFire.utils.EMQUtils
import com.calrezo.SmartFire.utils.UsefullUtils
import com.orhanobut.hawk.Hawk
import com.tencent.bugly.crashreport.CrashReport

import org.apache.http.Header
import org.eclipse.paho.android.service.MqttAndroidClient
import org.json.JSONArray
import org.json.JSONObject

/**
 * 处理Http请求和EMQ
 */
open class SmartFireService : Service() {

    /**
     * Each constant is a `what` code for mHandler. The `when` there tests branches top to bottom
     * and runs only the first one whose value equals msg.what.
     */
    val MSG_REFRESH_TOKEN: Int = 10000
    val MSG_RELOGIN: Int = 10001
    val MSG_CONNECT_EMQ: Int = 10002
    var MSG_SUBSCRIBE: Int = 10003
    var MSG_SUBSCRIBE_ALARM: Int = 10004
    var MSG_SUBSCRIBE_MESSAGE: Int = 10005
    /**
     * Holds the alarm dialog most recently built by showAlarmDialog. The click listeners read this
     * field at click time, so they always dismiss whichever alarm dialog is current.
     */
    var dialogAlarm: Dialog? = null

    //返回iBinder
    override fun onBind(intent: Intent?): IBinder? {
        // Every bind gets the same MyBinder. A caller in the same process casts it and calls
        // getService to reach this instance directly.
        return binder
    }

    private val binder: IBinder = MyBinder()

    /**
     * A local binder that exposes the outer service object itself; it carries no IPC interface.
     */
    inner class MyBinder : Binder() {
        //返回当前服务Service
        internal fun getService(): SmartFireService {
            return this@SmartFireService
        }
    }

    override fun onCreate() {
        super.onCreate()
        MyApplication.logger.i("onCreate")
    }

    /**
     * Runs on every start request. The first token refresh is delayed 5 s, and the
     * MSG_REFRESH_TOKEN branch then repeats it hourly.
     */
    override fun onStart(intent: Intent?, startId: Int) {
        super.onStart(intent, startId)
        MyApplication.logger.i("onStart")
        //5s后刷新token
        mHandler.sendEmptyMessageDelayed(MSG_REFRESH_TOKEN, 5000)
        // Registration failures are only logged. The refresh queued just above still runs, but the
        // connect and subscribe retries would then never be cancelled by success broadcasts.
        try {
            /**
             * emq事件
             */
            val intentFilter = IntentFilter()
            intentFilter.addAction("emq_subscribe_succeed")
            intentFilter.addAction("emq_subscribe_fail")
            intentFilter.addAction("emq_unsubscribe_succeed")
            intentFilter.addAction("emq_unsubscribe_fail")
            intentFilter.addAction("emq_publish_succeed")
            intentFilter.addAction("emq_publish_fail")
            intentFilter.addAction("emq_connect_succeed")
            intentFilter.addAction("emq_connect_fail")
            intentFilter.addAction("emq_connection_lost")
            intentFilter.addAction("emq_message_arrived")
            // On API 33 and later the receiver is registered as not exported, so broadcasts from
            // other apps cannot reach it; older versions ask the senders for a signature permission
            // that only this app holds.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                registerReceiver(broadcastReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED)
            } else {
                registerReceiver(broadcastReceiver, intentFilter, "$packageName.DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION", null)
            }
        } catch (e: Exception) {
            MyApplication.logger.e(e)
        }
    }

    override fun onDestroy() {
        MyApplication.logger.i("onDestroy")
        // Clearing the queue first stops the connect, subscribe and relogin loops from starting
        // new work while the service tears down.
        mHandler.removeCallbacksAndMessages(null)
        //取消订阅主题
        val client: MqttAndroidClient? =
            MQTTManager.getInstance().getClient(EMQUtils.generateId())
        // Both topics are unsubscribed while the client is still connected. disconnectAllClient
        // runs only afterwards.
        if (client != null) {
            MQTTManager.getInstance().unsubscribe(client, EMQUtils.getTopicAlarm())
            MQTTManager.getInstance().unsubscribe(client, EMQUtils.getTopicMessage())
        }
        //与服务器断开
        MQTTManager.getInstance().disconnectAllClient()
        // unregisterReceiver throws if the receiver was never registered, for example when
        // registration in onStart failed. The catch lets onDestroy still reach super.onDestroy.
        try {
            unregisterReceiver(broadcastReceiver)
        } catch (e: Exception) {
            MyApplication.logger.e(e)
        }
        super.onDestroy()
    }

    /**
     * Bound to the main looper, so these branches, the HTTP callbacks' sends and the receiver all
     * act on one queue from the main thread. A removeMessages followed by a send keeps at most one
     * pending copy of each code.
     */
    private val mHandler: Handler = object : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: Message) {
            when (msg.what) {
                // The refresh runs, then the next one is queued one hour (3,600,000 ms) later.
                // Example: a start at t=0 refreshes at 5 s, then at 3605 s, and so on.
                MSG_REFRESH_TOKEN -> {
                    flushToken()
                    removeMessages(MSG_REFRESH_TOKEN)
                    //一小时刷新一次
                    sendEmptyMessageDelayed(MSG_REFRESH_TOKEN, 3600000L)
                }
                // The phone account is preferred and email is used only when no phone is stored.
                // Without both an account and a password, this branch polls every 5 s without
                // sending any request.
                MSG_RELOGIN -> {
                    var loginAccount: String? = null
                    if (Hawk.contains("phone")) {
                        loginAccount = Hawk.get("phone", "")
                    } else if (Hawk.contains("email")) {
                        loginAccount = Hawk.get("email")
                    }
                    val password: String = Hawk.get("password", "")
                    if (TextUtils.isEmpty(loginAccount) || TextUtils.isEmpty(password)) {
                        MyApplication.logger.d("账号或密码为空")
                        removeMessages(MSG_RELOGIN)
                        sendEmptyMessageDelayed(MSG_RELOGIN, 5000)
                        return
                    }
                    // login is asynchronous. Its callbacks decide whether MSG_RELOGIN or
                    // MSG_REFRESH_TOKEN is queued next.
                    login(loginAccount!!, password)
                }
                // A retry is always queued 5 s ahead, and only "emq_connect_succeed" removes it.
                // While unconnected, connectEMQ runs again every 5 s and replaces the client each
                // time.
                MSG_CONNECT_EMQ -> {
                    connectEMQ()
                    removeMessages(MSG_CONNECT_EMQ)
                    sendEmptyMessageDelayed(MSG_CONNECT_EMQ, 5000)
                }
                // Subscribes to both topics with QoS 1, then arms a 5 s retry per topic. A
                // subscribe-success broadcast for a topic removes that topic's retry.
                MSG_SUBSCRIBE -> {
                    val client: MqttAndroidClient? =
                        MQTTManager.getInstance().getClient(EMQUtils.generateId())
                    //订阅主题
                    if (client != null) {
                        //需要订阅两个主题
                        MQTTManager.getInstance().subscribe(client, EMQUtils.getTopicAlarm(), QoSConstant.AT_LEAST_ONCE)
                        MQTTManager.getInstance().subscribe(client, EMQUtils.getTopicMessage(), QoSConstant.AT_LEAST_ONCE)
                    } else {
                        MyApplication.logger.e("client == null")
                    }
                    removeMessages(MSG_SUBSCRIBE)
                    sendEmptyMessageDelayed(MSG_SUBSCRIBE_ALARM, 5000)
                    sendEmptyMessageDelayed(MSG_SUBSCRIBE_MESSAGE, 5000)
                }
                // Re-subscribes to the alarm topic and re-arms itself every 5 s until
                // "emq_subscribe_succeed" for the alarm topic removes the pending message.
                MSG_SUBSCRIBE_ALARM -> {
                    val clientAlarm: MqttAndroidClient? =
                        MQTTManager.getInstance().getClient(EMQUtils.generateId())
                    //订阅主题
                    if (clientAlarm != null) {
                        MQTTManager.getInstance().subscribe(clientAlarm, EMQUtils.getTopicAlarm(), QoSConstant.AT_LEAST_ONCE)
                    } else {
                        MyApplication.logger.e("client == null")
                    }
                    removeMessages(MSG_SUBSCRIBE_ALARM)
                    sendEmptyMessageDelayed(MSG_SUBSCRIBE_ALARM, 5000)
                }
                // Re-arms itself every 5 s until the receiver removes MSG_SUBSCRIBE_MESSAGE after
                // a subscribe-success broadcast for the message topic.
                MSG_SUBSCRIBE_MESSAGE -> {
                    val clientMessage: MqttAndroidClient? =
                        MQTTManager.getInstance().getClient(EMQUtils.generateId())
                    //订阅主题
                    if (clientMessage != null) {
                        MQTTManager.getInstance().subscribe(clientMessage, EMQUtils.getTopicMessage(), QoSConstant.AT_LEAST_ONCE)
                    } else {
                        MyApplication.logger.e("client == null")
                    }
                    removeMessages(MSG_SUBSCRIBE_MESSAGE)
                    sendEmptyMessageDelayed(MSG_SUBSCRIBE_MESSAGE, 5000)
                }
            }
        }
    }

    /**
     * 刷新token
     */
    fun flushToken() {
        // If the token was refreshed less than 30 minutes (1,800,000 ms) ago, the HTTP call is
        // skipped and the chain goes straight to connecting. Example: 10 minutes ago gives 600,000
        // < 1,800,000, so MSG_CONNECT_EMQ is sent at once. With the hourly schedule, a timed
        // refresh is always older than this window and goes to the server.
        if (System.currentTimeMillis() - MyApplication.myApplication.refreshTokenTime <
            30 * 60 * 1000
        ) {
            //30分钟内刷新过token,那么直接用原先的,否则重新刷新
            mHandler.sendEmptyMessage(MSG_CONNECT_EMQ)
            return
        }
        //判断是否登录过
        if (TextUtils.isEmpty(MyApplication.myApplication.access_token)) {
            // No token means no session to refresh, so the full login path is taken.
            mHandler.sendEmptyMessage(MSG_RELOGIN)
        } else {
            HttpManage.getHttpManage().onRefresh(
                this@SmartFireService,
                object :
                    HttpManage.ResultCallback<String>() {
                    // Any transport failure falls back to a full login at once, with no delay.
                    override fun onError(
                        headers: Array<Header?>?,
                        error: HttpManage.Error?
                    ) {
                        if (null == error) {
                            MyApplication.logger.e("属性token失败")
                        } else {
                            MyApplication.logger.e(
                                "属性token失败 code:" + error.code + "\tmessage:" + error.msg
                            )
                        }
                        //再次登录
                        mHandler.sendEmptyMessage(MSG_RELOGIN)
                    }

                    override fun onSuccess(code: Int, response: String) {
                        MyApplication.logger.i("response code:" + code)
                        try {
                            val json = JSONObject(response)
                            // A body without "code" is treated as success. A code of 200 also
                            // cancels any relogin still queued from earlier failures.
                            if (json.has("code")) {
                                val resultCode = json.getInt("code")
                                if (resultCode != 200) {
                                    MyApplication.logger.e(
                                        "属性token失败 code:" + resultCode + "\tmessage:" + UsefullUtils.httpErrCodeToString(
                                            resultCode
                                        )
                                    )
                                    //再次登录
                                    mHandler.sendEmptyMessage(MSG_RELOGIN)
                                    return
                                } else {
                                    mHandler.removeMessages(MSG_RELOGIN)
                                }
                            }
                            // The new token and its time are stored together so flushToken's
                            // 30-minute check works. The "refresh_token" broadcast tells other
                            // parts of the app that the token changed.
                            if (json.has("access_token")) {
                                MyApplication.myApplication.access_token = json.getString("access_token")
                                //保存刷新token的时间
                                MyApplication.myApplication.refreshTokenTime = System.currentTimeMillis()
                                sendBroadcast(Intent("refresh_token"))
                            }
                            // Connecting is queued even when the body had no "access_token"; the
                            // previous token stays in place.
                            mHandler.sendEmptyMessage(MSG_CONNECT_EMQ)
                        } catch (e: java.lang.Exception) {
                            MyApplication.logger.e(e)
                            // An unreadable answer is a failed refresh: sign in again
                            mHandler.sendEmptyMessage(MSG_RELOGIN)
                        }
                    }
                })
        }
    }

    /**
     * 登录
     * @param loginAccount 登录账号：邮箱或者手机号
     * @param password     登录密码
     */
    fun login(loginAccount: String, password: String) {
        // Signs in asynchronously. Failures retry after 5 s through MSG_RELOGIN. Success stores
        // the user fields and queues MSG_REFRESH_TOKEN in 5 s; because refreshTokenTime was just
        // set when a token came back, flushToken then skips the refresh and connects. That message
        // also restarts the hourly cycle from this point.
        HttpManage.getHttpManage().doLogin(
            MyApplication.myApplication,
            loginAccount,
            password,
            object :
                HttpManage.ResultCallback<String>() {
                override fun onError(headers: Array<Header?>?, error: HttpManage.Error?) {
                    if (null == error) {
                        MyApplication.logger.e("login fail")
                    } else {
                        MyApplication.logger.e("login fail code:" + error.code + "\tmessage" + error.msg)
                    }
                    // Network or server errors retry the whole login after 5 s. The MSG_RELOGIN
                    // branch re-reads the stored credentials each time.
                    mHandler.sendEmptyMessageDelayed(MSG_RELOGIN, 5000)
                }

                override fun onSuccess(code: Int, response: String) {
                    MyApplication.logger.e("login succeed code:" + code)
                    try {
                        val json = JSONObject(response)
                        if (json.has("code")) {
                            val resultCode = json.getInt("code")
                            // A non-200 code inside a successful HTTP response is handled like an
                            // error and retried after 5 s.
                            if (resultCode != 200) {
                                MyApplication.logger.e(
                                    "login fail code:" + resultCode + "\tmessage:" +
                                            UsefullUtils.httpErrCodeToString(resultCode)
                                )
                                mHandler.sendEmptyMessageDelayed(MSG_RELOGIN, 5000)
                                return
                            } else {
                                mHandler.removeMessages(MSG_RELOGIN)
                            }
                        }
                        // Only keys present in "data" overwrite the application fields; absent
                        // keys keep their previous values.
                        if (json.has("data")) {
                            val data: JSONObject = json.getJSONObject("data")
                            if (data.has("nick_name")) {
                                MyApplication.myApplication.userNickname =
                                    data.getString("nick_name")
                            }
                            if (data.has("customerId")) {
                                MyApplication.myApplication.customerId = data.getString("customerId")
                            }
                            if (data.has("access_token")) {
                                MyApplication.myApplication.access_token = data.getString("access_token")
                                //保存刷新token的时间
                                MyApplication.myApplication.refreshTokenTime = System.currentTimeMillis()
                                sendBroadcast(Intent("refresh_token"))
                            }
                            if (data.has("customerUserId")) {
                                MyApplication.myApplication.customerUserId = data.getString("customerUserId")
                            }
                        }
                        //获取用户信息
                        HttpManage.getHttpManage().onGetUserInfo(null)
                        //获取乐橙云的Token
                        HttpManage.getHttpManage().lorrenoTokenGet(MyApplication.myApplication)

                        //注册推送账号
                        if (!TextUtils.isEmpty(MyApplication.myApplication.tPushToken)) {
                            // Push registration is sent only when a push token is already known.
                            HttpManage.getHttpManage().onRegisterTpush()
                        }
                        // The token was just stored, so this refresh normally finds it fresh and
                        // goes directly to connecting.
                        mHandler.sendEmptyMessageDelayed(MSG_REFRESH_TOKEN, 5000)
                    } catch (e: java.lang.Exception) {
                        MyApplication.logger.e(e)
                        // An unreadable answer is retried like a failed login
                        mHandler.sendEmptyMessageDelayed(MSG_RELOGIN, 5000)
                    }
                }
            })
    }

    /**
     * 连接emq
     */
    fun connectEMQ() {
        // Without a customerId nothing is created. The MSG_CONNECT_EMQ branch still re-queues
        // itself, so this polls every 5 s until login supplies one.
        if (TextUtils.isEmpty(MyApplication.myApplication.customerId)) {
            return
        }
        // Any client already stored under the same id is removed first, so repeated retries leave
        // only one client for that id. The connect result comes back later as an "emq_connect_*"
        // broadcast.
        val oldClient: MqttAndroidClient? = MQTTManager.getInstance()
            .getClient(EMQUtils.generateId())
        if (oldClient != null) { //如果旧的存在移除旧的，防止重复
            MQTTManager.getInstance().removeClient(EMQUtils.generateId())
        }
        val client: MqttAndroidClient = MQTTManager.getInstance().createClient(
            EMQUtils.generateId(),
            EMQUtils.getServerURI(),
            EMQUtils.getClientId()
        )
        //连接emq
        MQTTManager.getInstance().connect(client, EMQUtils.getMqttConnectOptions())
    }

    /**
     * Receives the MQTT event broadcasts registered in onStart. It ends or restarts the handler's
     * retry loops and dispatches arriving messages by topic.
     */
    private val broadcastReceiver: BroadcastReceiver =
        object : BroadcastReceiver() {
            override fun onReceive(context: Context?, intent: Intent?) {
                if (intent == null) {
                    return
                }
                // An Intent without an action is ignored.
                when (intent.action ?: return) {
                    "emq_subscribe_succeed" -> {
                        MyApplication.logger.d("subscribe succeed")
                        val topic: String? = intent.getStringExtra("emq_topic")
                        // Only the alarm and message topics cancel a retry. Success for any other
                        // topic is just logged.
                        if (EMQUtils.getTopicAlarm() == topic) {
                            mHandler.removeMessages(MSG_SUBSCRIBE_ALARM)
                        } else if (EMQUtils.getTopicMessage() == topic) {
                            mHandler.removeMessages(MSG_SUBSCRIBE_MESSAGE)
                        }
                    }
                    "emq_subscribe_fail" -> {
                        MyApplication.logger.d("subscribe fail")
                        val topic: String? = intent.getStringExtra("emq_topic")
                        // A failed subscribe is retried at once instead of waiting for the 5 s
                        // timer, and the timer is then re-armed by the retried branch.
                        if (EMQUtils.getTopicAlarm() == topic) {
                            mHandler.removeMessages(MSG_SUBSCRIBE_ALARM)
                            mHandler.sendEmptyMessage(MSG_SUBSCRIBE_ALARM)
                        } else if (EMQUtils.getTopicMessage() == topic) {
                            mHandler.removeMessages(MSG_SUBSCRIBE_MESSAGE)
                            mHandler.sendEmptyMessage(MSG_SUBSCRIBE_MESSAGE)
                        }
                    }
                    "emq_unsubscribe_succeed" -> {
                        MyApplication.logger.d("unsubscribe succeed")
                    }
                    "emq_unsubscribe_fail" -> {
                        MyApplication.logger.d("unsubscribe fail")
                    }
                    "emq_publish_succeed" -> {
                        MyApplication.logger.d("publish succeed")
                    }
                    "emq_publish_fail" -> {
                        MyApplication.logger.d("publish fail")
                    }
                    "emq_connect_succeed" -> {
                        // The pending reconnect is dropped before subscribing, so a connected
                        // client is not replaced by the next retry.
                        MyApplication.logger.d("connect succeed")
                        mHandler.removeMessages(MSG_CONNECT_EMQ)
                        //连接成功
                        mHandler.sendEmptyMessage(MSG_SUBSCRIBE)
                    }
                    "emq_connect_fail" -> {
                        MyApplication.logger.d("connect fail")
                        // Connection failure and loss both raise this shared flag on BaseFragment
                        // before reconnecting.
                        BaseFragment.needResetAlarmCacheInfo = true
                        //连接失败,重新连接
                        mHandler.removeMessages(MSG_CONNECT_EMQ)
                        // Reconnects after 5 s. The remove first keeps only one pending reconnect.
                        mHandler.sendEmptyMessageDelayed(MSG_CONNECT_EMQ, 5000)
                    }
                    "emq_connection_lost" -> {
                        MyApplication.logger.d("connect lost")
                        BaseFragment.needResetAlarmCacheInfo = true
                        //连接失败,重新连接
                        mHandler.removeMessages(MSG_CONNECT_EMQ)
                        mHandler.sendEmptyMessageDelayed(MSG_CONNECT_EMQ, 5000)
                    }
                    "emq_message_arrived" -> {
                        MyApplication.logger.d("message arrived")
                        // Any parse error in either topic's handling is caught here and logged, so
                        // one malformed message is dropped without affecting later ones.
                        try {
                            val topic: String? =
                                intent.getStringExtra("emq_topic")
                            val message: String? =
                                intent.getStringExtra("emq_message")
                            MyApplication.logger.d("message:$message")
                            MyApplication.logger.d("topic:$topic")
                            if (topic == EMQUtils.getTopicAlarm()) {
                                val json = JSONObject(message)
                                //报警标题
                                var alarmTitle: String = ""
                                // Every alarm field is optional. Missing ones stay empty, except
                                // alarmSound, which defaults to "message".
                                if (json.has("alarmTitle")) {
                                    alarmTitle = json.getString("alarmTitle")
                                }
                                //设备IMEI
                                var deviceIMEI: String = ""
                                if (json.has("alarmimei")) {
                                    deviceIMEI = json.getString("alarmimei")
                                    //存储服务器所发来的数据信息
                                    val bGprs: Bundle = Bundle()
                                    // Sends the device id with empty devData, which tells
                                    // listeners that this device has news without passing its
                                    // data.
                                    bGprs.putString("devSerial", deviceIMEI)
                                    bGprs.putString("devData", "")
                                    val intentGprs =
                                        Intent("on_device_msg_rec")
                                    intentGprs.putExtras(bGprs)
                                    MyApplication.myApplication.sendBroadcast(intentGprs)
                                }
                                //报警时间
                                var alarmTime: String = ""
                                if (json.has("alarmTime")) {
                                    alarmTime = json.getString("alarmTime")
                                }
                                //报警内容
                                var alarmContent: String = ""
                                if (json.has("alarmContent")) {
                                    alarmContent =
                                        json.getString("alarmContent")
                                }
                                //if 国外报警使用国外文字
                                if (!UsefullUtils.isZh(MyApplication.myApplication)) {
                                    // When the app locale is not Chinese, alarmContentOther
                                    // replaces alarmContent, but only if the message carries it.
                                    if (json.has("alarmContentOther")) {
                                        alarmContent =
                                            json.getString("alarmContentOther")
                                    }
                                }
                                //设备id
                                var alarmDeviceid: String = ""
                                if (json.has("alarmDeviceid")) {
                                    alarmDeviceid =
                                        json.getString("alarmDeviceid")
                                }
                                //房间
                                var regionName: String = ""
                                if (json.has("regionName")) {
                                    regionName = json.getString("regionName")
                                }
                                //紧急联系人
                                var deviceContact: String = ""
                                if (json.has("deviceContact")) {
                                    deviceContact = json.getString("deviceContact")
                                }
                                //报警声音
                                var alarmSound: String =
                                    "message"
                                if (json.has("alarmSound")) {
                                    alarmSound = json.getString("alarmSound")
                                }
                                var alarmMsgid: String = ""
                                if (json.has("alarmMsgid")) {
                                    alarmMsgid = json.getString("alarmMsgid")
                                }

                                //当前地址
                                var deviceAddress: DeviceAddress? = null
                                if (json.has("deviceAddress")) {
                                    // deviceAddress arrives as a JSON string inside the message
                                    // and is parsed into a DeviceAddress. It stays null when
                                    // absent, which later hides the location row.
                                    deviceAddress = UsefullUtils.getModelFromJSONStr(
                                        json.getString("deviceAddress"), DeviceAddress::class.java
                                    )
                                }
                                // The push setting defaults to "on". Any other value stops here,
                                // after the device broadcast above but before the alarm broadcast
                                // and the dialog.
                                var productId: String = ""
                                if (json.has("productId")) {
                                    productId = json.getString("productId")
                                }
                                //判断用户是都接收报警信息
                                if ("on" != UsefullUtils.getSetting(
                                        "setting_msg_app_push",
                                        "on"
                                    )
                                ) {
                                    return
                                }
                                //发广播表示报警
                                val intentAlarmComm: Intent =
                                    Intent("on_alarm_com")
                                // "on_alarm_com" is sent even when the alarm time is empty,
                                // because the check follows this broadcast.
                                intentAlarmComm.putExtra("imei", deviceIMEI)
                                MyApplication.myApplication.sendBroadcast(intentAlarmComm)
                                //如果报警时间为空
                                if (TextUtils.isEmpty(alarmTime)) {
                                    //提交错误日志到bugly
                                    CrashReport.postCatchedException(
                                        java.lang.RuntimeException(
                                            message
                                        )
                                    )
                                    // An alarm with an empty time is reported to the crash
                                    // reporter with the raw message as the exception text, and no
                                    // dialog is shown.
                                    MyApplication.logger.d("submit err message to buggly")
                                    return
                                }
                                // Arguments bind by position. The alarm content fills the
                                // alarmTitle parameter (shown as the type and tested for mute),
                                // the alarm title fills deviceName, and the room name fills
                                // regionName.
                                showAlarmDialog(
                                    alarmDeviceid,
                                    alarmTime,
                                    deviceIMEI,
                                    alarmContent,
                                    deviceAddress,
                                    alarmTitle,
                                    regionName,
                                    deviceContact,
                                    alarmSound,
                                    alarmMsgid,
                                    productId
                                )
                            } else if (topic == EMQUtils.getTopicMessage()) {
                                val json = JSONObject(message)
                                // The message formats are told apart by key, in this order: IMEI,
                                // devSerial, imei, IMSI. Only the first key present is used, and a
                                // message with none of them is ignored.
                                var devSerial: String
                                //如果有IMEI字段需要存储
                                if (json.has("IMEI")) {
                                    // For IMEI, imei and IMSI, the whole raw message is forwarded
                                    // as devData.
                                    devSerial = json.getString("IMEI")
                                    //存储服务器所发来的数据信息
                                    val bGprs: Bundle = Bundle()
                                    bGprs.putString("devSerial", devSerial)
                                    bGprs.putString("devData", message)
                                    val intentGprs =
                                        Intent("on_device_msg_rec")
                                    intentGprs.putExtras(bGprs)
                                    MyApplication.myApplication.sendBroadcast(intentGprs)
                                } else if (json.has("devSerial")) {
                                    devSerial = json.getString("devSerial")
                                    // A devSerial message must carry a "serviceData" array, or
                                    // getJSONArray throws into the catch above.
                                    val jsonArr: JSONArray =
                                        json.getJSONArray("serviceData")
                                    for (j in 0 until jsonArr.length()) {
                                        val jsonData: JSONObject = jsonArr.getJSONObject(j)
                                        // Only the first entry whose serviceId is "alldata" and
                                        // which has a serviceData object is forwarded, as that
                                        // object's JSON text. The break skips any later matches.
                                        if (jsonData.has("serviceId") && "alldata" == jsonData.getString(
                                                "serviceId"
                                            ) && jsonData.has("serviceData")
                                        ) {
                                            val jsonAlldata: JSONObject =
                                                jsonData.getJSONObject("serviceData")
                                            //存储服务器所发来的数据信息
                                            val bGprs: Bundle = Bundle()
                                            bGprs.putString("devSerial", devSerial)
                                            bGprs.putString(
                                                "devData",
                                                jsonAlldata.toString()
                                            )
                                            val intentGprs =
                                                Intent("on_device_msg_rec")
                                            intentGprs.putExtras(bGprs)
                                            MyApplication.myApplication.sendBroadcast(intentGprs)
                                            break
                                        }
                                    }
                                } else if (json.has("imei")) {
                                    devSerial = json.getString("imei")
                                    //存储服务器所发来的GPRS数据信息
                                    val bGprs: Bundle = Bundle()
                                    bGprs.putString("devSerial", devSerial)
                                    bGprs.putString("devData", message)
                                    val intentGprs =
                                        Intent("on_device_msg_rec")
                                    intentGprs.putExtras(bGprs)
                                    MyApplication.myApplication.sendBroadcast(intentGprs)
                                } else if (json.has("IMSI")) {
                                    devSerial = json.getString("IMSI")
                                    //存储服务器所发来的GPRS数据信息
                                    val bGprs: Bundle = Bundle()
                                    bGprs.putString("devSerial", devSerial)
                                    bGprs.putString("devData", message)
                                    val intentGprs =
                                        Intent("on_device_msg_rec")
                                    intentGprs.putExtras(bGprs)
                                    MyApplication.myApplication.sendBroadcast(intentGprs)
                                }
                            }
                        } catch (e: java.lang.Exception) {
                            MyApplication.logger.e(e)
                        }
                    }
                }
            }
        }

    /**
     * Shows the alarm over whatever activity is current, because the dialog needs an activity
     * window. It replaces any alarm already showing, wires four buttons, then starts rotation,
     * sound and vibration once the dialog is visible.
     */
    fun showAlarmDialog(
        deviceId: String,
        alarmTime: String,
        deviceIMEI: String,
        alarmTitle: String,
        deviceAddress: DeviceAddress?,
        deviceName: String,
        regionName: String,
        deviceContact: String,
        alarmSound: String,
        alarmMsgid: String,
        productId: String
    ) {
        //获取当前activity
        val currentActivity: Activity? = MyApplication.myApplication.currentActivity
        // With no current activity the alarm is dropped silently. The broadcasts sent by the
        // receiver have already gone out.
        if (currentActivity == null) {
            return
        }
        val simpleName: String = currentActivity.javaClass.simpleName
        MyApplication.logger.d("class name:$simpleName")
        // No alarm dialog is shown on the listed sign-in and password screens.
        if ("SplashActivity" == simpleName
            || "LoginActivity" == simpleName
            || "ForgetPhonePasswordActivity" == simpleName
            || "ForgetEmailPasswordActivity" == simpleName
            || "ResetPasswordActivity" == simpleName
        ) {
            return
        }

        //关闭上一个dialog,释放资源
        if (dialogAlarm != null) {
            // A visible earlier alarm has its sound and vibration stopped and is dismissed, so
            // only one alarm shows at a time. An earlier dialog that is no longer showing is
            // simply replaced.
            if (dialogAlarm!!.isShowing) {
                //关闭报警声音和震动
                MusicManger.getInstance().stopMsgMusic()
                //停止震动
                MusicManger.getInstance().stopVibrate()
                dialogAlarm!!.dismiss()
            }
        }
        val view: View = LayoutInflater.from(currentActivity)
            .inflate(R.layout.dialog_alarm, null)
        //设备名称
        val tv_device_name: TextView = view.findViewById(R.id.txt_device_name)
        //报警类型
        val tv_type: TextView = view.findViewById(R.id.txt_alarm_type)
        //报警时间
        val tv_time: TextView = view.findViewById(R.id.txt_alarm_time)
        //IMEI
        val txtIMEI: TextView = view.findViewById(R.id.txt_device_IMEI)
        val txtLocation: TextView = view.findViewById(R.id.txt_device_location)
        val txt_stop_alarm: TextView = view.findViewById(R.id.txt_stop_alarm)
        val txt_location: TextView = view.findViewById(R.id.txt_location)
        val txtRegionName: TextView = view.findViewById(R.id.txt_region_name)
        val txtContactName: TextView = view.findViewById(R.id.txt_contact_name)
        val txtContactPhone: TextView = view.findViewById(R.id.txt_contact_phone)
        val containerContactName: View = view.findViewById(R.id.container_contact_name)
        val containerContactPhone: View = view.findViewById(R.id.container_contact_phone)
        val imgAlarmPointLeft: ImageView =
            view.findViewById(R.id.img_alarm_point_left)
        val imgAlarmPointRight: ImageView =
            view.findViewById(R.id.img_alarm_point_right)
        val imgClose: ImageView =
            view.findViewById(R.id.img_close)
        //获取位置时的容器
        val container_location: View = view.findViewById(R.id.container_location)
        val txt_handle: View = view.findViewById(R.id.txt_handle)
        //初始化对话框
        dialogAlarm = Dialog(currentActivity, R.style.dialog_exit_account)
        //设置报警时间
        tv_time.text = alarmTime
        //设置报警设备IMEI
        txtIMEI.text = deviceIMEI
        //设置报警类型
        tv_type.text = alarmTitle
        //设置设备名称
        tv_device_name.text = deviceName
        // regionName here carries the room name, because of how the receiver orders its arguments.
        txtRegionName.text = regionName

        //判断设备是否是包含遗弃报警 true:有遗弃报警，false:没有遗弃报警
        var showMute: Boolean =
            ("烟雾报警" == alarmTitle) || ("水浸报警" == alarmTitle
                    ) || ("重度泄漏" == alarmTitle
                    ) || ("轻度泄漏" == alarmTitle
                    ) || ("温度报警" == alarmTitle
                    ) || ("高温报警" == alarmTitle
                    ) || ("CO报警" == alarmTitle
                    ) || ("燃气重度泄露" == alarmTitle
                    ) || ("燃气轻度泄露" == alarmTitle
                    ) || ("一氧化碳气体泄露" == alarmTitle
                    ) || ("一氧化碳及燃气泄露报警" == alarmTitle)

        //根据设备产品类型判断是否有遗弃报警
        if (("高温报警" == alarmTitle) && ("10034" == productId)) {
            // Product overrides applied after the title list: the high-temperature title forces
            // mute on for two product ids, and the temperature title forces it off for one.
            // Example: the temperature title with product "10087" ends up false even though that
            // title is in the list.
            showMute = true
        }
        if (("高温报警" == alarmTitle) && ("10014" == productId)) {
            showMute = true
        }
        if (("温度报警" == alarmTitle) && ("10087" == productId)) {
            showMute = false
        }
        // showMute is true only when alarmTitle exactly matches one of the listed titles. Without
        // mute, the stop button shows the cancel text and sends no mute request.
        if (!showMute) {
            txt_stop_alarm.setText(R.string.cancel)
        }

        //显示是否有地址,如果有地址再显示
        if (deviceAddress == null) {
            // A null address hides both the clickable location label and the container showing the
            // location text.
            txt_location.visibility = View.INVISIBLE
            container_location.visibility = View.GONE
        } else {
            txtLocation.text = deviceAddress.location
        }

        //if 紧急联系人
        if (TextUtils.isEmpty(deviceContact) || "{}" == deviceContact) {
            // An empty string or "{}" means no contact, and both contact rows are hidden.
            containerContactName.visibility = View.GONE
            containerContactPhone.visibility = View.GONE
        } else {
            try {
                val contacts: MutableMap<String, String> = HashMap()
                val json: JSONObject = JSONObject(deviceContact)
                val names: MutableIterator<String> = json.keys()
                // key keeps the last name the iterator yields, so only one contact is shown even
                // when several are present. A contact row stays at its layout default when the
                // object is empty.
                var key: String = ""
                while (names.hasNext()) {
                    key = names.next()
                    contacts.put(key, json.getString(key))
                }
                if (!TextUtils.isEmpty(key)) {
                    txtContactName.text = key
                    val contactPhone: String? = contacts.get(key)
                    txtContactPhone.text = contactPhone
                    txtContactPhone.setOnClickListener(
                        ContactCallClickListener(
                            currentActivity,
                            contactPhone ?: ""
                        )
                    )
                }
            } catch (e: java.lang.Exception) {
                MyApplication.logger.e(e)
            }
        }
        //停止报警，发送遗弃报警请求
        txt_stop_alarm.setOnClickListener(object : View.OnClickListener {
            public override fun onClick(v: View?) {
                //停止消息音乐
                MusicManger.getInstance().stopMsgMusic()
                // The rotations start right after show, so by the time a user clicks, each marker
                // image has an animation to cancel.
                imgAlarmPointLeft.getAnimation().cancel()
                imgAlarmPointRight.getAnimation().cancel()
                //if 有遗弃报警时向服务器发送遗弃报警
                if (showMute) {
                    //向服务器禁用遗弃报警
                    HttpManage.getHttpManage().onDeviceMute(
                        MyApplication.myApplication, deviceId,
                        productId,
                        DeviceMuteCallback()
                    )
                }
                // The stop button dismisses the dialog whether or not a mute request was sent.
                if (dialogAlarm != null) {
                    if (dialogAlarm!!.isShowing) {
                        dialogAlarm!!.dismiss()
                    }
                }
            }
        })
        // Stops sound, vibration and animation, dismisses the alarm, then opens the handling sheet
        // on the same activity with the message id and product id.
        txt_handle.setOnClickListener(object : View.OnClickListener {
            public override fun onClick(v: View?) {
                //停止消息音乐
                MusicManger.getInstance().stopMsgMusic()
                //停止震动
                MusicManger.getInstance().stopVibrate()
                //停止动画
                imgAlarmPointLeft.getAnimation().cancel()
                imgAlarmPointRight.getAnimation().cancel()
                if (dialogAlarm != null) {
                    if (dialogAlarm!!.isShowing) {
                        dialogAlarm!!.dismiss()
                    }
                }
                //报警处理
                showDeviceAlarmHandleDialog(currentActivity, alarmMsgid, productId)
            }
        })
        //设置地址
        txt_location.setOnClickListener(
            AlarmLocationClickListener(
                this@SmartFireService, imgAlarmPointLeft, imgAlarmPointRight, deviceAddress
            )
        )
        //关闭
        imgClose.setOnClickListener(object : View.OnClickListener {
            public override fun onClick(v: View?) {
                //停止消息音乐
                MusicManger.getInstance().stopMsgMusic()
                //停止震动
                MusicManger.getInstance().stopVibrate()
                imgAlarmPointLeft.getAnimation().cancel()
                imgAlarmPointRight.getAnimation().cancel()
                if (dialogAlarm != null) {
                    if (dialogAlarm!!.isShowing) {
                        dialogAlarm!!.dismiss()
                    }
                }
            }
        })
        // The content is set after all listeners are wired. The back key can cancel the dialog,
        // but a touch outside cannot.
        dialogAlarm!!.setContentView(view)
        dialogAlarm!!.setCancelable(true)
        dialogAlarm!!.setCanceledOnTouchOutside(false)
        dialogAlarm!!.show()
        //定位点动画
        imgCircAnimation(imgAlarmPointLeft, 1000, 0f, 360f)
        // The left marker turns clockwise once per second, and the right one turns
        // counter-clockwise once every two seconds.
        imgCircAnimation(imgAlarmPointRight, 2000, 0f, -360f)
        //播放消息音乐
        if ("beep" == alarmSound) {
            MusicManger.getInstance().playMsgMusic("beep.ogg")
        } else {
            MusicManger.getInstance().playMsgMusic(alarmSound + ".mp3")
        }
        //震动
        MusicManger.getInstance().Vibrate()
    }

    /**
     * 当前设备位置
     * @param deviceAddress
     */
    fun openMapDialog(deviceAddress: DeviceAddress) {
        //获取当前activity
        val currentActivity: Activity? = MyApplication.myApplication.currentActivity
        // Builds a bottom sheet offering to open the device location in a map app. Each button
        // carries the dialog as its tag, so the shared listener can dismiss it;
        // nothing is shown when no activity is current.
        if (currentActivity == null) {
            return
        }
        val view: View = LayoutInflater.from(currentActivity)
            .inflate(R.layout.dialog_location_device, null)
        val dialog = Dialog(
            currentActivity, R.style.dialog_set_head_pic
        )
        dialog.setContentView(view)
        dialog.setCancelable(true)
        //点击dialog外部的时候dialog不消失
        dialog.setCanceledOnTouchOutside(false)
        val txtLocationToDevice: TextView =
            view.findViewById(R.id.txt_location_to_device)
        //百度地图
        val btnBaiDuMap: Button =
            view.findViewById(R.id.btn_open_baidu_map)
        //高德地图
        val btnGaoDeMap: Button =
            view.findViewById(R.id.btn_open_gaode_map)
        //谷歌地图
        val btnGoogleMap: Button =
            view.findViewById(R.id.btn_open_google_map)
        val btnCancelOpenMap: Button =
            view.findViewById(R.id.btn_cancel_open_map)
        val locationToDevice: String = MyApplication.myApplication.getString(
            R.string.dialog_device_location_to
        )
        // The address's location text is inserted into the localized template.
        val locationMsg: String = String.format(locationToDevice, deviceAddress.location)
        txtLocationToDevice.text = locationMsg

        btnBaiDuMap.setTag(dialog)
        btnGaoDeMap.setTag(dialog)
        btnGoogleMap.setTag(dialog)
        btnCancelOpenMap.setTag(dialog)

        //监听事件为打开不同的地图
        val listener: View.OnClickListener = MapAppClickListener(currentActivity, deviceAddress)
        // One listener serves all four buttons and tells them apart by the clicked view.
        btnBaiDuMap.setOnClickListener(listener)
        btnGaoDeMap.setOnClickListener(listener)
        btnGoogleMap.setOnClickListener(listener)
        btnCancelOpenMap.setOnClickListener(listener)

        dialog.show()
        val window: Window = dialog.getWindow()!!
        //设置自己写的动画
        window.setGravity(Gravity.BOTTOM)
        // Window attributes are set after show(): bottom gravity, custom animation, zero padding,
        // full width and content height, which makes the dialog a bottom sheet.
        window.setWindowAnimations(R.style.dialog_animation)
        window.getDecorView().setPadding(0, 0, 0, 0)
        val lp: WindowManager.LayoutParams = window.getAttributes()
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT
        window.setAttributes(lp)
    }

    /**
     * 报警图片动画
     * @param img      图片
     * @param duration 动画时间
     * @param from     起始角度
     * @param to       结束角度
     */
    private fun imgCircAnimation(img: ImageView, duration: Long, from: Float, to: Float) {
        // Rotates about the image's centre (0.5 relative to itself on both axes).
        val rotate: RotateAnimation = RotateAnimation(
            from,
            to, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF,
            0.5f
        )
        // fillAfter keeps the final angle if the animation ends; a repeat count of -1 (infinite)
        // and a linear interpolator give a constant, endless spin until cancel() is called.
        rotate.setFillAfter(true)
        rotate.setDuration(duration)
        rotate.setRepeatCount(-1)
        rotate.setInterpolator(LinearInterpolator())
        img.startAnimation(rotate)
    }

    /**
     * 弹出处理报警的对话框
     * @param activity
     */
    private fun showDeviceAlarmHandleDialog(
        activity: Activity, alarmMsgid: String,
        productId: String
    ) {
        // Bottom sheet of alarm handling choices. Unlike the map sheet, a touch outside dismisses
        // it.
        val view: View = LayoutInflater.from(activity)
            .inflate(R.layout.dialog_device_alarm_handle, null)
        val dialog = Dialog(
            activity, R.style.dialog_set_head_pic
        )
        dialog.setContentView(view)
        dialog.setCancelable(true)
        //点击dialog外部的时候dialog消失
        dialog.setCanceledOnTouchOutside(true)
        val tvAlarmHandle1: TextView =
            view.findViewById(R.id.txt_alarm_handle_1)
        val tvAlarmHandle2: TextView =
            view.findViewById(R.id.txt_alarm_handle_2)
        val tvAlarmHandle3: TextView =
            view.findViewById(R.id.txt_alarm_handle_3)
        val tvAlarmHandle4: TextView =
            view.findViewById(R.id.txt_alarm_handle_4)
        val tvAlarmHandle5: TextView =
            view.findViewById(R.id.txt_alarm_handle_5)

        val tvAlarmHandle6: TextView =
            view.findViewById(R.id.txt_alarm_handle_6)
        val tvAlarmHandle7: TextView =
            view.findViewById(R.id.txt_alarm_handle_7)

        val txtCancel: TextView =
            view.findViewById(R.id.txt_cancel)

        // Options 5 to 7 become visible only for door-type products; otherwise they keep their
        // layout visibility.
        if (isDeviceDoors(productId)) {
            tvAlarmHandle5.visibility = View.VISIBLE
            tvAlarmHandle6.visibility = View.VISIBLE
            tvAlarmHandle7.visibility = View.VISIBLE
        }

        // Every option carries the dialog as its tag, so the shared listener can dismiss the sheet
        // after acting on alarmMsgid.
        tvAlarmHandle1.setTag(dialog)
        tvAlarmHandle2.setTag(dialog)
        tvAlarmHandle3.setTag(dialog)
        tvAlarmHandle4.setTag(dialog)
        tvAlarmHandle5.setTag(dialog)
        tvAlarmHandle6.setTag(dialog)
        tvAlarmHandle7.setTag(dialog)
        txtCancel.setTag(dialog)

        //监听事件为处理报警
        val listener: View.OnClickListener =
            AlarmHandleClickListener(activity, alarmMsgid)
        tvAlarmHandle1.setOnClickListener(listener)
        tvAlarmHandle2.setOnClickListener(listener)
        tvAlarmHandle3.setOnClickListener(listener)
        tvAlarmHandle4.setOnClickListener(listener)
        tvAlarmHandle5.setOnClickListener(listener)
        tvAlarmHandle6.setOnClickListener(listener)
        tvAlarmHandle7.setOnClickListener(listener)
        txtCancel.setOnClickListener(listener)

        // The same window setup as openMapDialog, applied after show().
        dialog.show()
        val window: Window = dialog.getWindow()!!
        //设置自己写的动画
        window.setGravity(Gravity.BOTTOM)
        window.setWindowAnimations(R.style.dialog_animation)
        window.getDecorView().setPadding(0, 0, 0, 0)
        val lp: WindowManager.LayoutParams = window.getAttributes()
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT
        window.setAttributes(lp)
    }

    /**
     * 判断产品是否为门类设备
     * @param productId 产品id
     */
    fun isDeviceDoors(productId: String): Boolean {
        // An exact string match against a fixed set of product ids. An empty or unknown id returns
        // false.
        if ("10052" == productId) {
            return true
        }

        if ("10053" == productId) {
            return true
        }

        if (("10056" == productId) || ("10057" == productId)) {
            return true
        }
        if ("10058" == productId) {
            return true
        }
        if ("10080" == productId) {
            return true
        }
        if ("10086" == productId) {
            return true
        }
        // Any product id not matched above is not treated as a door device.
        return false
    }

    /**
     * 报警信息已读的回调
     */
    internal class AlarmMsgReadCallback : HttpManage.ResultCallback<String>() {
        /**
         * A null error makes the `!!` throw. The catch turns that into a logged exception instead
         * of a crash.
         */
        public override fun onError(headers: Array<Header?>?, error: HttpManage.Error?) {
            try {
                MyApplication.logger.d("code:" + error!!.code)
            } catch (e: java.lang.Exception) {
                MyApplication.logger.e(e)
            }
        }

        /**
         * A success only logs the status and body; nothing else is updated.
         */
        public override fun onSuccess(code: Int, response: String) {
            MyApplication.logger.d("code:$code\tresponse:$response")
        }
    }
}
