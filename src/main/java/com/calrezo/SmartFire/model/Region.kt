package com.calrezo.SmartFire.model

class Region {
    //组织id
    var id: Int = 0
    //用户id
    var customersId: Int = 0
    //组织名称
    lateinit var name: String
    //父id id
    lateinit var parentIds: String
    //组织所在等级
    var grade: Int = 0
    //组织注册时间
    lateinit var registrationTime: String
    //父组织
    lateinit var parent: Parent

    inner class Parent{
        var id: Int = 0
    }
}
