/*
 * Checks DBHelper's log store through its shared instance. saveDataToDB takes a JSON array of
 * strings, getLogData returns the stored strings that are not yet marked uploaded, and setIsUpLoad
 * marks them.
 */
package com.lorreno.opensdk.data;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DBHelperTest {

    /**
     * One shared instance serves every test, so state left by one test would reach the next
     * without setUp.
     */
    private final DBHelper db = DBHelper.getInstance();

    @Before
    public void setUp() {
        // Marking everything uploaded and then cleaning makes each test start with nothing
        // pending.
        db.setIsUpLoad();
        db.cleanLogData();
    }

    @Test
    public void aStoredLogRowIsReadBackUntilUploaded() throws Exception {
        assertEquals(1, db.saveDataToDB("[\"{\\\"event\\\":\\\"realPlay\\\"}\",\"second\"]"));

        assertEquals(1, db.getDBCount());
        assertEquals(Arrays.asList("{\"event\":\"realPlay\"}", "second"), db.getLogData());
        db.setIsUpLoad();
        assertEquals(0, db.getLogData().size());
    }

    @Test
    public void aReadTakesSixRowsAtMost() throws Exception {
        for (int i = 0; i < 7; i++) {
            db.saveDataToDB("[\"" + i + "\"]");
        }

        // Seven strings are saved, but one read returns only the first six, in the order they were
        // saved.
        assertEquals(Arrays.asList("0", "1", "2", "3", "4", "5"), db.getLogData());
    }
}
