/*
 * Plays notification sounds and drives device vibration from one shared instance. msgPlayer acts
 * as a gate: while a message sound is playing, further message-sound requests return at once, and
 * the gate clears when playback completes or stopMsgMusic runs. PlayMusic uses its own player with
 * no gate. Vibrate starts a background thread that loops while isVibrate is set, so stopVibrate or
 * the built-in count ends it. Sound and vibration each honour a user setting that defaults to
 * "on".
 */
package com.calrezo.SmartFire.manage

import android.content.Context
import android.media.MediaPlayer
import android.os.Vibrator
import com.calrezo.SmartFire.MyApplication
import com.calrezo.SmartFire.R
import com.calrezo.SmartFire.utils.UsefullUtils

/**
 * 声音和震动的管理类
 */
class MusicManger private constructor() {

    private var player: MediaPlayer? = null
    /**
     * Non-null exactly while a message sound is active; both playMsgMusic overloads test it first.
     */
    private var msgPlayer: MediaPlayer? = null
    private var music: MediaPlayer? = null
    private var vibrator: Vibrator? = null
    private var isVibrate = false
    /**
     * Reset to 0 by each Vibrate call and advanced by the vibration thread.
     */
    var vibrationCount = 0

    companion object {
        private  var manager: MusicManger?=null

        /**
         * Creates the instance on the first call and returns it on every later call.
         */
        @Synchronized
        fun getInstance(): MusicManger {
            //双重检查，避免多线程同一时间多次创建
            if (manager == null) {
                synchronized(MusicManger::class.java) {
                    if (manager == null) {
                        manager = MusicManger()
                    }
                }
            }
            return manager!!
        }
    }

    fun playMsgMusic(alarmType: Int) {
        if (msgPlayer != null) {
            return
        }

        try {
            // Types 1 and 5 get the alarm sound; every other type gets the message sound. This
            // overload does not read the voice setting.
            if (alarmType == 1 || alarmType == 5) {
                msgPlayer = MediaPlayer.create(MyApplication.myApplication, R.raw.alarm)
            } else {
                msgPlayer = MediaPlayer.create(MyApplication.myApplication, R.raw.message)
            }
            msgPlayer!!.start()
            msgPlayer!!.setOnCompletionListener(object : MediaPlayer.OnCompletionListener {
                override fun onCompletion(player: MediaPlayer) {
                    // Releasing and nulling here reopens the gate for the next message sound.
                    msgPlayer!!.release()
                    msgPlayer = null
                }

            })
        } catch (e: Exception) {
            MyApplication.logger.e(e)
            // If MediaPlayer.create returned null, the !! throws, msgPlayer is still null here and
            // there is nothing to release.
            if (msgPlayer != null) {
                msgPlayer!!.stop()
                msgPlayer!!.release()
                msgPlayer = null
            }
        }

    }


    fun playAlarmMusic() {}

    fun playMsgMusic(fileName: String) {
        //已经有收到信息了 不播放新的
        if (msgPlayer != null) {
            return
        }
        //根据用户设置，选择是否播放
        val musicStatus: String = UsefullUtils.getSetting("setting_msg_voice", "on")
        if ("off" == musicStatus) {
            return
        }

        try {
            // Only these two exact names pick their own sound; any other name, including an empty
            // one, falls back to the message sound.
            if (fileName == "alarm.mp3") {
                msgPlayer = MediaPlayer.create(MyApplication.myApplication, R.raw.alarm)
            } else if (fileName == "alarm_119.mp3") {
                msgPlayer = MediaPlayer.create(MyApplication.myApplication, R.raw.alarm_119)
            } else {
                msgPlayer = MediaPlayer.create(MyApplication.myApplication, R.raw.message)
            }
            msgPlayer!!.start()
            msgPlayer!!.setOnCompletionListener(object : MediaPlayer.OnCompletionListener {
                override fun onCompletion(player: MediaPlayer) {
                    msgPlayer!!.release()
                    msgPlayer = null
                }

            })
        } catch (e: Exception) {
            MyApplication.logger.e(e)
            if (msgPlayer != null) {
                msgPlayer!!.stop()
                msgPlayer!!.release()
                msgPlayer = null
            }
        }

    }

    fun playCommingMusic() {}

    fun PlayMusic(resID: Int) {
        try {
            music = MediaPlayer.create(MyApplication.myApplication, resID)
            music!!.start()
            // each sound's player is released once it has played out
            music!!.setOnCompletionListener(object : MediaPlayer.OnCompletionListener {
                override fun onCompletion(player: MediaPlayer) {
                    player.release()
                    // Each call overwrites music, so a player that finishes after a newer one was
                    // started must not clear the newer reference.
                    if (music === player) music = null
                }

            })
        } catch (e: Exception) {
            MyApplication.logger.e(e)
            if (music != null) {
                music!!.stop()
                music!!.release()
                music = null
            }
        }

    }

    /**
     * The field is cleared even when stop or release throws, so a failed player cannot block later
     * message sounds.
     */
    fun stopMsgMusic() {
        if (msgPlayer != null) {
            try {
                msgPlayer!!.stop()
                msgPlayer!!.release()
                msgPlayer = null
            } catch (e: Exception) {
                MyApplication.logger.e(e)
                msgPlayer = null
            }

        }
    }

    fun stop() {
        if (player != null) {
            player!!.stop()
            player!!.release()
            player = null
        }
    }

    fun Vibrate() {
        if (isVibrate) {
            return
        }
        //根据用户设置，选择是否播放
        val vibrationStatus: String = UsefullUtils.getSetting("setting_msg_vibration", "on")
        if ("off" == vibrationStatus) {
            return
        }
        // Starting at 0, the loop vibrates with the count at 0, 1, 2 and 3. After the pass at 3,
        // the check 3 > 2 clears the flag, giving four 400 ms pulses about one second apart.
        vibrationCount = 0
        // set before the thread starts, so that a second call meanwhile starts no second thread
        isVibrate = true
        object : Thread() {
            override fun run() {
                while (isVibrate) {
                    if (vibrator == null)
                        // The system Vibrator is fetched once and cached for this loop and for
                        // starBtnMusic.
                        vibrator = MyApplication.myApplication.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
                    vibrator!!.vibrate(400)
                    try {
                        Thread.sleep(1000)

                    } catch (e: InterruptedException) {
                        MyApplication.logger.e(e)
                    }

                    if (vibrationCount > 2) {//共震动4次
                        isVibrate = false
                    }
                    vibrationCount++
                }
            }
        }.start()
    }

    /**
     * The loop notices the cleared flag only at its next check, so a pulse and sleep already under
     * way still finish.
     */
    fun stopVibrate() {
        isVibrate = false
    }

    /**
     * Gives a single 300 ms pulse after a 500 ms delay on a new thread. It does not check the
     * vibration setting or isVibrate.
     */
    fun starBtnMusic(context: Context) {
        object : Thread() {
            override fun run() {
                try {
                    Thread.sleep(500)//延迟后触发
                } catch (e: InterruptedException) {
                    MyApplication.logger.e(e)
                }

                if (vibrator == null)
                    vibrator = MyApplication.myApplication.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
                assert(vibrator != null)
                vibrator!!.vibrate(300)
            }
        }.start()
    }
}
