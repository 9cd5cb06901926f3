package com.calrezo.SmartFire.model

/**
 * 时区（assets/TimeZone.json 的一项）
 */
class LocalTimezone {
    //时区值，如 GMT+08:00
    var timeZoneValue: String = ""
    //中文名
    var timeZoneName_zh: String = ""
    //英文名
    var timeZoneName_en: String = ""
}
