package com.calrezo.SmartFire.emq.model

/**
 * 设备地址
 */

class DeviceAddress(var province: String, var city: String, var location: String?, var lon: Double, var lat: Double)
