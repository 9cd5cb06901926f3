package com.velvara.mobile.utility.music;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.os.Vibrator;

/**
 * music 播放
 */

public class DHMusicPlayer {

    private Context mContext;
    private int mSoundId = -1;
    private MediaPlayer mMediaPlayer;
    private SoundPool mSoundPool;
    boolean isMediaPlayer;
    private int mStreamId;
    private int mRingRes;
    private Vibrator mVibrator;

    private boolean isPlaying;
    private boolean mLoop;
    private boolean isSupportVibrate;
    private boolean useNotificationStream;

    /**
     * 如果是使用 MediaPlayer 来播放 music 。
     *
     * @param mContext
     * @param path     music 的绝对路径。
     */
    public DHMusicPlayer(Context mContext, boolean useNotificationStream, String path) {
        this.mContext = mContext;
        this.isMediaPlayer = true;
        this.useNotificationStream = useNotificationStream;
        mMediaPlayer = new MediaPlayer();
        try {
            mMediaPlayer.setAudioStreamType(useNotificationStream ? AudioManager.STREAM_NOTIFICATION : AudioManager.STREAM_MUSIC);
            mMediaPlayer.setDataSource(path);
            mMediaPlayer.prepare();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 构造函数。
     * 使用 android 资源管理器可以管理的 资源
     *
     * @param mContext
     * @param isMediaPlayer if true use {@link MediaPlayer} , if false use {@link SoundPool}
     * @param ringResourceId ring resource id
     */
    public DHMusicPlayer(Context mContext, boolean isMediaPlayer, int ringResourceId) {
        this.mContext = mContext;
        this.isMediaPlayer = isMediaPlayer;
        this.mRingRes = ringResourceId;
        init();
    }

    /**
     * 构造函数。
     * 使用 android 资源管理器可以管理的 资源
     *
     * @param mContext
     * @param isMediaPlayer if true use {@link MediaPlayer} , if false use {@link SoundPool}
     * @param useNotificationStream true 使用通知音频流，false 使用音乐音频流
     * @param ringResourceId ring resource id
     */
    public DHMusicPlayer(Context mContext, boolean isMediaPlayer, boolean useNotificationStream, int ringResourceId) {
        this.mContext = mContext;
        this.isMediaPlayer = isMediaPlayer;
        this.mRingRes = ringResourceId;
        this.useNotificationStream = useNotificationStream;
        init();
    }

    /**
     * init mediaPlayer or soundPlayer
     */
    private void init() {
        if (isMediaPlayer) {
            // the stream is chosen before the player is prepared: afterwards it would take no effect
            AudioManager am = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
            mMediaPlayer = MediaPlayer.create(mContext, mRingRes, new AudioAttributes.Builder()
                    .setLegacyStreamType(useNotificationStream ? AudioManager.STREAM_NOTIFICATION : AudioManager.STREAM_MUSIC).build(), am.generateAudioSessionId());
        } else {
            mSoundPool = new SoundPool(10, useNotificationStream ? AudioManager.STREAM_NOTIFICATION : AudioManager.STREAM_MUSIC, 5);
            // the ring loads in the background: one asked for before it is ready plays once it is loaded
            mSoundPool.setOnLoadCompleteListener((soundPool, sampleId, status) -> {
                if (isPlaying && status == 0) {
                    mStreamId = soundPool.play(sampleId, 1f, 1f, 1, mLoop ? -1 : 0, 1f);
                }
            });
            mSoundId = mSoundPool.load(mContext, mRingRes, 1);
        }
    }

    /**
     * play ring from begin 播放声音
     *
     * @param nloop neover stop when ture
     */
    public void playRing(boolean nloop) {
        if (isPlaying) {
            stopRing();
        }

        if (isMediaPlayer) {
            mMediaPlayer.setLooping(nloop);
            mMediaPlayer.start();
        } else {
            AudioManager am = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);

            float streamVolumeMax = am
                    .getStreamMaxVolume(useNotificationStream ? AudioManager.STREAM_NOTIFICATION : AudioManager.STREAM_MUSIC);

            float volumnRatio = streamVolumeMax / streamVolumeMax;
            mLoop = nloop;
            mStreamId = mSoundPool.play(mSoundId, volumnRatio, volumnRatio, 1, nloop ? -1 : 0, 1f);
        }

        if (isSupportVibrate && mVibrator != null) {
            mVibrator.vibrate(200);
        }

        isPlaying = true;
    }

    /**
     * 暂停播放声音
     */
    public void pauseRing() {
        if (isMediaPlayer) {
            mMediaPlayer.pause();
        } else {
            mSoundPool.pause(mStreamId);
        }

        if (isSupportVibrate && mVibrator != null) {
            mVibrator.cancel();
        }

        isPlaying = false;
    }

    /**
     * 停止播放声音
     */
    public void stopRing() {
        if (isMediaPlayer) {
            mMediaPlayer.stop();
            try {
                mMediaPlayer.prepare();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            mSoundPool.stop(mStreamId);
        }

        if (isSupportVibrate && mVibrator != null) {
            mVibrator.cancel();
        }

        isPlaying = false;
    }

    /**
     * 释放 mSoundPool 或 mMediaPlayer
     */
    public void release() {
        if (isMediaPlayer) {
            if (mMediaPlayer != null) {
                mMediaPlayer.stop();
                mMediaPlayer.release();
                mMediaPlayer = null;
            }
        } else {
            if (mSoundPool != null) {
                if (mSoundId != -1) {
                    mSoundPool.unload(mSoundId);
                }

                mSoundPool.stop(mStreamId);
                mSoundPool.release();
                mSoundPool = null;
            }
        }

        if (isSupportVibrate && mVibrator != null) {
            mVibrator.cancel();
        }

        isPlaying = false;
    }

    /**
     * 是否支持震动
     */
    public void setSupportVibrate(boolean isSupportVibrate) {
        this.isSupportVibrate = isSupportVibrate;
        if (isSupportVibrate) {
            //get Vibrator service
            mVibrator = (Vibrator) mContext.getSystemService(Context.VIBRATOR_SERVICE);
        }
    }
}
