/*
 * Plays a sound file through DHMusicPlayer with vibration on. Through Robolectric shadows it then
 * checks the MediaPlayer the player created (data source, playing state, notification stream) and
 * a 200 ms vibration.
 */
package com.velvara.mobile.utility.music;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Vibrator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DHMusicPlayerTest {

    @Test
    public void playsTheGivenSoundOnTheAskedStreamAndVibratesWhenAsked() {
        Application app = RuntimeEnvironment.getApplication();
        String sound = "/sdcard/ring.ogg";
        // Registers a 1000 ms length with no preparation delay. Robolectric's MediaPlayer refuses
        // a data source it has no media info for.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(sound), new ShadowMediaPlayer.MediaInfo(1000, 0));
        final List<MediaPlayer> players = new ArrayList<>();
        // Collects every MediaPlayer created from here on, so the test can reach the one
        // DHMusicPlayer builds as players.get(0).
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));

        DHMusicPlayer musicPlayer = new DHMusicPlayer(app, true, sound);
        musicPlayer.setSupportVibrate(true);
        musicPlayer.playRing(false);

        assertEquals(DataSource.toDataSource(sound), shadowOf(players.get(0)).getDataSource());
        assertTrue(players.get(0).isPlaying());
        assertEquals(AudioManager.STREAM_NOTIFICATION, shadowOf(players.get(0)).getTheAudioStreamType());
        // The shadow Vibrator reports the length of the last vibration requested: 200 ms.
        assertEquals(200, shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
    }
}
