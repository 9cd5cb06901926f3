/*
 * Pairs Android permission and permission-group strings with Chinese display labels, and maps a
 * raw string back to its constant. Labels repeat across constants (CALL_PHONE and READ_CALL_LOG
 * both use 电话), so name_cn cannot identify a constant; only permisson is unique.
 * onResultPermissions is the route from a string, such as one in a permission result, to a
 * constant.
 */
package com.calrezo.SmartFire.utils.permission

enum class PermissionEnum(val permisson: String, val name_cn: String) {
    ACCESS_NETWORK_STATE("android.permission.ACCESS_NETWORK_STATE", "互联网"),
    REQUEST_INSTALL_PACKAGES("android.permission.REQUEST_INSTALL_PACKAGES", "安装未知应用"),
    //操作系统定义的权限
    INTERNET("android.permission.INTERNET", "互联网"),
    BODY_SENSORS("android.permission.BODY_SENSORS", "传感器"),
    READ_CALENDAR("android.permission.READ_CALENDAR", "日历"),
    WRITE_CALENDAR("android.permission.WRITE_CALENDAR", "日历"),
    READ_CONTACTS("android.permission.READ_CONTACTS", "联系人"),
    WRITE_CONTACTS("android.permission.WRITE_CONTACTS", "联系人"),
    GET_ACCOUNTS("android.permission.GET_ACCOUNTS", "手机账户列表"),
    READ_EXTERNAL_STORAGE("android.permission.READ_EXTERNAL_STORAGE", "内存卡"),
    WRITE_EXTERNAL_STORAGE("android.permission.WRITE_EXTERNAL_STORAGE", "内存卡"),
    ACCESS_FINE_LOCATION("android.permission.ACCESS_FINE_LOCATION", "定位"),
    ACCESS_COARSE_LOCATION("android.permission.ACCESS_COARSE_LOCATION", "定位"),
    RECORD_AUDIO("android.permission.RECORD_AUDIO", "录音"),
    READ_PHONE_STATE("android.permission.READ_PHONE_STATE", "电话"),
    CALL_PHONE("android.permission.CALL_PHONE", "电话"),
    READ_CALL_LOG("android.permission.READ_CALL_LOG", "电话"),
    WRITE_CALL_LOG("android.permission.WRITE_CALL_LOG", "电话"),
    /**
     * This string sits under com.android.voicemail rather than android.permission, so a lookup
     * must pass that full prefix to match.
     */
    ADD_VOICEMAIL("com.android.voicemail.permission.ADD_VOICEMAIL", "语音信箱"),
    USE_SIP("android.permission.USE_SIP", "视频"),
    PROCESS_OUTGOING_CALLS("android.permission.PROCESS_OUTGOING_CALLS", "电话"),
    CAMERA("android.permission.CAMERA", "相机"),
    SEND_SMS("android.permission.SEND_SMS", "发送短信"),
    RECEIVE_SMS("android.permission.RECEIVE_SMS", "接收短信"),
    READ_SMS("android.permission.READ_SMS", "读取短信"),
    RECEIVE_WAP_PUSH("android.permission.RECEIVE_WAP_PUSH", "接收Wap Push"),
    RECEIVE_MMS("android.permission.RECEIVE_MMS", "接收彩信"),
    /**
     * GROUP_ constants hold permission-group names, not single permissions; onResultPermissions
     * returns them only for that exact group string.
     */
    GROUP_CALENDAR("android.permission-group.CALENDAR", "日历"),
    GROUP_CAMERA("android.permission-group.CAMERA", "相机"),
    GROUP_CONTACTS("android.permission-group.CONTACTS", "联系人"),
    GROUP_LOCATION("android.permission-group.LOCATION", "位置"),
    GROUP_MICROPHONE("android.permission-group.MICROPHONE", "麦克风"),
    GROUP_PHONE("android.permission-group.PHONE", "电话"),
    GROUP_SENSORS("android.permission-group.SENSORS", "传感器"),
    GROUP_SMS("android.permission-group.SMS", "短信"),
    GROUP_STORAGE("android.permission-group.STORAGE", "内存卡"),
    ACCESS_WIFI_STATE("android.permission.ACCESS_WIFI_STATE", "获取WiFi状态"),
    CHANGE_WIFI_STATE("android.permission.CHANGE_WIFI_STATE", "改变WiFi状态"),

    //生物认证权限：指纹、虹膜、人脸识别
    USE_FINGERPRINT("android.permission.USE_FINGERPRINT", "指纹识别"),
    USE_BIOMETRIC("android.permission.USE_BIOMETRIC", "生物识别"),
    /**
     * The semicolon ends the constant list and is required because the companion object follows.
     */
    ;

    companion object {
        /**
         * Scans values() in declaration order with ignoreCase true, so "android.permission.camera"
         * yields CAMERA; every permisson string differs, so the first hit is the only one.
         */
        fun onResultPermissions(value: String): PermissionEnum? {
            for (permissionEnum in values()) {
                if (value.equals(permissionEnum.permisson, true)) {
                    return permissionEnum
                }
            }
            // Reached when no constant's string matches, so callers must handle a null result.
            return null
        }
    }

}
