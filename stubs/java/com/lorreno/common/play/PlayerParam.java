/*
 * Chained constructors fill one JSONObject; the ten-argument playback form sets isPlayback to true
 * and stores offsetTime under "position". Under Android's JSONObject a null value drops its key,
 * and put rethrows a non-finite double's JSONException as IllegalArgumentException.
 */
package com.lorreno.common.play;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the vendor's native player parameters: what a play call asks the player for,
 * handed over as JSON (toJsonString), one key per argument.
 */
public class PlayerParam {

    private final JSONObject json = new JSONObject();

    public PlayerParam(boolean isPlayback, String url, String loginName, String loginPassword, int encryptMode, String psk,
                       double position, String deviceId, String productId, int streamType, String streamKey, boolean isTls) {
        this(isPlayback, url, loginName, loginPassword, encryptMode, psk, position);
        put("deviceId", deviceId);
        put("productId", productId);
        put("streamType", streamType);
        put("streamKey", streamKey);
        put("isTls", isTls);
    }

    public PlayerParam(boolean isPlayback, String url, String loginName, String loginPassword, int encryptMode, String psk,
                       double position) {
        this(isPlayback, url, encryptMode, psk, position);
        put("loginName", loginName);
        put("loginPassword", loginPassword);
    }

    public PlayerParam(boolean isPlayback, String url, int encryptMode, String psk, double position) {
        put("isPlayback", isPlayback);
        put("url", url);
        put("encryptMode", encryptMode);
        put("psk", psk);
        put("position", position);
    }

    public PlayerParam(String url, String slicePrefix, String psk, int encryptMode, int offsetTime, int timeout,
                       int speed, String loginName, String loginPassword, String deviceId) {
        this(true, url, loginName, loginPassword, encryptMode, psk, offsetTime);
        put("slicePrefix", slicePrefix);
        put("timeout", timeout);
        put("speed", speed);
        put("deviceId", deviceId);
    }

    public PlayerParam(String filePath) {
        put("filePath", filePath);
    }

    public PlayerParam(int channelId, int streamType, long playId) {
        put("channelId", channelId);
        put("streamType", streamType);
        put("playId", playId);
    }

    public PlayerParam(int channelId, int streamType, long playId, long beginTime, long endTime, int speed) {
        this(channelId, streamType, playId);
        put("beginTime", beginTime);
        put("endTime", endTime);
        put("speed", speed);
    }

    public void setContext(String context) {
        put("context", context);
    }

    public String toJsonString() {
        return json.toString();
    }

    private void put(String key, Object value) {
        try {
            json.put(key, value);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }
}
