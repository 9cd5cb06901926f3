/*
 * Applies the enabled flag given at construction to a play window when the task runs. The window
 * is held weakly, and the task does nothing once the window has been collected.
 */
package com.lorreno.opensdk.runnable;

import com.lorreno.common.play.PlayWindow;
import com.lorreno.opensdk.media.RunnableRest;

import java.lang.ref.WeakReference;

public class WindowFlagRunnable extends RunnableRest {
    private boolean enable = false;
    private WeakReference<PlayWindow> windowRef;
    public WindowFlagRunnable(PlayWindow window, boolean enable) {
        windowRef = new WeakReference<PlayWindow>(window);
        this.enable = enable;
    }

    @Override
    public void run(long timeCode) {
        PlayWindow playWindow = windowRef.get();
        if (playWindow == null) {
            return;
        }
        playWindow.setEnabled(enable);
    }
}
