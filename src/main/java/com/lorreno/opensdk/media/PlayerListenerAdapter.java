package com.lorreno.opensdk.media;

import com.lorreno.opensdk.listener.LCOpenSDK_EventListenerProxy;

/**
 * Receives the player's results for one window. A result of an earlier session (its context no
 * longer the window's) is dropped; the others are reported and handed to the window's listener.
 * Source 0 (RTSP) "4", source 1 (cloud) "1" or "3" and source 5 (DHHTTP) "0", "1000" or "4000" mean
 * the stream plays; anything else is a failure.
 */
public class PlayerListenerAdapter {

    private final LCOpenSDK_PlayWindow window;

    private int index;

    private LCOpenSDK_EventListenerProxy eventListener;

    public PlayerListenerAdapter(LCOpenSDK_PlayWindow window) {
        this.window = window;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public void setEventListener(LCOpenSDK_EventListenerProxy eventListener) {
        this.eventListener = eventListener;
    }

    public void onPlayerResult(String context, String code, int resultSource) {
        if (context != null && !context.equals(window.getCustomContext())) {
            return;
        }
        if ((resultSource == 0 && "4".equals(code)) || (resultSource == 1 && ("1".equals(code) || "3".equals(code)))
                || (resultSource == 5 && ("0".equals(code) || "1000".equals(code) || "4000".equals(code)))) {
            window.setPlaying(true);
            window.reportPlaySuccess();
        } else {
            window.reportPlayFailed(code, resultSource);
        }
        if (eventListener != null) {
            eventListener.onPlayerResult(index, code, resultSource);
        }
    }
}
