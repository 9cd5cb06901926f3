/*
 * Stops a play window synchronously when the task runs. The window is held only weakly, so the
 * task is skipped once the window has been collected.
 */
package com.lorreno.opensdk.runnable;

import com.lorreno.common.play.PlayWindow;
import com.lorreno.opensdk.media.RunnableRest;

import java.lang.ref.WeakReference;

public class WindowStopRunnable extends RunnableRest {
    private WeakReference<PlayWindow> windowRef;
    public WindowStopRunnable(PlayWindow playWindow) {
        windowRef = new WeakReference<PlayWindow>(playWindow);
    }
    @Override
    public void run(long timeCode) {
        PlayWindow playWindow = windowRef.get();
        if (playWindow == null) {
            return;
        }
        playWindow.stop();
    }
}
