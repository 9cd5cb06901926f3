/*
 * Login observer that a real-time replay registers for a device. On a failed login it reports "4"
 * with 99 to the owner's play window, if that window still exists.
 */
package com.lorreno.opensdk.runnable;

import com.lorreno.opensdk.media.LCOpenSDK_PlayWindow;
import com.lorreno.opensdk.media.LoginListener;

class RealReplayObserver implements LoginListener.ILoginObserver {
    final ReplayEasy4ipRunnable owner;

    RealReplayObserver(ReplayEasy4ipRunnable owner) {
        this.owner = owner;
    }

    @Override
    public void onLoginFailed(String deviceID) {
        LCOpenSDK_PlayWindow playWindow = this.owner.windowRef.get();
        if (playWindow == null)
            return;
        playWindow.onPlayerResult("4", 99);
    }

    /**
     * Login progress events are ignored; only failure is reported.
     */
    @Override
    public void onLoginProgress(int currentcount,String urlString,int index) {

    }
}
