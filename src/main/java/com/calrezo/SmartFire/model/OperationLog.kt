/*
 * Records one logged operation: the acting user id, a summary, the source IP and a registration
 * time.
 */
package com.calrezo.SmartFire.model

class OperationLog {
    //日志id
    var id: Int = 0
    //用户id
    var customersId: Int = 0
    //操作记录
    lateinit var logSummary: String
    //操作IP
    lateinit var operatorIp: String
    //注册时间
    lateinit var registrationTime: String
}
