package com.calrezo.SmartFire.emq.model

import android.os.Parcel
import android.os.Parcelable
import com.calrezo.SmartFire.utils.UsefullUtils
import org.eclipse.paho.client.mqttv3.MqttMessage

/**
 * Describes a complete publication, with a [topic] (String),
 * a [qoS] (Int), a [payload] (String), a [time] (String)
 * and the parameter [isRetained].
 *
 *
 * Useful when saving publications chronologically (in a
 * publication history, for instance) with a more complete
 * information of when it was published, etc...
 *
 * @property topic The publication topic.
 * @property payload The publication payload/message.
 * @property qoS The publication QoS: possible values are 0 (at most once), 1 (at least once) and 2 (exactly once).
 * @property isRetained The publication retain parameter.
 * @property message A ready-to-send instance of [MqttMessage] using
 * the [payload], [qoS] and [isRetained] parameters to be used in
 * [MqttAndroidClient.publish] methods.
 *
 */
class Publication : Parcelable {
  var topic: String? = null
  var payload: String? = null

  @QoSConstant.QoS
  var qoS: Int

  var isRetained: Boolean
  var time: String? = null

  constructor(topic: String,
              payload: String,
              qoS: Int,
              isRetained: Boolean) {
    this.topic = topic
    this.payload = payload
    this.qoS = qoS
    this.isRetained = isRetained
    // Stamps the creation time; setTime() later overwrites it with the current time.
    this.time = UsefullUtils.formatNow()
  }

  /**
   * Builds a new MqttMessage on every read. Throws NullPointerException if payload is null, which
   * a parcel holding a null string can produce.
   */
  val message: MqttMessage
    get() {
      val msg = MqttMessage()
      msg.payload = payload!!.toByteArray()
      msg.qos = qoS
      msg.isRetained = isRetained
      return msg
    }

  fun setTime() {
    time = UsefullUtils.formatNow()
  }

  override fun describeContents(): Int {
    return 0
  }

  /**
   * Field order here must match the parcel constructor exactly: topic, payload, qoS, isRetained,
   * time.
   */
  override fun writeToParcel(dest: Parcel,
                             flags: Int) {
    dest.writeString(topic)
    dest.writeString(payload)
    dest.writeInt(qoS)
    // Stored as byte 1 or 0; the parcel constructor reads any nonzero byte as true.
    dest.writeByte((if (isRetained) 1 else 0).toByte())
    dest.writeString(time)
  }

  protected constructor(parcel: Parcel) {
    topic = parcel.readString()
    payload = parcel.readString()
    qoS = parcel.readInt()
    isRetained = parcel.readByte().toInt() != 0
    time = parcel.readString()
  }

  companion object {
    @JvmField
    val CREATOR: Parcelable.Creator<Publication?> =
      object : Parcelable.Creator<Publication?> {
        override fun createFromParcel(source: Parcel): Publication? {
          return Publication(source)
        }

        override fun newArray(size: Int): Array<Publication?> {
          return arrayOfNulls(size)
        }
      }
  }
}
