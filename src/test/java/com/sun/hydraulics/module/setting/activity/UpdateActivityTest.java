/*
 * Tests the data-bag update flow and the path rules behind it. Settings first shows a new-data
 * mark. The update screen then downloads and unpacks the bag, and the main screen's products tab
 * reads the unpacked data. Further tests pin how needUpdate, getCachePath and getCacheImgPath
 * answer as folders and files appear, and how DatabagHelper.unZip names and confines entries. The
 * cache folder is emptied after each test so none starts with a bag already present.
 */
package com.sun.hydraulics.module.setting.activity;

import static com.sun.hydraulics.module.setting.login.Accounts.text;
import static com.sun.hydraulics.MainActivityTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;

import com.quavatra.base.util.RhythmUtil;
import com.sun.hydraulics.AppTestRunner;
import com.sun.hydraulics.MainActivity;
import com.sun.hydraulics.R;
import com.sun.hydraulics.http.InterfaceManager;
import com.sun.hydraulics.module.setting.activity.tool.CacheManager;
import com.sun.hydraulics.module.setting.activity.tool.DatabagHelper;
import com.sun.hydraulics.module.setting.view.CircleProgressView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import standin.StandInServer;

@RunWith(AppTestRunner.class)
public class UpdateActivityTest {

    /** The cache folder outlives the test's application; later tests start without a data bag. */
    @After
    public void dropDataBags() {
        // The false argument is passed to deleteFolderFile as it stands.
        CacheManager.deleteFolderFile(UpdateActivity.CACHE_PATH, false);
    }

    @Test
    public void updateDownloadsUnpacksAndTheCatalogueReadsTheNewData() {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        main.findViewById(R.id.tab_setting).performClick();
        View mark = main.findViewById(R.id.new_data);
        // The mark appears asynchronously after the version check, so the test waits for it.
        waitFor(() -> mark.getVisibility() == View.VISIBLE);

        main.findViewById(R.id.layoutUpdate).performClick();
        IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        UpdateActivity update = Robolectric.buildActivity(UpdateActivity.class, started.intent).setup().get();
        waitFor(() -> update.findViewById(R.id.updatelayout).getVisibility() == View.VISIBLE);
        // The text is the latest-version label, a colon, and the title of the bag StandInServer
        // offers.
        assertEquals(update.getString(R.string.update_latest_version) + ":" + StandInServer.DATABAG_TITLE,
                text(update, R.id.updateText));
        // Clicking the progress text starts the download and unpacking.
        update.findViewById(R.id.progressText).performClick();
        waitFor(() -> update.findViewById(R.id.lasted_text).getVisibility() == View.VISIBLE);
        assertEquals(update.getString(R.string.update_complete), text(update, R.id.lasted_text));
        assertEquals(100, ((CircleProgressView) update.findViewById(R.id.progress)).getCurrent());
        assertEquals(Activity.RESULT_OK, shadowOf(update).getResultCode());

        // The tabs reload at once and the products tab reads the unpacked bag.
        shadowOf(main).receiveResult(started.intent, Activity.RESULT_OK, null);
        waitFor(() -> main.getSourceList() != null);
        // "Logic Elements" as the first category name shows the list was read from the unpacked
        // bag.
        assertEquals("Logic Elements", main.getSourceList().get(0).name);
    }

    @Test
    public void dataBagPathRules() throws Exception {
        String title = "20210101000000";
        // A null title, a title with "../" in front and the current InterfaceManager.version are
        // each refused; a plain new title is accepted.
        assertFalse(UpdateActivity.needUpdate(null));
        assertFalse(UpdateActivity.needUpdate("../" + title));
        assertFalse(UpdateActivity.needUpdate(InterfaceManager.version));
        assertTrue(UpdateActivity.needUpdate(title));
        // Nothing unpacked yet: the bundled data is read.
        assertEquals("", UpdateActivity.getCachePath("category"));
        assertEquals("", UpdateActivity.getCacheImgPath());

        // A bag is laid out as CACHE_PATH, then the title, then the title again as a nested
        // folder.
        String bag = UpdateActivity.CACHE_PATH + title + "/" + title + "/";
        assertTrue(new File(bag).mkdirs());
        // Once that folder exists the title no longer needs an update, and by now the stored
        // "update_databag_version" equals it.
        assertFalse(UpdateActivity.needUpdate(title));
        assertEquals(title, RhythmUtil.getValue("update_databag_version"));
        // With the folder present but no category file, the lookup gives null instead of the empty
        // string; the image path stays empty until data_imgs exists.
        assertNull(UpdateActivity.getCachePath("category", true));
        assertEquals("", UpdateActivity.getCacheImgPath());

        // Only the "_en" variant of the category file exists, so the boolean picks it with true
        // and finds nothing with false.
        File en = new File(bag + "category_0101000000_en.xml");
        assertTrue(en.createNewFile());
        assertTrue(new File(bag + "data_imgs").mkdir());
        assertEquals(en.getPath(), UpdateActivity.getCachePath("category", true));
        assertNull(UpdateActivity.getCachePath("category", false));
        // The image path ends with a slash once data_imgs is present.
        assertEquals(bag + "data_imgs/", UpdateActivity.getCacheImgPath());
    }

    /**
     * Each entry's content is its own name in bytes, and the archive is named by entry count, so
     * two calls with the same count write the same file.
     */
    private static File zip(File dir, String... entries) throws Exception {
        File zip = new File(dir, entries.length + ".zip");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            for (String entry : entries) {
                out.putNextEntry(new ZipEntry(entry));
                out.write(entry.getBytes());
            }
        }
        return zip;
    }

    @Test
    public void unZipMarksPicturesAndKeepsEntriesInsideTheFolder() throws Exception {
        File dir = RuntimeEnvironment.getApplication().getCacheDir();
        File out = new File(dir, "bag");
        List<String> progress = new ArrayList<>();
        // Progress lines are collected in order: one per entry, then the completion line at index
        // 2.
        DatabagHelper.unZip(zip(dir, "v/data_imgs/a.png", "v/data_imgs/b.JPG"), out.getPath(), progress::add);
        // A .png entry is written with an underscore appended, while b.JPG keeps its name.
        assertTrue(new File(out, "v/data_imgs/a.png_").exists());
        assertTrue(new File(out, "v/data_imgs/b.JPG").exists());
        assertEquals("正在解压v/data_imgs/a.png", progress.get(0));
        assertTrue(progress.get(2).startsWith("解压完成"));

        // An entry climbing out with "../" makes unZip throw, and nothing lands in the parent
        // folder; a missing archive throws as well.
        assertThrows(RuntimeException.class, () -> DatabagHelper.unZip(zip(dir, "../evil.xml"), out.getPath(), m -> { }));
        assertFalse(new File(dir, "evil.xml").exists());
        assertThrows(RuntimeException.class, () -> DatabagHelper.unZip(new File(dir, "none.zip"), out.getPath(), m -> { }));
    }
}
