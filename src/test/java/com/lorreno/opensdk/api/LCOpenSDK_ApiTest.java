/*
 * Checks that LCOpenSDK_Api.initOpenApi refuses InitParams whose token (the last argument) is
 * empty. Any Exception type passes, and Robolectric runs the test on a plain Application.
 */
package com.lorreno.opensdk.api;

import static org.junit.Assert.assertThrows;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LCOpenSDK_ApiTest {

    @Test
    public void startWithoutATokenIsRefused() {
        final Application app = RuntimeEnvironment.getApplication();
        assertThrows(Exception.class, () -> LCOpenSDK_Api.initOpenApi(new InitParams(app, "cloud.example", "")));
    }
}
