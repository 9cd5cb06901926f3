/*
 * Shows or hides a play window when the task runs, following the visible flag given at
 * construction. Nothing happens once the weakly held window has been collected.
 */
package com.lorreno.opensdk.runnable;

import com.lorreno.common.play.PlayWindow;
import com.lorreno.opensdk.media.RunnableRest;

import java.lang.ref.WeakReference;

public class WindowVisibilityRunnable extends RunnableRest {
    private boolean visible = false;
    private WeakReference<PlayWindow> windowRef;
    public WindowVisibilityRunnable(PlayWindow window, boolean visible) {
        windowRef = new WeakReference<PlayWindow>(window);
        this.visible = visible;
    }

    @Override
    public void run(long timeCode) {
        PlayWindow playWindow = windowRef.get();
        if (playWindow == null) {
            return;
        }
        if (visible) {
            playWindow.show();
        } else {
            playWindow.hide();
        }
    }
}
