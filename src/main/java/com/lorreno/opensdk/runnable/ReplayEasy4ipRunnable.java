/*
 * Restarts play on a window over a peer-to-peer connection. It first requires video parameters and
 * a previously obtained P2P port, then fetches the device status and gets a play id from
 * getNetsdk. With that id it starts the player for real-time (type 1) or time-range playback (type
 * 3). It then registers a login observer for the device, so a later login failure reaches the
 * window. Result "4" marks a failed precondition or a failed real-time start; "3" marks a missing
 * play id or another play type; status errors go to the window listener.
 */
package com.lorreno.opensdk.runnable;

import com.lorreno.common.log.Logger;
import com.lorreno.common.play.PlayerParam;
import com.lorreno.opensdk.media.LCOpenSDK_PlayWindow;
import com.lorreno.opensdk.media.LoginListener;
import com.lorreno.opensdk.media.RunnableRest;

import java.lang.ref.WeakReference;

public class ReplayEasy4ipRunnable extends RunnableRest {

    private static final String TAG = "RePlayEasy4ipRunnable";
    /**
     * Package-visible so the replay observers can reach the window; weak, so a queued task does
     * not keep the window alive.
     */
    WeakReference<LCOpenSDK_PlayWindow> windowRef;

    public ReplayEasy4ipRunnable(LCOpenSDK_PlayWindow playWindow) {
        this.windowRef = new WeakReference<LCOpenSDK_PlayWindow>(playWindow);
    }

    @Override
    public void run(long timeCode) {
        LCOpenSDK_PlayWindow playWindow = windowRef.get();
        if (playWindow == null)
            return;

        if(playWindow.getVideoParameter() == null)
        {
            Logger.e(TAG, " RePlayEasy4ipRunnable, Replay failed:[The videoParameter is null]");
            playWindow.onPlayerResult("4",99);
            return;
        }

        if(!playWindow.hasGetP2pPortSuccess())
        {
            Logger.e(TAG, " RePlayEasy4ipRunnable, Replay failed:[Get p2p Port failed]");
            playWindow.onPlayerResult("4",99);
            return;
        }

        //获取设备状态
        getDeviceStatus(playWindow.getVideoParameter().getAccessToken(), playWindow.getVideoParameter().getDeviceId(), "");
        // A true break point ends the task silently, with no result reported.
        if (getBreakPoint(timeCode)) {
            return;
        }
        if (mErrorCode.equals("0")) {
            if (playWindow.getVideoParameter().getPlayType() == 1)   //实时
            {
                //获取地址信息,
                long playid = getNetsdk(playWindow.getVideoParameter().getAccessToken(), playWindow.getVideoParameter().getDeviceId(), 0);
                // The port flag is cleared whether or not a play id came back, so another replay
                // fails the check above until the port is obtained again.
                playWindow.setHasGetP2PPortSuccess(false);
                if (playid != 0) {
                    //播放
                    PlayerParam param = new PlayerParam(playWindow.getVideoParameter().getChannelId(), playWindow.getVideoParameter().getStreamId(), playid);
                    param.setContext(playWindow.getCustomContext());
                    int ret = playWindow.getPlayWindow().startPlay(param.toJsonString());
                    // A nonzero start result is reported as "4", yet the observer is still
                    // registered and the task returns.
                    if (ret != 0) {
                        Logger.e(TAG, "RePlayEasy4ipRunnable, real rePlay failed");
                        playWindow.onPlayerResult("4", 99);
                    }

                    // The window's observer is replaced before registering, so the instance added
                    // for this device is the one just created.
                    playWindow.setLoginObserver(new RealReplayObserver(this));

                    LoginListener.getInstance().addLoginObserver(playWindow.getLoginObserver(), playWindow.getVideoParameter().getDeviceId());
                    return;
                }
            } else if (playWindow.getVideoParameter().getPlayType() == 3)   //纯回放
            {
                //获取地址信息,
                long playid = getNetsdk(playWindow.getVideoParameter().getAccessToken(), playWindow.getVideoParameter().getDeviceId(), 0);
                playWindow.setHasGetP2PPortSuccess(false);
                if (playid != 0) {
                    //播放
                    PlayerParam param = new PlayerParam(playWindow.getVideoParameter().getChannelId(), 1, playid, playWindow.getVideoParameter().getStartTime() / 1000, playWindow.getVideoParameter().getEndTime() / 1000, 0);
                    param.setContext(playWindow.getCustomContext());
                    playWindow.getPlayWindow().startPlay(param.toJsonString());

                    playWindow.setLoginObserver(new PlaybackReplayObserver(this));

                    LoginListener.getInstance().addLoginObserver(playWindow.getLoginObserver(), playWindow.getVideoParameter().getDeviceId());
                    return;
                }
            }
        } else {
            playWindow.getWindowListener().onPlayerResult(playWindow.getIndex(), mErrorCode, 99);
            return;
        }
        // Reached when getNetsdk returns 0 or the play type is neither 1 nor 3.
        playWindow.onPlayerResult("3", 99);
    }
}
