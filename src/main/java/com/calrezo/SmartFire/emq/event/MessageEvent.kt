package com.calrezo.SmartFire.emq.event

import com.calrezo.SmartFire.emq.model.EmqMessage

/**
 * 消息事件
 */

class MessageEvent(val message: EmqMessage)
