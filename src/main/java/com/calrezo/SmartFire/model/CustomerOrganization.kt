/*
 * Holds an organization record: its id, owning user id, name and registration time.
 */
package com.calrezo.SmartFire.model

class CustomerOrganization {
    //组织id
    var id: Int = 0
    //用户id
    var customersId: Int = 0
    //组织名称
    lateinit var name: String
    //组织注册时间
    lateinit var registrationTime: String
}
