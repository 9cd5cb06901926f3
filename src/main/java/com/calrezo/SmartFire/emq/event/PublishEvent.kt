package com.calrezo.SmartFire.emq.event

/**
 * 发布事件
 */

class PublishEvent
