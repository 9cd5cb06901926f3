/*
 * Starts LCOpenSDK_SoftAPConfig with a Handler running on its own HandlerThread, then waits up to
 * five seconds for a message with MSG_WHAT and arg1 0.
 */
package com.lorreno.opensdk.softap;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.lorreno.opensdk.api.InitParams;
import com.lorreno.opensdk.api.LCOpenSDK_Api;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LCOpenSDK_SoftAPConfigTest {

    @Test
    public void theDevicesAnswerReachesTheHandler() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        LCOpenSDK_Api.initOpenApi(new InitParams(app, "cloud.example", "token-1"));
        final LinkedBlockingQueue<Message> answers = new LinkedBlockingQueue<>();
        HandlerThread thread = new HandlerThread("answers");
        thread.start();
        // The handler runs on its own looper, so the answer can be handled while the test thread
        // is blocked in poll.
        Handler handler = new Handler(thread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // A copy is queued, because the looper recycles the delivered Message once
                // handleMessage returns.
                answers.add(Message.obtain(msg));
            }
        };

        // Called first so the start begins with no configuration already running.
        LCOpenSDK_SoftAPConfig.cancel();
        LCOpenSDK_SoftAPConfig.startSoftAPConfig("home", "secret", "SN0001", "SC01", true, handler, 1000);

        Message answer = answers.poll(5, TimeUnit.SECONDS);
        assertEquals(LCOpenSDK_SoftAPConfig.MSG_WHAT, answer.what);
        assertEquals(0, answer.arg1);
        // Ends the handler thread so it does not outlive the test.
        thread.quit();
    }
}
