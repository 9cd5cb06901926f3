package com.mm.android.dhqrscanner.api;

/**
 * What a scanner view offers its screen: start (or restart) scanning, the torch, and the pause,
 * resume and destroy steps of the screen's life.
 */
public interface IDHScanner {
    void restartScan();

    void onFlash(boolean on);

    void onScanResume();

    void onScanPause();

    void onScanDestory();

    /** True decodes only the style view's scan rect, false the whole frame. */
    void setScanInRect(boolean inRect);
}
