package com.lorreno.opensdk.media;

import com.lorreno.opensdk.listener.LCOpenSDK_EventListener;

/**
 * Ties the touch gestures of one window (index) to the window's listener.
 */
public class GestureListener {

    private final LCOpenSDK_EventListener eventListener;

    private final int index;

    public GestureListener(LCOpenSDK_EventListener eventListener, int index) {
        this.eventListener = eventListener;
        this.index = index;
    }
}
