/*
 * Tests ProductServer's two category calls, with both English and Chinese names. Each call's
 * callback adds its result to answers, and answer() takes results in arrival order, waiting up to
 * five seconds. A timeout yields null, which then fails the cast or the get that follows. The
 * language saved beforehand decides which names come back, and an unknown category yields the
 * server's message string instead of a list.
 */
package com.sun.hydraulics.module.product.network;

import static org.junit.Assert.assertEquals;

import com.quavatra.base.util.RhythmUtil;
import com.sun.hydraulics.AppTestRunner;
import com.sun.hydraulics.module.product.model.CategoryModel;
import com.sun.hydraulics.module.product.model.CategoryTwoModel;
import com.sun.hydraulics.module.setting.activity.LanguageActivity;

import org.junit.Test;
import org.junit.runner.RunWith;

import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

@RunWith(AppTestRunner.class)
public class ProductServerTest {

    /**
     * Shared by every call in a test; results must be taken in the order the calls were made.
     */
    private final BlockingQueue<Object> answers = new LinkedBlockingQueue<>();

    private Object answer() throws InterruptedException {
        return answers.poll(5, TimeUnit.SECONDS);
    }

    @Test
    @SuppressWarnings("unchecked")
    public void categoriesFromTheServer() throws Exception {
        // The first level comes back as a list of CategoryModel; its first entry has id "4".
        ProductServer.getCategoryIds(answers::add);
        List<CategoryModel> top = (List<CategoryModel>) answer();
        assertEquals("4", top.get(0).id);
        assertEquals("Logic Elements", top.get(0).name);

        ProductServer.getCategoryTwo("4", answers::add);
        List<CategoryTwoModel> second = (List<CategoryTwoModel>) answer();
        // Each second-level entry holds its own childList, so the two assertions read the first
        // child of two different subcategories.
        assertEquals("Pressure Logic Valves", second.get(0).childList.get(0).name);
        assertEquals("Ball Shuttle Valves", second.get(1).childList.get(0).name);
    }

    @Test
    @SuppressWarnings("unchecked")
    public void chineseNamesAndTheServersRefusal() throws Exception {
        // Saving the language before the call makes the request return Chinese names.
        RhythmUtil.saveValue("app_language", LanguageActivity.CHINA);
        ProductServer.getCategoryIds(answers::add);
        assertEquals("逻辑元件", ((List<CategoryModel>) answer()).get(0).name);
        ProductServer.getCategoryTwo("5", answers::add);
        assertEquals("比例减压溢流阀", ((List<CategoryTwoModel>) answer()).get(0).childList.get(0).name);
        // An unknown category: the server's message instead of a list.
        ProductServer.getCategoryTwo("99", answers::add);
        // For id "99" the callback receives a plain String rather than a list, so the unchecked
        // cast is avoided here.
        assertEquals("分类不存在", answer());
    }
}
