/*
 * Immutable holder for the arguments of one live view. The constructor sets every field once, and
 * the getters return them unchanged with no checks or defaults, so an imageSize of -1 is stored as
 * -1.
 */
package com.lorreno.opensdk.media;

/**
 * Arguments of a live view: bateMode is the stream (0 main, 1 assist), imageSize the picture size
 * asked of the device (-1 for its default).
 */
public class LCOpenSDK_ParamReal {

    private final String accessToken;

    private final String deviceID;

    private final String psk;

    private final int channelId;

    private final int bateMode;

    private final boolean opt;

    private final String playToken;

    private final boolean openAudio;

    private final int imageSize;

    /**
     * The parameter order is not the field order: channelId comes before psk, and playToken before
     * bateMode. A call written in field order would silently swap psk with channelId's neighbours,
     * so callers must follow this signature.
     */
    public LCOpenSDK_ParamReal(String accessToken, String deviceID, int channelId, String psk, String playToken,
                               int bateMode, boolean opt, boolean openAudio, int imageSize) {
        this.accessToken = accessToken;
        this.deviceID = deviceID;
        this.channelId = channelId;
        this.psk = psk;
        this.playToken = playToken;
        this.bateMode = bateMode;
        this.opt = opt;
        this.openAudio = openAudio;
        this.imageSize = imageSize;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public String getDeviceID() {
        return deviceID;
    }

    public String getPsk() {
        return psk;
    }

    public int getChannelId() {
        return channelId;
    }

    public int getBateMode() {
        return bateMode;
    }

    public boolean isOpt() {
        return opt;
    }

    public String getPlayToken() {
        return playToken;
    }

    public boolean isOpenAudio() {
        return openAudio;
    }

    public int getImageSize() {
        return imageSize;
    }
}
