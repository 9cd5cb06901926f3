package com.calrezo.SmartFire.emq.model

/**
 * EMQ 收到的一条消息
 */
class EmqMessage(var topic: String, var message: String)
