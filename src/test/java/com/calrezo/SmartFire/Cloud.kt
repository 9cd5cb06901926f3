package com.calrezo.SmartFire

import android.app.Service
import android.content.ComponentName
import android.content.Intent
import android.os.Looper
import android.view.View
import androidx.core.content.FileProvider
import com.calrezo.SmartFire.activity.MainActivity
import com.calrezo.SmartFire.activity.SplashActivity
import com.calrezo.SmartFire.emq.net.MQTTManager
import com.calrezo.SmartFire.http.HttpManage
import com.calrezo.SmartFire.utils.UsefullUtils
import com.orhanobut.hawk.Hawk
import org.apache.http.Header
import org.eclipse.paho.android.service.MqttService
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetSocketAddress
import java.net.HttpURLConnection
import java.net.URL

/** Test helper: the app against the cloud stand-in that stubs/run.sh starts (the host setting points at it). */
object Cloud {
    const val PHONE = "13800000000"
    const val EMAIL = "demo@example.com"
    const val PASSWORD = "123456"

    /** runs the main looper until [done] holds (answers from the stand-in come in on other threads) */
    fun idleUntil(timeoutMs: Long = 30000, done: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        while (true) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return
            assertTrue("timed out waiting", System.currentTimeMillis() < end)
            Thread.sleep(20)
        }
    }

    /** makes one HttpManage call against the stand-in and gives back its answer (a transport error as {"code": its code}) */
    fun answer(call: (HttpManage.ResultCallback<String>) -> Unit): JSONObject {
        var body: String? = null
        call(object : HttpManage.ResultCallback<String>() {
            override fun onError(headers: Array<Header>?, error: HttpManage.Error?) {
                body = "{\"code\":${error?.code}}"
            }

            override fun onSuccess(code: Int, response: String?) {
                body = response
            }
        })
        idleUntil { body != null }
        return JSONObject(body!!)
    }

    /** runs [block] with HttpManage pointed at a small server on this machine that answers each call's path with [answer]'s status and body */
    fun withServer(answer: (path: String) -> Pair<Int, String>, block: () -> Unit) {
        val cloud = HttpManage.host
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        server.createContext("/") { exchange ->
            val (status, body) = answer(exchange.requestURI.path)
            val bytes = body.toByteArray()
            exchange.sendResponseHeaders(status, bytes.size.toLong())
            exchange.responseBody.use { it.write(bytes) }
        }
        server.start()
        HttpManage.host = "http://127.0.0.1:${server.address.port}"
        try {
            block()
        } finally {
            HttpManage.host = cloud
            server.stop(0)
        }
    }

    /** signs in as the app does on a later start: the policy accepted and a stored account, through SplashActivity */
    fun signIn(account: String = PHONE, password: String = PASSWORD) {
        // FileProvider keeps the folders of the first test that used it in a static cache: each test has its own
        (FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as MutableMap<*, *>).clear()
        UsefullUtils.saveSetting(MyApplication.myApplication, "privacy_policy", "on")
        Hawk.put(if (account.contains("@")) "email" else "phone", account)
        Hawk.put("password", password)
        shadowOf(MyApplication.myApplication).clearNextStartedActivities()
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        idleUntil { shadowOf(splash).peekNextStartedActivity() != null }
        assertEquals(MainActivity::class.java.name, shadowOf(splash).nextStartedActivity.component!!.className)
        idleUntil { MyApplication.myApplication.role != 0 }
    }

    /** posts [body] to the stand-in (as a device, or another client with [token], would) and returns its answer */
    fun post(path: String, body: JSONObject, token: String? = null): JSONObject {
        val connection = URL("http://" + System.getProperty("smartfire.host") + path).openConnection() as HttpURLConnection
        connection.doOutput = true
        connection.setRequestProperty("Content-Type", "application/json")
        if (token != null) connection.setRequestProperty("Authorization", token)
        connection.outputStream.use { it.write(body.toString().toByteArray()) }
        return JSONObject(connection.inputStream.bufferedReader().readText())
    }

    /** taps [view] as a person would: the app's screens drop a second tap on the same view within 500 ms (judgeClick) */
    fun tap(view: View) {
        Thread.sleep(510)
        view.performClick()
    }

    /** sets the password of [account] at the stand-in back to PASSWORD if it is [now] (a test changed it); tells whether it was */
    fun restorePassword(account: String, now: String): Boolean {
        val login = post("/api/user/login", JSONObject().put("account", account).put("password", now))
        if (login.getInt("code") != 200) return false
        val token = login.getJSONObject("data").getString("access_token")
        assertEquals(200, post("/api/user/passwordReset", JSONObject().put("oldPassword", now).put("newPassword", PASSWORD), token).getInt("code"))
        return true
    }

    /** the last line of the stand-in's log (target/stubs/server.log under stubs/run.sh) that holds [text] */
    fun logLine(text: String): String = File("target/stubs/server.log").readLines().last { it.contains(text) }

    private val services = ArrayList<ServiceController<out Service>>()

    /**
     * plays the host's part for the service that an activity asked startService for: builds it from that intent and
     * starts it, with Paho's MqttService bound (it links to the broker on this machine)
     */
    fun startService(): SmartFireService {
        MQTTManager.release()
        val app = MyApplication.myApplication
        val mqtt = Robolectric.buildService(MqttService::class.java).create()
        shadowOf(app).setComponentNameAndServiceForBindService(ComponentName(app, MqttService::class.java), mqtt.get().onBind(Intent()))
        val intent = shadowOf(app).nextStartedService
        val service = Robolectric.buildService(Class.forName(intent.component!!.className).asSubclass(SmartFireService::class.java), intent)
        services += mqtt
        services += service
        return service.create().startCommand(0, 1).get()
    }

    /** ends the services that startService started (and their link to the broker) */
    fun stopServices() {
        services.reversed().forEach { it.destroy() }
        services.clear()
    }
}
