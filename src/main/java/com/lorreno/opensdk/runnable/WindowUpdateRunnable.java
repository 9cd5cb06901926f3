/*
 * Runs one of three actions on a weakly held play window: update, synchronous stop or asynchronous
 * stop. The action is chosen by which constructor built the task.
 */
package com.lorreno.opensdk.runnable;

import com.lorreno.common.play.PlayWindow;
import com.lorreno.opensdk.media.RunnableRest;

import java.lang.ref.WeakReference;

public class WindowUpdateRunnable extends RunnableRest {

    private WeakReference<PlayWindow> windowRef;

    /**
     * Null for an update; otherwise the window is stopped, asynchronously when true.
     */
    private Boolean stopAsync;

    public WindowUpdateRunnable(PlayWindow playWindow) {
        this.windowRef = new WeakReference<PlayWindow>(playWindow);
    }

    public WindowUpdateRunnable(PlayWindow playWindow, boolean isAsync) {
        this(playWindow);
        this.stopAsync = isAsync;
    }

    @Override
    public void run(long timeCode) {
        PlayWindow playWindow = windowRef.get();
        if (playWindow == null) {
            return;
        }

        // The one-argument constructor leaves stopAsync null, so tasks built with it only update.
        if (stopAsync == null) {
            playWindow.update();
        } else if (stopAsync) {
            playWindow.stopAsync(true);
        } else {
            playWindow.stop();
        }
    }
}
