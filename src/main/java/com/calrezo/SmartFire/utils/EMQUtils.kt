/*
 * Builds the MQTT connection settings for the Paho client: broker URI, client id, per-user topics
 * and connect options. The no-argument variants read the mutable HOST and PORT, plus identifiers
 * from MyApplication and HttpManage, at call time, so modifyHost must run before them to take
 * effect.
 */
package com.calrezo.SmartFire.utils

import com.calrezo.SmartFire.MyApplication
import com.calrezo.SmartFire.http.HttpManage
import com.orhanobut.hawk.Hawk

import org.eclipse.paho.client.mqttv3.MqttConnectOptions

object EMQUtils {
    var HOST = "broker.example"
    var PORT = 1883
    fun modifyHost(host: String) {
        HOST = host
    }

    fun getServerURI(host: String, port: Int): String {
        return "tcp://$host:$port"
    }

    fun getServerURI(): String {
        return getServerURI(HOST, PORT)
    }

    fun generateId(host: String, port: Int, clientId: String): String {
        return getServerURI(host, port) + clientId
    }

    fun generateId(): String {
        return generateId(HOST, PORT, getClientId())
    }

    fun getClientId(): String =
            MyApplication.myApplication.customerUserId + MyApplication.myApplication.phoneId
    fun getTopicAlarm(companyId: String, customerId: String, customerUserId: String): String {
        // Ids "c1", "k2" and "u3" give "c1/k2/u3/Alarm"; the Message topic differs only in its
        // last segment.
        return companyId + "/" + customerId + "/" + customerUserId + "/Alarm"
    }

    fun getTopicAlarm(): String = getTopicAlarm(
                HttpManage.companyId, MyApplication.myApplication.customerId,
                MyApplication.myApplication.customerUserId
        )

    fun getTopicMessage(companyId: String, customerId: String, customerUserId: String): String {
        return companyId + "/" + customerId + "/" + customerUserId + "/Message"
    }

    fun getTopicMessage(): String = getTopicMessage(
                HttpManage.companyId, MyApplication.myApplication.customerId,
                MyApplication.myApplication.customerUserId
        )

    fun getMqttConnectOptions(): MqttConnectOptions {
        val options = MqttConnectOptions()
        options.keepAliveInterval = 50
        options.isAutomaticReconnect = true
        options.connectionTimeout = 30
        // With a clean session the broker keeps no subscriptions between sessions.
        options.isCleanSession = true
        options.userName = MyApplication.myApplication.customerId
        // Without a stored password, the options carry only the user name.
        if (Hawk.contains("password")) {
            options.password = Hawk.get("password", "").toCharArray()
        }
        return options
    }
}
