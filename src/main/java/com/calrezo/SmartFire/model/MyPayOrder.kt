package com.calrezo.SmartFire.model

class MyPayOrder {
    //订单号
    var payId: String = ""
    // 注册时间
    var registrationTime: String = ""
    // 支付时间
    var paymentTime: String = ""
    // 订单状态 1.已经支付，2:未开通 ，3:开通过期
    var status: Int? = null
    // 支付方式 1.支付宝，2微信
    var paymentType: Int? = null
    // 支付内容1：基础套餐，2高级套餐
    var paymentContent: Int? = null
    // 付款账号
    var payment: String = ""
    //定时任务比对时间
    var payTime: String = ""
    //定时任务比对结束时间
    var endTime: String = ""
    // 过期时间
    var closeTime: String = ""
}
