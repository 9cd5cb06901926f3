package com.lorreno.opensdk.api;

import com.lorreno.opensdk.SdkInitializer;
import com.lorreno.opensdk.api.client.ApiClientConfig;
import com.lorreno.opensdk.api.client.ClientContext;
import com.lorreno.opensdk.data.SdkInfo;

public class LCOpenSDK_Api {

    /**
     * Starts the SDK: the requests go to params' host and the play tasks open devices with its
     * token.
     *
     * @throws Exception when a parameter is missing (InitParams.checkParam)
     */
    public static void initOpenApi(InitParams params) throws Exception {
        params.checkParam();
        SdkInitializer.init();
        ClientContext.setContext(params.getContext());
        ApiClientConfig.setHost(params.getHost());
        SdkInfo.getInstance().setToken(params.getToken());
    }
}
