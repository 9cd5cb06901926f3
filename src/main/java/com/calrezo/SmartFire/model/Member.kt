package com.calrezo.SmartFire.model

class Member {
    //用户id
    var id: Int = 0
    //用户角色 0管理员 1普通用户
    var role: Int = 0
    //所属企业id
    var enterpriseId: Int = 0
    //企业部门id
    var organizationId: Int = 0
    //语言 0 中文 1 英文
    var language: Int = 0
    //用户属性 是用户账号还是邮箱
    lateinit var customersUserAttribute: String
    //手机号码
    lateinit var mobilePhone: String
    //邮箱
    lateinit var mailbox: String
    //用户账号状态 false为禁用， true为正常
    var accountStatus: Boolean = false
    //上次登录时间
    lateinit var lastLogin: String
    //用户的租户信息
    lateinit var customerOrganization: CustomerOrganization
    //邮箱推送状态
    var pushMailboxStatus: Int = 0
    //短信推送状态
    var pushSmsStatus: Int = 0
    //电话推送状态
    var pushPhoneStatus: Int = 0
    //短信推送号代码
    var pushSmsNumber: Int = 0
    //邮箱推送号代码
    var pushMailboxNumber: Int = 0
    //电话推送号代码
    var pushPhoneNumber: Int = 0
    //注册时间
    lateinit var registrationTime: String
    //用户名称
    lateinit var name: String
    //用户所属国家
    lateinit var country: String
    //用户所属省份
    lateinit var province: String
    //用户所属城市
    lateinit var city: String
    //用户所属行政区
    lateinit var location: String
    //在线状态 true 在线 false 离线
    var onlineStatus: Boolean = false
    //设备总数
    private var deviceSum: Int = 0
}
