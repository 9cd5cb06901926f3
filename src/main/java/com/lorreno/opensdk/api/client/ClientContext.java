package com.lorreno.opensdk.api.client;

import android.content.Context;

/**
 * The application context that the SDK was started with (null before LCOpenSDK_Api.initOpenApi).
 */
public class ClientContext {

    private static Context context;

    public static void setContext(Context context) {
        ClientContext.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static Context getContext() {
        return context;
    }
}
