package com.calrezo.SmartFire.emq.event

import com.calrezo.SmartFire.emq.model.EmqMessage

/**
 * 删除主题消息事件
 */

class DeleteTopicMessageEvent(val message: EmqMessage, val deleteTime: String)
