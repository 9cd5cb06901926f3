package com.lorreno.opensdk.listener;

/**
 * Told the results of a play window (index): code and resultSource as the player or the cloud
 * (source 99) gave them.
 */
public interface LCOpenSDK_EventListener {
    void onPlayerResult(int index, String code, int resultSource);
}
