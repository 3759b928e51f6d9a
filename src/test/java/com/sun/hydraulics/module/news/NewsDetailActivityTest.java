/*
 * Opens NewsDetailActivity through its toActivity starter and then builds the activity from the
 * intent that MainActivity recorded. It checks articles fetched from TestServer by id. For article
 * 1, the loaded HTML holds an img tag whose src is the server host plus /img/news_1.png, and the
 * text view is hidden. Article 2 hides the web view and shows plain text instead. With no id the
 * screen finishes with a toast, and with an unknown id the list never gets its header.
 */
package com.sun.hydraulics.module.news;

import static com.sun.hydraulics.MainActivityTest.start;
import static com.sun.hydraulics.MainActivityTest.waitFor;
import static com.sun.hydraulics.module.news.NewsFragmentTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;

import com.sun.hydraulics.AppTestRunner;
import com.sun.hydraulics.MainActivity;
import com.sun.hydraulics.R;
import com.sun.hydraulics.module.news.model.NewsModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import standin.TestServer;

@RunWith(AppTestRunner.class)
public class NewsDetailActivityTest {

    private static NewsDetailActivity open(MainActivity main, String id) {
        NewsModel news = new NewsModel();
        news.id = id;
        NewsDetailActivity.toActivity(main, news);
        // toActivity only records the start under Robolectric, so the recorded intent is built
        // into a real activity here.
        Intent intent = shadowOf(main).getNextStartedActivity();
        return Robolectric.buildActivity(NewsDetailActivity.class, intent).setup().get();
    }

    @Test
    public void showsTheArticleFromTheServerWithItsBodyAsPageOrText() {
        MainActivity main = start();
        NewsDetailActivity withPicture = open(main, "1");
        ListView list = withPicture.findViewById(R.id.list);
        // The header is added once the article arrives, so a count of 1 means loading is done.
        waitFor(() -> list.getHeaderViewsCount() == 1);
        View header = withPicture.getWindow().getDecorView();
        assertEquals("New release: relief valve", text(header, R.id.title));
        assertEquals("2020-05-28 10:00:00", text(header, R.id.date));
        ImageView image = withPicture.findViewById(R.id.img_thumb);
        waitFor(() -> image.getDrawable() != null);
        WebView web = withPicture.findViewById(R.id.web);
        // baseUrl ends in "/api/public/"; removing that suffix leaves scheme, host and port.
        String host = TestServer.get().baseUrl().replace("/api/public/", "");
        assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("<img src=\"" + host + "/img/news_1.png\"/>"));
        assertEquals(View.GONE, withPicture.findViewById(R.id.content).getVisibility());
        // A link that no installed app opens leaves the screen as it is.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "nosuchapp://page"));

        NewsDetailActivity textOnly = open(main, "2");
        waitFor(() -> textOnly.<ListView>findViewById(R.id.list).getHeaderViewsCount() == 1);
        assertEquals(View.GONE, textOnly.findViewById(R.id.web).getVisibility());
        assertEquals(View.VISIBLE, textOnly.findViewById(R.id.content).getVisibility());
        assertEquals("This month's seminar covers how to choose and install the relief valve.",
                text(textOnly.getWindow().getDecorView(), R.id.content));
    }

    @Test
    public void withoutAnArticleTheScreenClosesOrStaysEmpty() throws Exception {
        MainActivity main = start();
        // Only create() runs, because the screen already finishes inside onCreate.
        NewsDetailActivity none = Robolectric.buildActivity(NewsDetailActivity.class, new Intent(main, NewsDetailActivity.class)).create().get();
        assertTrue(none.isFinishing());
        assertEquals("错误的新闻ID", ShadowToast.getTextOfLatestToast());

        NewsDetailActivity unknown = open(main, "999");
        // A fixed wait instead of waitFor, since the expected result is that nothing happens,
        // which leaves no condition to wait for.
        for (int i = 0; i < 10; i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper();
        }
        assertEquals(0, unknown.<ListView>findViewById(R.id.list).getHeaderViewsCount());
    }
}
