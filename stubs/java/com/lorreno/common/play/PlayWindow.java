/*
 * The constructor adds a black View over the whole of the given layout, and getPlayerId numbers
 * instances from 1 across the process under a class lock. Every visibility, colour and removal
 * change is posted to that View, so any thread may call them. Play, seek, resume and stop only
 * flip the playing and audio flags. Zoom and pan just multiply the scale or add up offsets until
 * resetScale, while the speed and gesture listener are stored and never read.
 */
package com.lorreno.common.play;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;

import com.lorreno.opensdk.media.GestureListener;
import com.lorreno.opensdk.media.PlayerListenerAdapter;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the vendor's native player (it decodes and draws the device's stream, which can't
 * be had here). It shows a black surface in the given layout, records what it was asked to play
 * (getPlayParam) and reports at once to its listener that the stream plays (RTSP source 0, code
 * "4"), under the context the play call carried. There is no picture, so snapshots and recordings
 * fail (-1).
 */
public class PlayWindow {

    private static int playerCount;

    private final int playerId;

    private final View surface;

    private volatile PlayerListenerAdapter playerListener;

    private volatile String playParam;

    private volatile boolean playing;

    private volatile boolean audioOn;

    private float scale = 1.0f;

    private float translateX;

    private float translateY;

    private float playSpeed = 1.0f;

    private GestureListener gestureListener;

    public PlayWindow(Context context, ViewGroup viewGroup, boolean software) {
        synchronized (PlayWindow.class) {
            playerId = ++playerCount;
        }
        surface = new View(context);
        surface.setBackgroundColor(Color.BLACK);
        viewGroup.addView(surface, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public int getPlayerId() {
        return playerId;
    }

    public void setPlayerListener(PlayerListenerAdapter playerListener) {
        this.playerListener = playerListener;
    }

    public void setGestureListener(GestureListener gestureListener) {
        this.gestureListener = gestureListener;
    }

    /** The JSON of the last play call (PlayerParam), null before one. */
    public String getPlayParam() {
        return playParam;
    }

    public boolean isPlaying() {
        return playing;
    }

    public void play(String param) {
        startPlay(param);
    }

    public int startPlay(String param) {
        playParam = param;
        playing = true;
        PlayerListenerAdapter listener = playerListener;
        if (listener != null) {
            String context = null;
            try {
                context = new JSONObject(param).optString("context", null);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            listener.onPlayerResult(context, "4", 0);
        }
        return 0;
    }

    public int playAudio() {
        audioOn = true;
        return 0;
    }

    public int stopAudio() {
        audioOn = false;
        return 0;
    }

    public void setEnabled(boolean audioOn) {
        this.audioOn = audioOn;
    }

    public void stop() {
        playing = false;
        audioOn = false;
    }

    public void stopAsync(boolean isAsync) {
        stop();
    }

    public void seek(long utcTime) {
        playing = true;
    }

    public void seekAsync(long utcTime) {
        seek(utcTime);
    }

    public void resume() {
        playing = true;
    }

    public void resumeAsync() {
        resume();
    }

    public void update() {
        surface.postInvalidate();
    }

    public void show() {
        setSurfaceVisibility(View.VISIBLE);
    }

    public void hide() {
        setSurfaceVisibility(View.INVISIBLE);
    }

    public void showPlayRander() {
        show();
    }

    public void hidePlayRander() {
        hide();
    }

    private void setSurfaceVisibility(final int visibility) {
        surface.post(new Runnable() {
            @Override
            public void run() {
                surface.setVisibility(visibility);
            }
        });
    }

    public void setCleanScreenColor(int red, int green, int blue, int opaque, int playerId) {
        final int color = Color.argb(opaque, red, green, blue);
        surface.post(new Runnable() {
            @Override
            public void run() {
                surface.setBackgroundColor(color);
            }
        });
    }

    public void releaseSubView() {
        surface.post(new Runnable() {
            @Override
            public void run() {
                if (surface.getParent() instanceof ViewGroup) {
                    ((ViewGroup) surface.getParent()).removeView(surface);
                }
            }
        });
    }

    public void setStreamCallback(int screen) {
    }

    public void setPlaySpeed(float playSpeed) {
        this.playSpeed = playSpeed;
    }

    public boolean setSEnhanceMode(int enhanceMode) {
        return true;
    }

    public int startRecord(String path, int filter, long fileSize) {
        return -1;
    }

    public int stopRecord() {
        return -1;
    }

    public boolean isRecording() {
        return false;
    }

    public int snapShot(String path) {
        return -1;
    }

    public int getWidth() {
        return surface.getWidth();
    }

    public int getHeight() {
        return surface.getHeight();
    }

    public float getScale() {
        return scale;
    }

    public void resetScale() {
        scale = 1.0f;
        translateX = 0;
        translateY = 0;
    }

    public void doEZoomBegin() {
    }

    public void doEZooming(float factor) {
        scale *= factor;
    }

    public void doEZoomEnd() {
    }

    public boolean doTranslateBegin() {
        return true;
    }

    public void doTranslating(float deltaX, float deltaY) {
        translateX += deltaX;
        translateY += deltaY;
    }

    public boolean doTranslateEnd() {
        return true;
    }

    public float getTranslateX() {
        return translateX;
    }

    public float getTranslateY() {
        return translateY;
    }
}
