/*
 * Runs the app under Robolectric from SplashActivity and follows it through at most ten
 * activities, writing a PNG of each one it reaches. start builds each activity from the intent the
 * previous one started, calls settle to let queued and background work finish, and then calls
 * shot. The loop ends when an activity starts nothing or ten screens are saved. shot lays out the
 * activity's decor view and the other window roots that carry its class name. It draws them onto
 * one 480×800 bitmap, dimming the screen behind each dialog and centring the dialog.
 */
package com.calrezo.SmartFire;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.WindowManagerGlobal;
import com.calrezo.SmartFire.activity.SplashActivity;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command (bash stubs/run.sh start): runs the app from its launcher, SplashActivity, and follows it from
 * screen to screen as it goes its own way, saving each screen it reaches (with its dialogs) as target/screens/N-Name.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest {
    @Test
    public void start() throws Exception {
        // mkdirs creates the folder and any missing parents; when the folder already exists it
        // returns false, and that result is ignored.
        new File("target/screens").mkdirs();
        Intent next = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), SplashActivity.class);
        for (int n = 1; next != null && n <= 10; n++) {
            // The intent is passed to buildActivity so its extras reach the new activity. setup
            // runs create, start and resume, and visible attaches the window, so its root appears
            // in WindowManagerGlobal for shot to find.
            Activity activity = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().visible().get();
            settle();
            shot(activity, new File("target/screens", n + "-" + activity.getClass().getSimpleName() + ".png"));
            // Returns null when the activity started nothing, which ends the loop.
            next = shadowOf(activity).getNextStartedActivity();
        }
    }

    /** lets the app's answers from the stand-ins come in */
    private static void settle() throws InterruptedException {
        // Thirty rounds of 100 ms give about three seconds. Each idle runs whatever is queued on
        // the main looper, and each sleep gives background threads time to post their results.
        for (int i = 0; i < 30; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
        }
    }

    private static void shot(Activity activity, File file) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // the activity's own window first, then the dialogs it shows over it
        List<View> roots = new ArrayList<>();
        roots.add(activity.getWindow().getDecorView());
        WindowManagerGlobal windows = WindowManagerGlobal.getInstance();
        for (String name : windows.getViewRootNames()) {
            View root = windows.getRootView(name);
            // Keeps only roots whose name holds the activity's class name between slashes. It
            // skips the decor view already added, so that view is not drawn twice.
            if (name.contains("/" + activity.getClass().getName() + "/") && !roots.contains(root)) roots.add(root);
        }
        for (View root : roots) {
            // The decor view was added first, so every later root is treated as a dialog.
            boolean dialog = root != roots.get(0);
            // Dialogs get at most 440×760, leaving 20 px each side, while the activity fills
            // exactly 480×800. For example, a dialog measuring 400×300 is later moved by (40,
            // 250).
            int w = dialog ? View.MeasureSpec.makeMeasureSpec(440, View.MeasureSpec.AT_MOST) : View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY);
            int h = dialog ? View.MeasureSpec.makeMeasureSpec(760, View.MeasureSpec.AT_MOST) : View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY);
            root.measure(w, h);
            root.layout(0, 0, root.getMeasuredWidth(), root.getMeasuredHeight());
            // save and restore undo the dialog's translate, so the next root starts again at the
            // origin.
            canvas.save();
            if (dialog) {
                // Alpha 0x80 is about half-opaque black laid over everything drawn so far. With
                // two dialogs, the screen behind the second one also dims the first.
                canvas.drawARGB(0x80, 0, 0, 0);
                canvas.translate((480 - root.getMeasuredWidth()) / 2f, (800 - root.getMeasuredHeight()) / 2f);
            }
            root.draw(canvas);
            canvas.restore();
        }
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen: " + file.getPath());
    }
}
