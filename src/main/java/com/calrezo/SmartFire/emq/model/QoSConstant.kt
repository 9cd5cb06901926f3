package com.calrezo.SmartFire.emq.model

/**
 * Levels 0 to 2 as MQTT defines them; Publication passes qoS unchanged to MqttMessage.qos.
 */
object QoSConstant {
  // Constants for QoS
  const val AT_MOST_ONCE = 0

  const val AT_LEAST_ONCE = 1
  const val EXACTLY_ONCE = 2

  /**
   * Use this annotation in corresponding QoS parameters.
   *
   *
   * Valid values are the QoS constants:
   *
   *  * [AT_MOST_ONCE] -> 0
   *  * [AT_LEAST_ONCE] -> 1
   *  * [EXACTLY_ONCE]  -> 2
   *
   */
  @Retention(AnnotationRetention.RUNTIME)
  annotation class QoS
}
