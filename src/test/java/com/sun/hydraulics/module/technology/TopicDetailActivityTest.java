/*
 * Tests the older topic page, which loads a topic from the server by id or from the topics tab's
 * static local list by index. The first test covers a topic with HTML shown in the WebView, a
 * text-only topic shown in a TextView, and a local topic whose favourite mark stays hidden. The
 * second favours a topic while logged in and reopens it to see the mark kept. It then opens an
 * unknown id and an index past the local list, and both leave the title empty.
 */
package com.sun.hydraulics.module.technology;

import static com.sun.hydraulics.MainActivityTest.waitFor;
import static com.sun.hydraulics.module.news.NewsFragmentTest.text;
import static com.sun.hydraulics.module.technology.TechTopicsFragmentTest.logIn;
import static com.sun.hydraulics.module.technology.TechTopicsFragmentTest.mark;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;

import com.sun.hydraulics.AppTestRunner;
import com.sun.hydraulics.R;
import com.sun.hydraulics.module.technology.model.TopicIndexModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

@RunWith(AppTestRunner.class)
public class TopicDetailActivityTest {

    private static TopicDetailActivity open(Intent intent) {
        return Robolectric.buildActivity(TopicDetailActivity.class, intent).setup().get();
    }

    /**
     * The helper treats the favourite mark becoming visible as the sign that the server's topic
     * has arrived.
     */
    private static TopicDetailActivity byId(String id) {
        TopicDetailActivity page = open(new Intent().putExtra("id", id));
        waitFor(() -> page.findViewById(R.id.favor_im).getVisibility() == View.VISIBLE);
        return page;
    }

    @Test
    public void aTopicByIdFromTheServerOrALocalOneByIndex() {
        TopicDetailActivity page = byId("201");
        View screen = page.getWindow().getDecorView();
        assertEquals("Relief valves: selection", text(screen, R.id.topic_title));
        assertEquals("2020-05-28 10:00:00", text(screen, R.id.time));
        waitFor(() -> page.<ImageView>findViewById(R.id.thumbnail).getDrawable() != null);
        WebView web = page.findViewById(R.id.web);
        // HTML content is loaded as data with a base URL, and it includes an image tag for the
        // topic_101 image.
        assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("/img/topic_101.png\"/>"));
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "nosuchapp://page"));
        // When the WebView shows the content, the plain content view is hidden; for the text-only
        // topic it is the other way round.
        assertEquals(View.GONE, page.findViewById(R.id.content).getVisibility());
        assertEquals(R.drawable.to_favorite, mark(page.findViewById(R.id.favor_im)));

        TopicDetailActivity textOnly = byId("202");
        assertEquals(View.GONE, textOnly.findViewById(R.id.web).getVisibility());
        assertEquals("Tighten the relief valve to the stated torque and check the seals are whole.",
                text(textOnly.getWindow().getDecorView(), R.id.content));

        TopicIndexModel local = new TopicIndexModel();
        local.post_title = "Local topic";
        local.published_time = "2019-12-05";
        local.post_content = "<p>Read from the bundled data.</p>";
        local.isLocal = true;
        // Replacing the static local list with one topic lets index 0 pick it without the topics
        // tab.
        TechTopicsFragment.loaclTopicData = Collections.singletonList(local);
        TopicDetailActivity fromList = open(new Intent().putExtra(TopicDetailActivity.TOPIC_FROM_LOCAL_DATA, true).putExtra("index", 0));
        View localScreen = fromList.getWindow().getDecorView();
        assertEquals("Local topic", text(localScreen, R.id.topic_title));
        // The paragraph tags are dropped, so only the plain text is shown.
        assertEquals("Read from the bundled data.", text(localScreen, R.id.content));
        assertEquals(View.GONE, fromList.findViewById(R.id.favor_im).getVisibility());
    }

    @Test
    public void favouringKeepsOnTheServerAndMissingTopicsShowNothing() {
        logIn("topicpage");
        View favourite = byId("203").findViewById(R.id.favor_im);
        favourite.performClick();
        waitFor(() -> mark(favourite) == R.drawable.favorite_success);
        // A newly opened page for the same id shows the mark the server kept.
        assertEquals(R.drawable.favorite_success, mark(byId("203").findViewById(R.id.favor_im)));

        TopicDetailActivity unknown = open(new Intent().putExtra("id", "999"));
        // An unknown id ends in a "Failed" toast, and no topic fields are filled.
        waitFor(() -> "Failed".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("", text(unknown.getWindow().getDecorView(), R.id.topic_title));
        TopicDetailActivity outOfRange = open(new Intent().putExtra(TopicDetailActivity.TOPIC_FROM_LOCAL_DATA, true).putExtra("index", 5));
        assertEquals("", text(outOfRange.getWindow().getDecorView(), R.id.topic_title));
    }
}
