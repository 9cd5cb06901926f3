package com.lorreno.opensdk.media;

/**
 * What the play tasks share: the key that opens play tokens and whether the AH key service has
 * been initialised.
 */
public class LCOpenSDK_Strore {

    private static final LCOpenSDK_Strore instance = new LCOpenSDK_Strore();

    private String key;

    private volatile boolean initAhServiceSuccess;

    public static LCOpenSDK_Strore getInstance() {
        return instance;
    }

    public String getKey() {
        return key;
    }

    public boolean isInitAhServiceSuccess() {
        return initAhServiceSuccess;
    }

    public void setInitAhServiceSuccess(boolean initAhServiceSuccess) {
        this.initAhServiceSuccess = initAhServiceSuccess;
    }
}
