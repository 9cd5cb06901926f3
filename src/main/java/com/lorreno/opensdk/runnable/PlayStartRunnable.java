/*
 * Starts playback on a play window as a queued task. It fetches the device's status and builds a
 * stream path from the window's video parameters plus the device's encryption flag and ability
 * string. It then asks for a play address and hands the player parameters, as JSON, to the
 * window's player. After each network call, a true result from getBreakPoint with the task's
 * timeCode ends the task before the window is touched. Failures go to the window listener with
 * mErrorCode and 99. The window is held weakly, so a collected window makes the task return at
 * once.
 */
package com.lorreno.opensdk.runnable;

import com.lorreno.common.play.PlayerParam;
import com.lorreno.opensdk.media.Device;
import com.lorreno.opensdk.media.LCOpenSDK_PlayWindow;
import com.lorreno.opensdk.media.RunnableRest;

import java.lang.ref.WeakReference;

public class PlayStartRunnable extends RunnableRest {

    private WeakReference<LCOpenSDK_PlayWindow> windowRef;

    public PlayStartRunnable(LCOpenSDK_PlayWindow playWindow) {
        this.windowRef = new WeakReference<LCOpenSDK_PlayWindow>(playWindow);
    }

    @Override
    public void run(long timeCode) {
        LCOpenSDK_PlayWindow playWindow = this.windowRef.get();
        if (playWindow == null) {
            return;
        }

        // The returned device is read only on the "0" branch below, where mErrorCode is tested.
        Device device = getDeviceStatus(playWindow.getVideoParameter().getAccessToken(), playWindow.getVideoParameter().getDeviceId(), "");
        if (getBreakPoint(timeCode)) {
            return;
        }
        if (mErrorCode.equals("0")) {
            String streamApi;
            if (playWindow.getVideoParameter().getPlayType() == 1) //实时
            {
                // Ability checks use substring contains, and both RTSV1 and RTSV2 add "/RTSV1".
                // For example, channel 0 and stream 1 on an encrypted device whose abilities
                // include RTSV2 and TCM give /real/0/1/encrypt/RTSV1/TCM.
                streamApi = "/real" + "/" + playWindow.getVideoParameter().getChannelId()
                        + "/" + playWindow.getVideoParameter().getStreamId();
                if (device.isEncrypt())
                    streamApi += "/encrypt";
                if (device.getAbility().contains("RTSV1") || device.getAbility().contains("RTSV2"))
                    streamApi += "/RTSV1";
                if (device.getAbility().contains("TCM"))
                    streamApi += "/TCM";
            } else if (playWindow.getVideoParameter().getPlayType() == 3) //纯回放
            {
                // Times are divided by 1000, so a start of 5000 and an end of 65000 give the
                // segment "5-65".
                String time = playWindow.getVideoParameter().getStartTime() / 1000 + "-" + playWindow.getVideoParameter().getEndTime() / 1000;
                streamApi = "/playback" + "/" + playWindow.getVideoParameter().getChannelId()
                        + "/" + time;
                if (device.isEncrypt())
                    streamApi += "/encrypt";
                if (device.getAbility().contains("PBSV1") || device.getAbility().contains("PBSV2"))
                    streamApi += "/PBSV1";
                if (device.getAbility().contains("TCM"))
                    streamApi += "/TCM";
            } else            //历史(拉流)
            {
                // Any play type other than 1 or 3 addresses the recording by its record id instead
                // of a time range.
                streamApi = "/playback" + "/" + playWindow.getVideoParameter().getRecordId();
                if (device.isEncrypt())
                    streamApi += "/encrypt";
                if (device.getAbility().contains("PBSV1") || device.getAbility().contains("PBSV2"))
                    streamApi += "/PBSV1";
                if (device.getAbility().contains("TCM"))
                    streamApi += "/TCM";
            }

            String strURL = getPlayAddress(streamApi, playWindow.getVideoParameter().getAccessToken(), playWindow.getVideoParameter().getDeviceId(), false, "first", -1);
            if (getBreakPoint(timeCode)) {
                return;
            }
            // A null address means the lookup failed, and it is reported with mErrorCode and 99.
            if (strURL != null)//获取播放地址成功
            {
                PlayerParam param;
                // The player's encryption mode is 0 or 1 from the device flag, replaced by 3
                // whenever the abilities contain TCM.
                int isEncrypt = device.isEncrypt() ? 1 : 0;
                if (device.getAbility().contains("TCM"))
                    isEncrypt = 3;
                // Devices having any of the four stream abilities get the longer PlayerParam
                // constructor; its first argument is true for every play type except real-time.
                if (device.getAbility().contains("PBSV1") || device.getAbility().contains("RTSV1")
                        || device.getAbility().contains("PBSV2") || device.getAbility().contains("RTSV2")) {
                    param = new PlayerParam(playWindow.getVideoParameter().getPlayType() != 1, strURL, "", "", isEncrypt, playWindow.getVideoParameter().getDeviceId(), 0.0, playWindow.getVideoParameter().getDeviceId(),
                            "", 0, "", false);
                } else {
                    param = new PlayerParam(playWindow.getVideoParameter().getPlayType() != 1, strURL, isEncrypt, playWindow.getVideoParameter().getDeviceId(), 0.0);
                }
                param.setContext(playWindow.getCustomContext());

                playWindow.getPlayWindow().startPlay(param.toJsonString());
            } else {
                playWindow.getWindowListener().onPlayerResult(playWindow.getIndex(), mErrorCode, 99);
            }
        } else {
            playWindow.getWindowListener().onPlayerResult(playWindow.getIndex(), mErrorCode, 99);
            return;
        }
        // Video parameters are cleared after a start or an address failure, but the status-error
        // branch above returns first and leaves them set.
        playWindow.setVideoParameter(null);
    }
}
