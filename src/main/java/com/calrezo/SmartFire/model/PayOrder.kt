/*
 * Holds a payment order whose id and payer account are trimmed when assigned; its Date fields are
 * lateinit, so reading one before it is set throws.
 */
package com.calrezo.SmartFire.model

import java.util.Date

class PayOrder {
    //订单id
    var id: String? = null
        set(value) {
            // Strips leading and trailing characters at or below space, control characters
            // included, so " A1\t" is stored as "A1"; null stays null.
            field = value?.trim { it <= ' ' }
        }
    //订单状态
    var status: Byte? = null
    //支付方式
    var paymentType: Byte? = null
    //付款账号
    var payment: String? = null
        set(value) {
            // Same trimming as the id setter, so an all-blank account becomes an empty string, not
            // null.
            field = value?.trim { it <= ' ' }
        }
    //用户id
    var customersUserId: Int? = null
    //更新时间
    lateinit var updateTime: Date
    //注册时间
    lateinit var registrationTime: Date
    //支付时间
    lateinit var payTime: Date
    //过期时间
    lateinit var endTime: Date
    //失效时间
    lateinit var closeTime: Date
}
