/*
 * Checks LOG.initLog: disk logging turns on either through the log window's saved switch or
 * through the yts.datlog system property, and the CSV log folder is emptied in both the on and the
 * off case. With logging on, each call adds a line whose comma-separated fields include the level,
 * the tag and the message. With logging off, nothing is written to the folder.
 */
package com.lordalia.stvgamesdk.plugin.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.lordalia.stvgamesdk.plugin.log.CsvFormatStrategy;
import com.lordalia.stvgamesdk.plugin.windows.LogWindow;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class LOGTest {

    @After
    public void tearDown() {
        // yts.datlog is a JVM-wide system property, so it is cleared after each test to keep it
        // from turning logging on in the other tests.
        System.clearProperty("yts.datlog");
    }

    /** An old log file in the disk folder; initLog must remove it. */
    private File oldLog() throws Exception {
        // mkdirs lets old.csv be written even before the folder exists. The method returns the
        // folder rather than the file, so callers can count or read everything in it.
        File dir = new File(CsvFormatStrategy.getLogFolder());
        dir.mkdirs();
        File old = new File(dir, "old.csv");
        Files.write(old.toPath(), "old".getBytes(StandardCharsets.UTF_8));
        return dir;
    }

    public static String readAll(File dir) throws Exception {
        StringBuilder sb = new StringBuilder();
        // listFiles returns null when the folder is missing or unreadable; that case reads as an
        // empty string instead of throwing.
        File[] files = dir.listFiles();
        for (File f : files == null ? new File[0] : files) {
            sb.append(new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8));
        }
        return sb.toString();
    }

    @Test
    public void logWindowSwitchOnClearsFolderAndWritesDiskLine() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Saving the log window's switch as on before initLog is what turns DEBUG on in this test.
        PreferenceUitl.getInstance(app).saveBoolean(LogWindow.KEY_LOG_OPEN, true);
        File dir = oldLog();

        LOG.initLog(app);
        assertTrue(LOG.DEBUG);
        // The old.csv written above must be gone right after init, before anything is logged.
        assertEquals(0, dir.listFiles().length);

        LOG.i("PayTag", "hello disk");
        String text = readAll(dir);
        // Passing text as the assertion message shows the whole folder content on failure. The
        // expected fragment starts with a comma because at least one field comes before the level.
        assertTrue(text, text.contains(",INFO,PayTag,hello disk"));
        assertFalse(text.contains("old"));
    }

    @Test
    public void datlogSwitchesOnWithoutLogWindow() throws Exception {
        System.setProperty("yts.datlog", "1");
        LOG.initLog(RuntimeEnvironment.getApplication());
        // CC writes at WARN under the STV_SDK tag, as the expected fragment requires.
        LOG.CC("from datlog");
        assertTrue(readAll(new File(CsvFormatStrategy.getLogFolder())).contains(",WARN,STV_SDK,from datlog"));
    }

    @Test
    public void switchOffStillClearsFolderButWritesNothing() throws Exception {
        // This test sets neither the window switch nor yts.datlog, so DEBUG stays false. The
        // folder is still emptied, and neither e nor json adds anything, leaving readAll empty.
        File dir = oldLog();
        LOG.initLog(RuntimeEnvironment.getApplication());
        assertFalse(LOG.DEBUG);
        LOG.e("T", "not written");
        LOG.json("{\"a\":1}");
        assertEquals("", readAll(dir));
    }
}
