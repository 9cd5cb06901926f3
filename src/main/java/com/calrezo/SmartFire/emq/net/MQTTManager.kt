/*
 * Wraps Paho MqttAndroidClient instances in a lazily created singleton that keeps them in a map
 * keyed by a caller-chosen id, and turns every connection, message and action result into an
 * app-local broadcast. The expected order is createClient, then connect, then subscribe,
 * unsubscribe or publish once "emq_connect_succeed" arrives. Those three calls do nothing while
 * the client is not connected, so no broadcast follows them. Callers learn outcomes only by
 * registering receivers for the "emq_*" actions, because no method returns an action result.
 * removeClient, disconnectAllClient or release disconnect clients and unregister their resources.
 */
package com.calrezo.SmartFire.emq.net

import android.content.Intent
import com.calrezo.SmartFire.MyApplication
import org.eclipse.paho.android.service.MqttAndroidClient
import org.eclipse.paho.client.mqttv3.IMqttActionListener
import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken
import org.eclipse.paho.client.mqttv3.IMqttToken
import org.eclipse.paho.client.mqttv3.MqttCallback
import org.eclipse.paho.client.mqttv3.MqttClientPersistence
import org.eclipse.paho.client.mqttv3.MqttConnectOptions
import org.eclipse.paho.client.mqttv3.MqttException
import org.eclipse.paho.client.mqttv3.MqttMessage
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence

class MQTTManager private constructor() {
	/**
	 * Clients created through createClient, keyed by the id passed to it; a second client with the
	 * same id replaces the first in the map.
	 */
	private val mClients: MutableMap<String, MqttAndroidClient>
	fun createClient(id: String, serverURI: String, clientId: String): MqttAndroidClient {
		MyApplication.logger.d("id:")
		// Session state is kept in memory only, so it is not kept across process restarts.
		val persistence: MqttClientPersistence = MemoryPersistence()
		val client = MqttAndroidClient(MyApplication.getMyApplication(), serverURI, clientId, persistence)
		client.setCallback(object : MqttCallback {
			override fun connectionLost(cause: Throwable?) {
				try {
					// setPackage limits delivery to receivers inside this application.
					val intent = Intent("emq_connection_lost").setPackage(MyApplication.getMyApplication().packageName)
					MyApplication.getMyApplication().sendBroadcast(intent)
				} catch (e: Exception) {
					MyApplication.logger.e(e)
				}
			}

			@Throws(Exception::class)
			override fun messageArrived(topic: String?, message: MqttMessage?) {
				try {
					val intent = Intent("emq_message_arrived").setPackage(MyApplication.getMyApplication().packageName)
					// Kotlin's toString on a nullable value yields the text "null" when message is
					// null; otherwise Paho's MqttMessage gives the payload as text.
					val msg = message.toString()
					MyApplication.logger.i("message:$msg")
					// Receivers read the topic and text from the "emq_topic" and "emq_message"
					// extras.
					intent.putExtra("emq_topic", topic)
					intent.putExtra("emq_message", msg)
					MyApplication.getMyApplication().sendBroadcast(intent)
				} catch (e: Exception) {
					MyApplication.logger.e(e)
				}
			}

			override fun deliveryComplete(token: IMqttDeliveryToken?) {}
		})
		MyApplication.logger.e("clientId:$clientId")
		// Stored after the callback is set, so the client is fully set up before getClient can
		// return it.
		mClients[id] = client
		return client
	}

	fun connect(client: MqttAndroidClient, options: MqttConnectOptions) {
		try {
			// The call returns at once; success or failure comes later through the listener as a
			// broadcast.
			client.connect(options, "Connect", object : IMqttActionListener {
				override fun onSuccess(asyncActionToken: IMqttToken?) {
					try {
						val intent = Intent("emq_connect_succeed").setPackage(MyApplication.getMyApplication().packageName)
						MyApplication.getMyApplication().sendBroadcast(intent)
					} catch (e: Exception) {
						MyApplication.logger.e(e)
					}
				}

				override fun onFailure(asyncActionToken: IMqttToken?, exception: Throwable?) {
					try {
						val intent = Intent("emq_connect_fail").setPackage(MyApplication.getMyApplication().packageName)
						MyApplication.getMyApplication().sendBroadcast(intent)
					} catch (e: Exception) {
						MyApplication.logger.e(e)
					}
				}
			})
		} catch (e: MqttException) {
			// Exceptions thrown while starting the connect are only logged, so no
			// "emq_connect_fail" broadcast is sent for them.
			MyApplication.logger.e(e)
		} catch (e: Exception) {
			MyApplication.logger.e(e)
		}
	}

	fun subscribe(client: MqttAndroidClient, topic: String, qos: Int) {
		// When the client is not connected, the request is dropped with no log entry and no
		// broadcast.
		if (isConnected(client)) {
			try {
				client.subscribe(topic, qos, "Subscribe", object : IMqttActionListener {
					override fun onSuccess(asyncActionToken: IMqttToken?) {
						try {
							val intent = Intent("emq_subscribe_succeed").setPackage(MyApplication.getMyApplication().packageName)
							// The topic is attached so receivers can tell which subscription the
							// result belongs to.
							intent.putExtra("emq_topic", topic)
							MyApplication.getMyApplication().sendBroadcast(intent)
						} catch (e: Exception) {
							MyApplication.logger.e(e)
						}
					}

					override fun onFailure(asyncActionToken: IMqttToken?, exception: Throwable?) {
						try {
							val intent = Intent("emq_subscribe_fail").setPackage(MyApplication.getMyApplication().packageName)
							intent.putExtra("emq_topic", topic)
							MyApplication.getMyApplication().sendBroadcast(intent)
						} catch (e: Exception) {
							MyApplication.logger.e(e)
						}
					}
				})
			} catch (e: MqttException) {
				MyApplication.logger.e(e)
			} catch (e: Exception) {
				MyApplication.logger.e(e)
			}
		}
	}

	fun unsubscribe(client: MqttAndroidClient, topic: String) {
		if (isConnected(client)) {
			try {
				client.unsubscribe(topic, "Unsubscribe", object : IMqttActionListener {
					override fun onSuccess(asyncActionToken: IMqttToken?) {
						try {
							// Unlike subscribe, these results carry no topic extra.
							val intent = Intent("emq_unsubscribe_succeed").setPackage(MyApplication.getMyApplication().packageName)
							MyApplication.getMyApplication().sendBroadcast(intent)
						} catch (e: Exception) {
							MyApplication.logger.e(e)
						}
					}

					override fun onFailure(asyncActionToken: IMqttToken?, exception: Throwable?) {
						try {
							val intent = Intent("emq_unsubscribe_fail").setPackage(MyApplication.getMyApplication().packageName)
							MyApplication.getMyApplication().sendBroadcast(intent)
						} catch (e: Exception) {
							MyApplication.logger.e(e)
						}
					}
				})
			} catch (e: MqttException) {
				MyApplication.logger.e(e)
			} catch (e: Exception) {
				MyApplication.logger.e(e)
			}
		}
	}

	fun publish(client: MqttAndroidClient, topic: String, mqttMessage: MqttMessage) {
		if (isConnected(client)) {
			try {
				// The message's QoS and retained flag go out as set on it, for example one built
				// from Publication.message.
				client.publish(topic, mqttMessage, "Publish", object : IMqttActionListener {
					override fun onSuccess(asyncActionToken: IMqttToken?) {
						try {
							val intent = Intent("emq_publish_succeed").setPackage(MyApplication.getMyApplication().packageName)
							MyApplication.getMyApplication().sendBroadcast(intent)
						} catch (e: Exception) {
							MyApplication.logger.e(e)
						}
					}

					override fun onFailure(asyncActionToken: IMqttToken?, exception: Throwable?) {
						try {
							val intent = Intent("emq_publish_fail").setPackage(MyApplication.getMyApplication().packageName)
							MyApplication.getMyApplication().sendBroadcast(intent)
						} catch (e: Exception) {
							MyApplication.logger.e(e)
						}
					}
				})
			} catch (e: MqttException) {
				MyApplication.logger.e(e)
			} catch (e: Exception) {
				MyApplication.logger.e(e)
			}
		}
	}

	/**
	 * Returns true when nothing needed doing (null or not connected) or when the disconnect
	 * started without an exception, and false when it threw.
	 */
	fun disconnect(client: MqttAndroidClient?): Boolean {
		if (!isConnected(client)) {
			return true
		}
		return try {
			// The !! holds because isConnected returned true, and that requires a non-null client.
			client!!.disconnect()
			true
		} catch (e: MqttException) {
			MyApplication.logger.e(e)
			false
		} catch (e: Exception) {
			MyApplication.logger.e(e)
			false
		}
	}

	fun disconnectAllClient() {
		// Each client is disconnected before its resources are unregistered, in the same order
		// removeClient uses.
		for (client in mClients.values) {
			disconnect(client)
			client.unregisterResources()
		}
		// The map is cleared only after the loop, because removing entries while iterating the
		// values would break the iteration.
		mClients.clear()
	}

	fun isConnected(client: MqttAndroidClient?): Boolean {
		return client != null && client.isConnected
	}

	fun getClient(id: String): MqttAndroidClient? {
		return mClients[id]
	}

	fun removeClient(id: String) {
		// Does nothing for an unknown id.
		if (getClient(id) != null) {
			disconnect(getClient(id))
			getClient(id)!!.unregisterResources()
			mClients.remove(id)
		}
	}

	companion object {
		private var INSTANCE: MQTTManager? = null
		/**
		 * Creates the instance on the first call and hands back the same one after that, until
		 * release clears it.
		 */
		fun getInstance(): MQTTManager {
				if (INSTANCE == null) {
					INSTANCE = MQTTManager()
				}
				return INSTANCE!!
			}

		/**
		 * Release all resources.
		 */
		fun release() {
			if (INSTANCE != null) {
				INSTANCE!!.disconnectAllClient()
				// Clearing the instance makes the next getInstance build a new manager with an
				// empty map.
				INSTANCE = null
			}
		}
	}

	init {
		mClients = HashMap()
	}
}
