/*
 * Describes a purchasable plan with its type, current and old price, a specification text, and
 * commodity code and name.
 */
package com.calrezo.SmartFire.model

class PayPlay {
    var id: Int = 0
    var playType: Int = 0//1基础套餐0yuan，2高级套餐99yuan
    var price: Double = 0.0     //现价
    var priceOld: Double = 0.0  //原价
    var specification: String = ""//套餐规格 1 年，2,年，3年。。。
    var commodityCode: String = ""
    var commodityName: String = ""

}
