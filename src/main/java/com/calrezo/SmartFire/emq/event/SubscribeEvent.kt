package com.calrezo.SmartFire.emq.event

/**
 * 订阅事件
 */

class SubscribeEvent
