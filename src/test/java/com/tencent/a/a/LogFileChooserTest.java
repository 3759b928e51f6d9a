/*
 * Two tests build a g over a JUnit temporary folder, lay out files of chosen sizes, call a() or
 * b(), and compare sorted listings. Three settings change from test to test. They are named
 * maxCount, maxSize and maxAge. The first test expects a() to pick a file in today's date folder
 * by its number and to delete the lowest-numbered ones over the count. The second expects b() to
 * delete only the date folders that are older than the age limit.
 */
package com.tencent.a.a;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.sun.hydraulics.AppTestRunner;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Arrays;

/** com.tencent.a.a.g: which log file of today's folder to write to, and purging old date folders. */
@RunWith(AppTestRunner.class)
public class LogFileChooserTest {
    /**
     * 24 * 3600 * 1000 = 86,400,000 ms. The long last factor keeps this constant and products such
     * as 10 * DAY in long arithmetic.
     */
    private static final long DAY = 24 * 3600 * 1000L;

    /**
     * A new folder is made for each test and deleted after it, so files never carry over from one
     * test to the next.
     */
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    /**
     * Only the count, size and age vary between tests; the other constructor arguments stay fixed.
     */
    private static g logs(File root, int maxCount, int maxSize, long maxAge) {
        return new g(root, maxCount, maxSize, 4096, "Tracer.File", 10000, 10, ".log", maxAge);
    }

    /**
     * Writes size zero bytes and replaces any file of that name, which is how 10.log later grows
     * to 101 bytes.
     */
    private static void file(File dir, String name, int size) throws Exception {
        try (FileOutputStream out = new FileOutputStream(new File(dir, name))) {
            out.write(new byte[size]);
        }
    }

    /**
     * File.list gives no set order, so the names are sorted before comparing. The sort is by text,
     * so "10.log" comes before "2.log".
     */
    private static String[] names(File dir) {
        String[] names = dir.list();
        Arrays.sort(names);
        return names;
    }

    @Test
    public void todaysFolderGivesTheCurrentFileAndDropsTheOldestBeyondTheCount() throws Exception {
        File root = temp.getRoot();
        File today = new File(root, new SimpleDateFormat("yyyy-MM-dd").format(System.currentTimeMillis()));
        assertEquals(new File(today, "1.log"), logs(root, 2, 100, Long.MAX_VALUE).a());
        assertTrue(today.isDirectory());

        file(today, "1.log", 10);
        file(today, "2.log", 10);
        file(today, "10.log", 10);
        // notes.txt has no .log ending, and both listings below expect it to survive.
        file(today, "notes.txt", 10);
        // Ordered by number, so 10.log is the current one; only the newest two stay.
        assertEquals(new File(today, "10.log"), logs(root, 2, 100, Long.MAX_VALUE).a());
        // With a count of 2, 1.log is expected to be gone. 2.log and 10.log stay, each 10 bytes
        // and under the limit of 100.
        assertArrayEquals(new String[]{"10.log", "2.log", "notes.txt"}, names(today));

        // Over the size limit: the next number, and room is made for it.
        file(today, "10.log", 101);
        // 101 is more than 100. 2.log is then expected to be removed, and 11.log is not in the
        // listing, so the call is not expected to create it.
        assertEquals(new File(today, "11.log"), logs(root, 2, 100, Long.MAX_VALUE).a());
        assertArrayEquals(new String[]{"10.log", "notes.txt"}, names(today));
    }

    @Test
    public void purgeRemovesDateFoldersOlderThanTheMaximumAge() throws Exception {
        File root = temp.getRoot();
        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
        long now = System.currentTimeMillis();
        File old = new File(root, day.format(now - 10 * DAY));
        // 10 days back is past the 5-day limit below, and 1 day back is within it. "crash" is not
        // a date at all.
        File recent = new File(root, day.format(now - DAY));
        File other = new File(root, "crash");
        for (File dir : new File[]{old, recent, other}) {
            dir.mkdirs();
            file(dir, "1.log", 10);
        }
        logs(root, 5, 100, 5 * DAY).b();
        assertFalse(old.exists());
        assertTrue(recent.exists() && other.exists());
        // The folder that is kept is expected to keep its contents too.
        assertArrayEquals(new String[]{"1.log"}, names(recent));
    }
}
