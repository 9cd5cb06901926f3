/*
 * Configures DHLog to write files into a temporary folder. It logs one line and waits for it in
 * today's file ending _0, then grows that file to 500 KiB and expects the next line in the file
 * ending _1. Lines reach the file after the log call has returned, so each check polls.
 */
package com.velvara.mobile.utility.log;

import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DHLogTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void writesTheDaysFileAndStartsANewOnePastItsSize() throws Exception {
        DHLog.initDHLogConfigration(new DHLogConfiguration.Builder().tag("Test").debug(true).writetofile(true)
                .logfolder(folder.getRoot().getPath()).build());
        // The expected names use the local date as yyyy-MM-dd, followed by the file index.
        String day = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        File first = new File(folder.getRoot(), "DHlogs_" + day + "_0.txt");
        File second = new File(folder.getRoot(), "DHlogs_" + day + "_1.txt");

        DHLog.i("first line");
        waitFor(first, "first line");
        try (RandomAccessFile file = new RandomAccessFile(first, "rw")) {
            // Pads the file to 500 × 1024 = 512000 bytes, which the test expects to be past the
            // size at which DHLog starts a new file.
            file.setLength(500 * 1024);
        }
        DHLog.e("Alarm", "second line");
        // The line logged with tag "Alarm" is expected to contain "Alarm:".
        waitFor(second, "Alarm:");
        DHLog.uninit();
    }

    private static void waitFor(File file, String text) throws Exception {
        // Polls up to 100 × 20 ms = 2 s, until the file exists and holds the text.
        for (int i = 0; i < 100 && !(file.exists() && new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8).contains(text)); i++) {
            Thread.sleep(20);
        }
        // Reads once more so a miss fails with a message naming the file and text; a file that
        // never appeared makes readAllBytes throw instead.
        assertTrue(file + " holds " + text, new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8).contains(text));
    }
}
