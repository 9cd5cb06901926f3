/*
 * Robolectric tests that drive the app's background service against the test cloud server and the
 * MQTT broker. start() signs in, opens MainActivity so it asks for the service, registers a
 * receiver that turns each of the service's broadcasts into one string in events, and then builds
 * the service from that request. later() moves the main looper's clock to reach the service's
 * timed steps, and Cloud.idleUntil polls for answers that arrive on other threads. Alarms are
 * raised through the server or published straight to the broker. The checks read the alarm dialog,
 * the created media players, the vibrator, the started intents and the cloud's audit log.
 */
package com.calrezo.SmartFire

import android.Manifest
import android.app.Activity
import android.app.Dialog
import android.content.BroadcastReceiver
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageInfo
import android.media.MediaPlayer
import android.os.Looper
import android.os.Parcel
import android.os.Vibrator
import android.view.View
import android.webkit.WebView
import android.widget.TextView
import com.calrezo.SmartFire.activity.BaseActivity
import com.calrezo.SmartFire.activity.LoginActivity
import com.calrezo.SmartFire.activity.MainActivity
import com.calrezo.SmartFire.emq.model.Publication
import com.calrezo.SmartFire.emq.net.MQTTManager
import com.calrezo.SmartFire.manage.MusicManger
import com.calrezo.SmartFire.utils.EMQUtils
import com.calrezo.SmartFire.utils.UsefullUtils
import org.eclipse.paho.client.mqttv3.MqttClient
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowToast
import java.time.Duration
import java.util.concurrent.CopyOnWriteArrayList

/** SmartFireService as BaseActivity starts it, against the cloud stand-in and the MQTT broker */
@RunWith(RobolectricTestRunner::class)
class SmartFireServiceTest {
    /**
     * Each broadcast is stored as one string: its action and then whichever extras are present,
     * joined by single spaces, for example "emq_subscribe_succeed" followed by a topic.
     */
    private val events = ArrayList<String>()
    /**
     * Filled by the create listener set in setUp, so the tests can check each player's source and
     * state in creation order.
     */
    private val players = ArrayList<MediaPlayer>()
    private lateinit var service: SmartFireService
    /**
     * The two strings expected once both topics are subscribed, alarm topic first. Later,
     * subList(1, 2) picks the Message topic's entry alone.
     */
    private val subscribed get() = listOf(EMQUtils.getTopicAlarm(), EMQUtils.getTopicMessage()).map { "emq_subscribe_succeed $it" }

    @Before
    fun setUp() {
        // MusicManger lives as long as the process: a fresh one, as on a fresh start
        MusicManger::class.java.getDeclaredField("manager").apply { isAccessible = true }.set(null, null)
        // Every MediaPlayer built during the test is recorded as soon as it is created.
        ShadowMediaPlayer.setCreateListener { player, _ -> players += player }
        // Each media source reports a 3000 ms duration with no preparation delay, so preparing
        // finishes at once and the player can reach the playing state.
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(3000, 0) }
    }

    @After
    fun tearDown() {
        // Vibration is stopped first. stopServices then destroys the services in reverse start
        // order, so the app's service goes before the MqttService it is bound to.
        MusicManger.getInstance().stopVibrate()
        Cloud.stopServices()
    }

    /** signs in, opens MainActivity (which asks for the service) and starts the service as the host would */
    private fun start() {
        Cloud.signIn()
        // Building MainActivity is what records the startService request that Cloud.startService
        // later reads, so this line has to come before it.
        Robolectric.buildActivity(MainActivity::class.java).setup()
        val filter = IntentFilter()
        listOf("emq_connect_fail", "emq_connection_lost", "emq_subscribe_succeed", "emq_unsubscribe_succeed",
                "on_alarm_com", "on_device_msg_rec").forEach { filter.addAction(it) }
        // The receiver is registered before the service starts, so the first connect and subscribe
        // broadcasts are not missed.
        MyApplication.myApplication.registerReceiver(object : BroadcastReceiver() {
            override fun onReceive(context: Context?, intent: Intent) {
                // listOfNotNull skips absent extras. An extra that is present but empty still adds
                // a trailing space: an action with an imei and one empty extra becomes "action
                // imei ".
                events += listOfNotNull(intent.action, intent.getStringExtra("emq_topic"), intent.getStringExtra("imei"),
                        intent.getStringExtra("devSerial"), intent.getStringExtra("devData")).joinToString(" ")
            }
        }, filter)
        // Cloud.startService builds the service from the intent MainActivity recorded and binds
        // Paho's MqttService before it starts.
        service = Cloud.startService()
    }

    /**
     * Advances the main looper's clock by the given number of seconds and runs whatever was posted
     * to come due in that span.
     */
    private fun later(seconds: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds))

    /** the service's first step, 5 s after its start, links to the broker and subscribes */
    private fun connected() {
        start()
        later(5)
        // Connecting and subscribing finish on other threads, so the test polls until both
        // subscribe broadcasts have arrived.
        Cloud.idleUntil { events.containsAll(subscribed) }
    }

    /** a device of the stand-in raises an alarm; waits for the alarm dialog it brings */
    private fun alarm(imei: String): JSONObject {
        // The dialog shown before is kept so the wait below ends only on a different instance
        // (compared with !==) that is showing.
        val before = service.dialogAlarm
        // The server's answer carries the alarm message it sent, which the tests compare with the
        // dialog's fields.
        val message = Cloud.post("/device/alarm", JSONObject().put("imei", imei)).getJSONObject("data").getJSONObject("message")
        Cloud.idleUntil { service.dialogAlarm !== before && service.dialogAlarm!!.isShowing }
        return message
    }

    private fun Dialog.text(id: Int) = findViewById<TextView>(id).text.toString()

    /**
     * Reads the newest entry of the security audit (offset 0, limit 1) with the app's current
     * token and returns its summary.
     */
    private fun lastAudit(): String = Cloud.post("/api/securityAudit/list", JSONObject().put("offset", 0).put("limit", 1),
            MyApplication.myApplication.access_token).getJSONObject("data").getJSONArray("list").getJSONObject(0).getString("logSummary")

    @Test
    fun refreshesTheTokenAndSignsInAgainWhenTheRefreshIsRefused() {
        start()
        val app = MyApplication.myApplication
        val first = app.access_token
        app.refreshTokenTime -= 31 * 60 * 1000L // signed in half an hour ago: due for a refresh
        later(5)
        Cloud.idleUntil { app.access_token != first && events.containsAll(subscribed) } // linked with it before the hour passes
        // The refreshed token is accepted, and the old one no longer is: the server answers it
        // with a code other than 200.
        assertEquals(200, Cloud.post("/api/user/info", JSONObject(), app.access_token).getInt("code"))
        assertEquals(434629, Cloud.post("/api/user/info", JSONObject(), first).getInt("code"))

        // an hour later the refresh is refused: the service signs in again with the stored account
        app.access_token = "unknown"
        // The sign-in time is moved back again so a refresh is due when the clock moves on.
        app.refreshTokenTime -= 31 * 60 * 1000L
        // Moves the clock on by an hour, covering the service's next timed step.
        later(3600)
        Cloud.idleUntil { app.access_token != "unknown" }
        assertEquals(200, Cloud.post("/api/user/info", JSONObject(), app.access_token).getInt("code"))
    }

    @Test
    fun answersThatAreNoJsonAndARefusedStartAreTriedAgain() {
        start()
        val asked = CopyOnWriteArrayList<String>()
        // Every path gets status 200 with an HTML body, so each answer fails as JSON. The paths
        // are collected in a CopyOnWriteArrayList because the server's threads add to it while the
        // test thread reads it.
        Cloud.withServer({ path -> asked += path; 200 to "<html>Gateway</html>" }) {
            // a refresh answered with no JSON is a failed one: sign in again, and again 5 s after that
            MyApplication.myApplication.refreshTokenTime -= 31 * 60 * 1000L
            later(5)
            // Each poll advances the clock by one second, so the second sign-in, due 5 s after the
            // first, comes due while the test waits.
            Cloud.idleUntil { later(1); asked.size == 3 }
            assertEquals(listOf("/api/user/refreshToken", "/api/user/login", "/api/user/login"), asked)
        }

        // the host refuses to start the service while the app counts as in the background: a later resume asks again
        Cloud.stopServices()
        // Clears the recorded requests, so the intent read below can only come from this screen's
        // resume.
        shadowOf(MyApplication.myApplication).clearStartedServices()
        // setup() resumes the screen once while refuse is true, so that first request throws.
        val screen = Robolectric.buildActivity(RefusingActivity::class.java).setup()
        screen.get().refuse = false
        // The pause and resume after refuse is cleared show that the next resume asks for the
        // service again.
        screen.pause().resume()
        assertEquals(SmartFireService::class.java.name, shadowOf(MyApplication.myApplication).nextStartedService.component!!.className)
    }

    class RefusingActivity : BaseActivity() {
        var refuse = true

        /**
         * Throws the same exception type the platform throws when a background app starts a
         * service, without reaching the platform.
         */
        override fun startService(service: Intent?): ComponentName? =
            if (refuse) throw IllegalStateException("Not allowed to start service: app is in background") else super.startService(service)
    }

    @Test
    fun linksToTheBrokerSubscribesBothTopicsAndRetries() {
        EMQUtils.PORT = 1 // nothing listens there: the first link fails
        try {
            start()
            later(5)
            Cloud.idleUntil { "emq_connect_fail" in events }
        } finally {
            // The port is restored in finally, so the retry below, and any later test, connects on
            // 1883 even if a wait above fails.
            EMQUtils.PORT = 1883
        }
        later(5)
        Cloud.idleUntil { events.containsAll(subscribed) }

        // another client under the app's client id takes the link over: the broker drops the app's connection
        events.clear()
        // Connecting under the app's own client id makes the broker drop the app's existing
        // connection, as MQTT requires for a duplicate client id. This client disconnects at once;
        // only the app's loss is observed.
        MqttClient(EMQUtils.getServerURI(), EMQUtils.getClientId(), MemoryPersistence()).apply { connect(); disconnect(); close() }
        Cloud.idleUntil { "emq_connection_lost" in events }
        later(5)
        Cloud.idleUntil { events.containsAll(subscribed) }

        // a refused subscription of the Message topic is tried again for that topic alone
        val client = MQTTManager.getInstance().getClient(EMQUtils.generateId())!!
        MQTTManager.getInstance().unsubscribe(client, EMQUtils.getTopicAlarm())
        MQTTManager.getInstance().unsubscribe(client, EMQUtils.getTopicMessage())
        // Both unsubscribes are confirmed before the failure is faked, so neither topic is still
        // subscribed when the retry starts.
        Cloud.idleUntil { events.count { it == "emq_unsubscribe_succeed" } == 2 }
        events.clear()
        // Sends the broadcast a failed subscription of the Message topic would send, naming that
        // topic.
        MyApplication.myApplication.sendBroadcast(Intent("emq_subscribe_fail").putExtra("emq_topic", EMQUtils.getTopicMessage()))
        // events must equal exactly the Message topic's subscribe, with no entry for the alarm
        // topic.
        Cloud.idleUntil { events == subscribed.subList(1, 2) }
        Cloud.post("/device/alarm", JSONObject().put("imei", "860000000000001"))
        Cloud.post("/device/data", JSONObject().put("imei", "860000000000002"))
        Cloud.idleUntil { events.any { it.startsWith("on_device_msg_rec 860000000000002") } }
        // By the time the later data message has arrived, the alarm posted before it has brought
        // no on_alarm_com, because the alarm topic stays unsubscribed.
        assertFalse(events.any { it.startsWith("on_alarm_com") })
    }

    @Test
    fun anAlarmShowsItsDialogWithSoundAndVibration() {
        connected()
        val message = alarm("860000000000001")
        val dialog = service.dialogAlarm!!
        assertSame(dialog, ShadowDialog.getLatestDialog())
        assertEquals(message.getString("alarmTime"), dialog.text(R.id.txt_alarm_time))
        assertEquals("860000000000001", dialog.text(R.id.txt_device_IMEI))
        assertEquals("Smoke alarm", dialog.text(R.id.txt_alarm_type))
        assertEquals("Kitchen smoke detector", dialog.text(R.id.txt_device_name))
        assertEquals(message.getString("regionName"), dialog.text(R.id.txt_region_name))
        assertEquals("1 Demo Road, Nanshan", dialog.text(R.id.txt_device_location))
        assertEquals("Li Lei", dialog.text(R.id.txt_contact_name))
        assertEquals("13900000000", dialog.text(R.id.txt_contact_phone))
        // single() also checks that exactly one player was created for this alarm.
        assertEquals(R.raw.alarm_119, shadowOf(players.single()).sourceResId)
        assertTrue(players[0].isPlaying)
        val vibrator = shadowOf(MyApplication.myApplication.getSystemService(Vibrator::class.java))
        // Waits until the vibrator's last requested duration is 400 ms, since the vibration starts
        // after the dialog shows.
        Cloud.idleUntil { vibrator.milliseconds == 400L }

        // the sound plays out and the alarm is put away with Back; the next alarm sounds again
        shadowOf(players[0]).invokeCompletionListener()
        dialog.onBackPressed()
        assertFalse(dialog.isShowing)
        alarm("860000000000003")
        // The second alarm comes from a different device and creates a second player, whose source
        // is the message sound.
        assertEquals(R.raw.message, shadowOf(players[1]).sourceResId)
        assertTrue(players[1].isPlaying)
    }

    @Test
    fun theSettingsAndTheScreenDecideWhatAnAlarmBrings() {
        connected()
        // app push off: the device's news goes to the pages, no alarm
        UsefullUtils.saveSetting("setting_msg_app_push", "off")
        Cloud.post("/device/alarm", JSONObject().put("imei", "860000000000001"))
        // The string is matched whole, trailing space included, so it expects the imei followed by
        // one empty extra.
        Cloud.idleUntil { "on_device_msg_rec 860000000000001 " in events }
        assertFalse(events.any { it.startsWith("on_alarm_com") })
        UsefullUtils.saveSetting("setting_msg_app_push", "on")

        // an alarm without its time is announced but shows nothing
        MqttClient(EMQUtils.getServerURI(), "device-860000000000001", MemoryPersistence()).apply {
            connect()
            publish(EMQUtils.getTopicAlarm(), """{"alarmimei":"860000000000001","alarmContentOther":"Smoke alarm"}""".toByteArray(), 1, false)
            disconnect()
            close()
        }
        Cloud.idleUntil { "on_alarm_com 860000000000001" in events }
        // No alarm dialog has been shown yet in this test, so the field is still null.
        assertNull(service.dialogAlarm)

        // sound and vibration off: the dialog alone
        UsefullUtils.saveSetting("setting_msg_voice", "off")
        UsefullUtils.saveSetting("setting_msg_vibration", "off")
        alarm("860000000000001")
        val dialog = service.dialogAlarm
        // With sound off, no player is created at all.
        assertTrue(players.isEmpty())
        assertEquals(0L, shadowOf(MyApplication.myApplication.getSystemService(Vibrator::class.java)).milliseconds)

        // not over the sign-in screen
        events.clear()
        // After setup() the sign-in screen is the resumed screen when the next alarm arrives.
        Robolectric.buildActivity(LoginActivity::class.java).setup()
        Cloud.post("/device/alarm", JSONObject().put("imei", "860000000000001"))
        Cloud.idleUntil { "on_alarm_com 860000000000001" in events }
        // The alarm is announced, but the dialog is the same instance as before, so no new one was
        // shown.
        assertSame(dialog, service.dialogAlarm)
    }

    @Test
    @Config(qualifiers = "zh")
    fun theAlarmActionsReachTheCloudThePhoneAndTheMaps() {
        connected()
        val app = MyApplication.myApplication
        // call the emergency contact, then close
        shadowOf(app).grantPermissions(Manifest.permission.CALL_PHONE)
        alarm("860000000000001")
        val dialog = service.dialogAlarm!!
        dialog.findViewById<View>(R.id.txt_contact_phone).performClick()
        val call = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_CALL, call.action)
        assertEquals("tel:13900000000", call.dataString)
        dialog.findViewById<View>(R.id.img_close).performClick()
        assertFalse(dialog.isShowing)
        // The player is in the END state, so closing the dialog released it as well as stopping
        // it.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(players.last()).state)

        // stop: the sound stops and a smoke detector is muted at the cloud
        alarm("860000000000001")
        service.dialogAlarm!!.findViewById<View>(R.id.txt_stop_alarm).performClick()
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(players.last()).state)
        Cloud.idleUntil { lastAudit() == "Mute device Kitchen smoke detector" }

        // handle: choices 5 to 7 are for doors alone
        alarm("860000000000001")
        service.dialogAlarm!!.findViewById<View>(R.id.txt_handle).performClick()
        val smokeChoices = ShadowDialog.getLatestDialog()
        // Choice 5 is hidden for this smoke detector's alarm; the door alarm below shows choice 7.
        assertEquals(View.GONE, smokeChoices.findViewById<View>(R.id.txt_alarm_handle_5).visibility)
        smokeChoices.findViewById<View>(R.id.txt_cancel).performClick()
        val doorAlarm = alarm("860000000000003").getString("alarmMsgid")
        service.dialogAlarm!!.findViewById<View>(R.id.txt_handle).performClick()
        val doorChoices = ShadowDialog.getLatestDialog()
        assertEquals(View.VISIBLE, doorChoices.findViewById<View>(R.id.txt_alarm_handle_7).visibility)
        // Picking choice 6 closes the list and records the alarm's message id with that choice in
        // the audit.
        doorChoices.findViewById<View>(R.id.txt_alarm_handle_6).performClick()
        assertFalse(doorChoices.isShowing)
        Cloud.idleUntil { lastAudit() == "Handle alarm $doorAlarm (6)" }

        // location: an installed map app navigates; a missing one says so, and Google opens on the web
        shadowOf(app.packageManager).installPackage(PackageInfo().apply { packageName = "com.baidu.BaiduMap" })
        // Raises a fresh alarm for each button, opens its location dialog, taps the button and
        // collects the intent that was started.
        val intents = listOf(R.id.btn_open_baidu_map, R.id.btn_open_google_map).map { button ->
            alarm("860000000000001")
            service.dialogAlarm!!.findViewById<View>(R.id.txt_location).performClick()
            val maps = ShadowDialog.getLatestDialog()
            assertEquals(app.getString(R.string.dialog_device_location_to, "1 Demo Road, Nanshan"), maps.text(R.id.txt_location_to_device))
            maps.findViewById<View>(button).performClick()
            shadowOf(app).nextStartedActivity
        }
        assertEquals("com.baidu.BaiduMap", intents[0].`package`)
        assertTrue(intents[0].dataString!!.startsWith("baidumap://map/direction?destination=latlng:22.53,113.93|"))
        assertEquals("https://www.google.com/maps/dir/?api=1&destination=22.53,113.93", intents[1].dataString)
        // The missing map app is reported by a toast, and the web address is opened instead.
        assertEquals(app.getString(R.string.dialog_device_location_google_map_not_installed), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun aCallFromAScreenOfAVendorAsksForThePhonePermission() {
        connected()
        // A plain Activity, not one of the app's screens, is on top, and the call permission is
        // not granted.
        val screen = Robolectric.buildActivity(Activity::class.java).setup().get()
        alarm("860000000000001")
        service.dialogAlarm!!.findViewById<View>(R.id.txt_contact_phone).performClick()
        // The permission request is made from that screen.
        assertEquals(listOf(Manifest.permission.CALL_PHONE), shadowOf(screen).lastRequestedPermission.requestedPermissions.toList())
    }

    @Test
    fun aPublicationComesBackFromAParcel() {
        val parcel = Parcel.obtain()
        parcel.writeParcelable(Publication(EMQUtils.getTopicAlarm(), "{}", 1, true), 0)
        // The write leaves the position at the end, so it is rewound before reading; otherwise the
        // read would start past the data.
        parcel.setDataPosition(0)
        val publication = parcel.readParcelable<Publication>(Publication::class.java.classLoader)!!
        assertEquals("{}", publication.payload)
        assertTrue(publication.isRetained)
    }

    @Test
    fun deviceDataReachesTheOpenPage() {
        connected()
        val web = MainActivity.getCurrentFrag()!!.requireView().findViewById<WebView>(R.id.web_main_map)
        // Returns the JSON argument of the page's last CallbackGasAlarmMessage call for this imei,
        // or null. For "CallbackGasAlarmMessage('860000000000002', '{…}');" it keeps the text
        // between "', '" and the last "');".
        fun pageData(): JSONObject? = shadowOf(web).lastEvaluatedJavascript?.takeIf { it.startsWith("CallbackGasAlarmMessage('860000000000002', '") }
                ?.let { JSONObject(it.substringAfter("', '").substringBeforeLast("');")) }

        Cloud.post("/device/data", JSONObject().put("imei", "860000000000002").put("data", JSONObject().put("temperature", 61.5)))
        Cloud.idleUntil { pageData() != null }
        // The delta of 0.0 requires the exact value that was posted.
        assertEquals(61.5, pageData()!!.getDouble("temperature"), 0.0)
        assertEquals("860000000000002", pageData()!!.getString("imei"))

        // the "alldata" shape: the page gets that entry's serviceData
        Cloud.post("/device/data", JSONObject().put("imei", "860000000000002").put("alldata", true).put("data", JSONObject().put("temperature", 62)))
        // The wait compares the new value (62), so it does not end on the earlier 61.5 call.
        Cloud.idleUntil { pageData()?.optInt("temperature") == 62 }
        // In this shape the page receives the entry's serviceData, which has no imei field.
        assertFalse(pageData()!!.has("imei"))
    }
}
