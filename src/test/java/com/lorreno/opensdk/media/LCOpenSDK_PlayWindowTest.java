/*
 * Drives LCOpenSDK_PlayWindow after initOpenApi with "token-1". Each play or stop call is checked
 * in two ways: by the listener result, and by the JSON that reached the inner play window through
 * getPlayWindow().getPlayParam(), which holds url, context and position. Results can arrive later
 * than the call, so the listener turns each into "resultSource:code" in a blocking queue, and the
 * tests poll with timeouts. A successful start reports "0:4"; a token that was never initialised
 * reports "99:-1" and never reaches the player.
 */
package com.lorreno.opensdk.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.widget.FrameLayout;

import com.lorreno.opensdk.api.InitParams;
import com.lorreno.opensdk.api.LCOpenSDK_Api;
import com.lorreno.opensdk.listener.LCOpenSDK_EventListener;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Locale;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LCOpenSDK_PlayWindowTest {

    /**
     * Thread-safe, because the listener may be called from a thread other than the test's.
     */
    private final LinkedBlockingQueue<String> results = new LinkedBlockingQueue<>();

    private final LCOpenSDK_PlayWindow window = new LCOpenSDK_PlayWindow();

    @Before
    public void setUp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        LCOpenSDK_Api.initOpenApi(new InitParams(app, "cloud.example", "token-1"));
        window.initPlayWindow(app, new FrameLayout(app), 0, false);
        window.setWindowListener(new LCOpenSDK_EventListener() {
            @Override
            public void onPlayerResult(int index, String code, int resultSource) {
                results.add(resultSource + ":" + code);
            }
        });
    }

    @Test
    public void liveViewReachesThePlayerWithTheAskedStream() throws Exception {
        window.playRtspReal("token-1", "SN0001", "SN0001", 2, 1, true);

        assertEquals("0:4", results.poll(5, TimeUnit.SECONDS));
        assertTrue(window.isPlaying());
        JSONObject played = new JSONObject(window.getPlayWindow().getPlayParam());
        assertEquals("rtsp://SN0001/real/2/1", played.getString("url"));
        // The context sent with the play is the window's custom context, which ties later player
        // results to this session.
        assertEquals(window.getCustomContext(), played.getString("context"));
    }

    @Test
    public void liveViewUnderAnUnknownTokenFailsWithoutPlaying() throws Exception {
        window.playRtspReal("other-token", "SN0001", "SN0001", 0, 0, true);

        assertEquals("99:-1", results.poll(5, TimeUnit.SECONDS));
        assertFalse(window.isPlaying());
        assertEquals(null, window.getPlayWindow().getPlayParam());
    }

    @Test
    public void stopEndsThePlayAndDropsTheStoppedSessionsResults() throws Exception {
        window.playRtspReal("token-1", "SN0001", "SN0001", 0, 0, true);
        // Waits for the start result and discards it, so the play has begun before it is stopped.
        results.poll(5, TimeUnit.SECONDS);
        String stoppedContext = window.getCustomContext();

        window.stopRtspReal(false);
        // The stop completes later, so this polls for up to 50 × 20 ms = 1 s.
        for (int i = 0; i < 50 && window.getPlayWindow().isPlaying(); i++) {
            Thread.sleep(20);
        }
        assertFalse(window.getPlayWindow().isPlaying());
        // A start that carries the stopped session's context is replayed on the inner player. No
        // result must arrive within 200 ms, which shows results from an ended session are dropped.
        window.getPlayWindow().startPlay(new JSONObject().put("context", stoppedContext).toString());
        assertEquals(null, results.poll(200, TimeUnit.MILLISECONDS));
    }

    @Test
    public void aReplayedRecordKeepsItsOffset() throws Exception {
        window.playRtspPlaybackByFileName("token-1", "SN0001", "SN0001", 2, "rec-1", 30, true, null);
        assertEquals("0:4", results.poll(5, TimeUnit.SECONDS));

        // Replaying the record must start it again at its offset: 30 in, 30 out of position,
        // compared with a delta of 0.
        window.rePlayByMts(false);

        assertEquals("0:4", results.poll(5, TimeUnit.SECONDS));
        assertEquals(30, new JSONObject(window.getPlayWindow().getPlayParam()).getDouble("position"), 0);
    }

    @Test
    public void aPlayByTimeAsksWithLatinDigitsInAnyLocale() throws Exception {
        Locale before = Locale.getDefault();
        // This locale's default formatting can use non-Latin digits. The URL built under it must
        // still match [0-9_]. The finally block restores the old default so later tests are not
        // affected.
        Locale.setDefault(Locale.forLanguageTag("ar-EG"));
        try {
            window.playRtspPlaybackByUtcTime("token-1", "SN0001", "SN0001", 1, 0, 60000, 0, true, null);
            assertEquals("0:4", results.poll(5, TimeUnit.SECONDS));
        } finally {
            Locale.setDefault(before);
        }
        String url = new JSONObject(window.getPlayWindow().getPlayParam()).getString("url");
        assertTrue(url, url.matches("rtsp://SN0001/playback/1/[0-9_]+-[0-9_]+"));
    }

    @Test
    public void abilitiesMatchWholeTokensIgnoringCase() {
        // Abilities form a comma-separated list matched whole and case-insensitively: "tsv1"
        // matches "TSV1", but "RTSV1" does not, though it contains it. An empty list matches
        // nothing.
        assertTrue(LCOpenSDK_PlayWindow.hasOneOfAbilitys("tsv1,PBSV1", "TSV1"));
        assertFalse(LCOpenSDK_PlayWindow.hasOneOfAbilitys("RTSV1,TSVS", "TSV1", "TSV2"));
        assertFalse(LCOpenSDK_PlayWindow.hasOneOfAbilitys("", "TSV1"));
    }
}
