package com.lorreno.opensdk.listener;

import com.lorreno.opensdk.media.LCOpenSDK_PlayWindow;

import java.lang.ref.WeakReference;

/**
 * Hands a window's results to its listener while the window lives; the window is held weakly so
 * that the player does not keep it.
 */
public class LCOpenSDK_EventListenerProxy implements LCOpenSDK_EventListener {

    private final WeakReference<LCOpenSDK_PlayWindow> windowRef;

    private final LCOpenSDK_EventListener eventListener;

    public LCOpenSDK_EventListenerProxy(LCOpenSDK_PlayWindow window, LCOpenSDK_EventListener eventListener) {
        this.windowRef = new WeakReference<LCOpenSDK_PlayWindow>(window);
        this.eventListener = eventListener;
    }

    @Override
    public void onPlayerResult(int index, String code, int resultSource) {
        if (windowRef.get() != null && eventListener != null) {
            eventListener.onPlayerResult(index, code, resultSource);
        }
    }
}
