/*
 * Checks that the crash handler installs itself as the thread default uncaught-exception handler.
 * Running its report step and then its file step leaves exactly one crash_*.log in the crash
 * folder of the external cache, holding the exception line, a stack frame from this test and the
 * MODEL device field.
 */
package com.cydemex.client.crash;

import android.os.Environment;

import com.cydemex.client.host.HostedTest;

import org.junit.Test;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/**
 * The crash log. The handler kills the process after writing, so the test runs its
 * writing steps (the report, then the file) rather than the uncaught-exception entry.
 */
public class CrashLogTest extends HostedTest {

    @Test
    public void uncaughtExceptionIsWrittenUnderTheCacheDirectory() throws Exception {
        // Mounted external storage is set so that the log goes under the app's external cache
        // directory.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        CrashHandler handler = CrashHandler.getInstance();
        assertSame(handler, Thread.getDefaultUncaughtExceptionHandler());

        // The report built here is what the save step writes, so the two steps must run in this
        // order.
        handler.generateCrashInfo(Thread.currentThread(), new IllegalStateException("crash under test"));
        handler.saveCrashInfoToFile();

        // traversalFile lists the log files the handler has written.
        List<File> logs = handler.traversalFile();
        assertEquals(1, logs.size());
        File log = logs.get(0);
        assertEquals(new File(app.getExternalCacheDir(), "crash"), log.getParentFile());
        assertTrue(log.getName().startsWith("crash_"));
        assertTrue(log.getName().endsWith(".log"));
        String text = new String(Files.readAllBytes(log.toPath()), "UTF-8");
        // Passing the text as the assertion message shows the whole log when the check fails.
        assertTrue(text, text.contains("java.lang.IllegalStateException: crash under test"));
        assertTrue(text, text.contains("at com.cydemex.client.crash.CrashLogTest."));
        assertTrue(text, text.contains("MODEL : "));
    }
}
