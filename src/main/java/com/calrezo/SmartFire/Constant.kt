/*
 * Holds the app's shared string keys, numeric codes and host names, grouped into nested objects by
 * topic such as MQTT status, broadcast actions, settings, payments, app ids and servers. All
 * members except PACKAGE_NAME are compile-time consts, which Kotlin inlines at each use, so
 * reading them does not initialize the object. A stored value is found only when the code that
 * writes it and the code that reads it use the same constant.
 */
package com.calrezo.SmartFire

object Constant {
    /**
     * 服务器 sp key
     */
    const val SERVER = "server"

    /**
     * 登陆成功的一些反馈
     */
    const val MEMBER_JSON = "member_json"

    //微信支付相关
    const val PAY_ID = "payId"

    /**
     * 隐私协议需求 sp key
     */
    const val PRIVACY_POLICY = "privacy_policy"
    const val WEBVIEW_URL = "WEBVIEW_URL"

    /**
     * app 登陆相关
     */
    const val LOGIN_PHONE = "phone"
    const val LOGIN_EMAIL = "email"
    const val LOGIN_PASSWORD = "password"
    /**
     * Computed from MyApplication.myApplication when the object first initializes, so that
     * instance must be set before anything reads PACKAGE_NAME. Because it is a var, a later
     * assignment changes the value for every reader.
     */
    var PACKAGE_NAME: String = MyApplication.myApplication.packageName

    /**
     * 用户的头像
     */
    const val USER_ICON = "user_icon"

    /**
     * EMQ 消息
     */
    const val EMQ_MESSAGE = "emq_message"
    const val EMQ_EVENT = "emq_event"
    const val EMQ_TOPIC = "emq_topic"

    const val DEVICE_SN = "device_sn"
    const val DEVICE_SC = "device_sc"

    /**
     * 绑定设备的参数
     */
    const val BIND_PARAMS = "bind_params"

    /**
     * Wifi名称和密码
     */
    const val WIFI_NAME = "wifi_name"
    const val WIFI_PASSWORD = "wifi_password"

    /**
     * 有些页面需要用到一些前一个页面的值
     */
    const val PAYMENT_JSON = "payment_json"

    const val NEED_RE_BIND = "need_re_bind"

    /**
     * Unlike its neighbours this is a Boolean flag rather than a key. Being const, it is inlined,
     * so every user must be recompiled for a change to take effect.
     */
    const val OTHER = false

    const val SCAN_STRING = "scan_string"

    object ExtraConstant {
        const val EXTRA_SUBSCRIPTION = "subscription"
        const val EXTRA_PUBLICATION = "publication"
        const val EXTRA_CONNECTION = "connection"
        const val EXTRA_TOPIC = "topic"
    }

    object MQTTStatusConstant {
        /**
         * The codes run consecutively from 100 to 110, one per MQTT event, so each event has a
         * distinct value. A new code must fall outside this range to stay distinct.
         */
        const val CONNECT_SUCCESS = 100 //服务器连接成功
        const val CONNECT_FAIL = 101 //服务器连接失败
        const val SUBSCRIBE_SUCCESS = 102 //订阅成功
        const val SUBSCRIBE_FAIL = 103 //订阅失败
        const val UNSUBSCRIBE_SUCCESS = 104 //取消订阅成功
        const val UNSUBSCRIBE_FAIL = 105 //取消订阅失败
        const val PUBLISH_SUCCESS = 106 //发布成功
        const val PUBLISH_FAIL = 107 //发布失败
        const val MESSAGE_ARRIVED = 108 //接收消息
        const val CONNECTION_LOST = 109 //连接丢失
        const val DELIVERY_COMPLETE = 110 //消息分发成功
    }

    object Action {
        /**
         * Receivers must match on these string values, not on the names. Several values say
         * "succeed" where the constant name says SUCCESS.
         */
        const val EMQ_CONNECT_SUCCESS = "emq_connect_succeed"
        const val EMQ_CONNECT_FAIL = "emq_connect_fail"
        const val EMQ_SUBSCRIBE_SUCCEED = "emq_subscribe_succeed"
        const val EMQ_SUBSCRIBE_FAIL = "emq_subscribe_fail"
        const val EMQ_UNSUBSCRIBE_SUCCESS = "emq_unsubscribe_succeed"
        const val EMQ_UNSUBSCRIBE_FAIL = "emq_unsubscribe_fail"
        const val EMQ_PUBLISH_SUCCESS = "emq_publish_succeed"
        const val EMQ_PUBLISH_FAIL = "emq_publish_fail"
        const val EMQ_MESSAGE_ARRIVED = "emq_message_arrived"
        const val EMQ_CONNECTION_LOST = "emq_connection_lost"
        const val ON_ADD_DEVICE = "on_add_device"
        const val ON_ALARM_COM = "on_alarm_com"
        const val ON_DEVICE_MSG_REC = "on_device_msg_rec"
        const val REFRESH_TOKEN = "refresh_token"
    }

    object Message {
        const val DEV_SERIAL = "devSerial"
        const val DEV_DATA = "devData"
    }

    object Setting {
        const val SETTING_MSG_VOICE = "setting_msg_voice"
        const val SETTING_MSG_VIBRATION = "setting_msg_vibration"
        const val SETTING_AUTO_UPDATE = "setting_auto_update"

        const val SETTING_MSG_APP_PUSH = "setting_msg_app_push"

        /**
         * Settings are stored as the strings "on" and "off" rather than as booleans. A check must
         * compare against these values, and any other value, including a missing one, matches
         * neither.
         */
        object Value {
            const val ON = "on"
            const val OFF = "off"
        }
    }

    /**
     * Some entries are bare words rather than complete host names, so they can match a URL only by
     * substring, not by equality.
     */
    object UrlUsed {
        /**
         * 图片存储
         */
        const val URL_HOST_IMG_SAVE = "images.vendor-a.example"
        const val URL_HOST_IMG_SAVE_ALLAZO = "images.vendor-b.example"

        /**
         * 地图
         */
        const val URL_MAP_API = "baidu"
        const val URL_MAP_IMG = "maponline"
        const val URL_MAP_API_MAP_IMG = "gss0.bdstatic.com"
        const val URL_MAP_API_ICON = "static.tieba.baidu.com"

        const val URL_PINGJS_API = "pingjs.qq.com"
    }

    /**
     * 提示类型
     */
    object TOST_TYPE {
        const val SUCCESS = 1
        const val ERROR = 2
        const val INFO = 3
        const val WARNING = 4

        //这个是默认的
        const val NORAMl = 5
        const val NORAML_ICON = 6

        //这个是包含span特殊字符的，自定义的
        const val CUSTOM = 7
    }

    /**
     * 支付相关
     */
    object PaymentType {
        const val WECHAT_PAY = 1
        const val ALI_PAY = 2
        const val UNION_PAY = 3
    }

    /**
     * Zero means success and each failure is a distinct negative code from -1000 down to -1005, so
     * testing the sign separates success from failure.
     */
    object PayResult {
        const val PAYCODE_OK = 0
        const val PAYCODE_NETWORK_EXCEPTION = -1000
        const val PAYCODE_INVALID_CHANNEL = -1001
        const val PAYCODE_UNSUPPORT = -1002
        const val PAYCODE_CANCEL = -1003
        const val PAYCODE_CHANNEL_ERROR = -1004
        const val PAYCODE_FAIL_ERROR = -1005
    }

    /**
     * The values are not contiguous, since 4, 6, 8 and 9 are unused, so code must compare against
     * these constants rather than test a numeric range.
     */
    object PaymentStatus {
        //等待支付
        const val WAITING_PAYMENT = 1

        //支付成功
        const val SUCCEED_PAYMENT = 2

        //超时未支付
        const val TIME_OUT_PAYMENT = 3

        //申请退款
        const val REFUND_PAYMENT_WECHAT = 5

        //同意退款
        const val REFUND_PAYMENT = 7

        //取消订阅
        const val CANCEL_PAYMENT = 10
    }

    object PaymentContent {
        const val SMS = 1
        const val VOICE = 2
        const val MAIL = 3
        const val OTHER = 10
    }

    /**
     * The debug id is the calrezo id with a ".debug" suffix, so an exact comparison with CALREZO
     * fails for the debug id.
     */
    object AppId {
        const val CALREZO = "com.calrezo.SmartFire"
        const val CALREZO_DEBUG = "com.calrezo.SmartFire.debug"
        const val ALLAZO = "com.allazo.SmartFire"
        const val OTHER = "com.other.smartfire"
    }

    object TPushAppId {
        const val ALLAZO = "YOUR_TPUSH_APP_ID_B"
        const val CALREZO = "YOUR_TPUSH_APP_ID_A"
    }

    object Server {
        const val SERVER_CHINA = "china"
        const val SERVER_EUROPE = "europe"
    }

    object Host {
        const val CALREZO = "api.vendor-a.example"
        const val CALREZO_EUROPE = "eu.vendor-a.example"
        const val ALLAZO = "console.vendor-b.example"
    }

    object MemberRole {
        const val CREATOR = 1 //创建者
        const val MANAGER = 2 //管理员
        const val MEMBER = 3 //家庭成员
        const val INSPECTION = 4 //巡检管理员
        const val USER = 5 //用户
        const val OPERATOR = 6 //运营人员
    }

    object MqttHost {
        const val CALREZO = "mqtt.vendor-a.example"
        /**
         * This European entry is a numeric IP address, unlike the host names next to it.
         */
        const val CALREZO_EUEOPE = "203.0.113.10"
        const val ALLAZO = "mqtt.vendor-b.example"
    }

    object AppChannel {
        const val CALREZO = "calrezo"
        const val ALLAZO = "allazo"
        const val OTHER = "other"
    }
}
