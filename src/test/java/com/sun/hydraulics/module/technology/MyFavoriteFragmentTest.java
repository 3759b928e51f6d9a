/*
 * Covers the favourites list under the main screen's technology section, reusing helpers from the
 * topics and news tests. The first test favours topics from the topics list, then checks how the
 * favourites list follows several events. These are unfavouring on a topic page, being shown
 * again, a language change and logging out, which empties it. The second test opens the favourites
 * while requests fail, so the list stays empty, and then shows that a manual refresh loads it once
 * requests work again.
 */
package com.sun.hydraulics.module.technology;

import static com.sun.hydraulics.MainActivityTest.waitFor;
import static com.sun.hydraulics.module.news.NewsFragmentTest.layOut;
import static com.sun.hydraulics.module.news.NewsFragmentTest.offline;
import static com.sun.hydraulics.module.news.NewsFragmentTest.text;
import static com.sun.hydraulics.module.technology.TechTopicsFragmentTest.logIn;
import static com.sun.hydraulics.module.technology.TechTopicsFragmentTest.mark;
import static com.sun.hydraulics.module.technology.TechTopicsFragmentTest.topics;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ListView;

import com.sun.hydraulics.AppTestRunner;
import com.sun.hydraulics.MainActivity;
import com.quavatra.base.util.RhythmUtil;
import com.sun.hydraulics.R;
import com.sun.hydraulics.module.MsgModel.MessageModel;
import com.sun.hydraulics.module.setting.activity.LanguageActivity;
import com.sun.hydraulics.module.technology.model.TopicIndexModel;
import com.sun.hydraulics.module.user.SunUserCenter;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

@RunWith(AppTestRunner.class)
public class MyFavoriteFragmentTest {

    /**
     * Taps the favourite mark in a laid-out row and waits until that row's mark is built from
     * favorite_success.
     */
    private static void favour(ListView topics, int row) {
        topics.getChildAt(row).findViewById(R.id.favor_im_con).performClick();
        waitFor(() -> mark(topics.getChildAt(row).findViewById(R.id.favor_im)) == R.drawable.favorite_success);
    }

    /**
     * Idling the main looper lets the tab switch's fragment transaction run; the favourites
     * fragment is the child tagged "1" of the fragment tagged "tab2".
     */
    private static MyFavoriteFragment favourites(MainActivity main) {
        main.findViewById(R.id.my_favorites_tab_tv).performClick();
        ShadowLooper.idleMainLooper();
        return (MyFavoriteFragment) main.getSupportFragmentManager().findFragmentByTag("tab2")
                .getChildFragmentManager().findFragmentByTag("1");
    }

    @Test
    public void theUsersFavouritesFollowUnfavouringAndLogOut() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        logIn("favourites");
        ListView topics = topics(main);
        favour(topics, 0);
        favour(topics, 2);
        ListView list = favourites(main).getView().findViewById(R.id.tech_listview);
        waitFor(() -> list.getCount() == 2);
        layOut(list);
        // Row 0 of the topics list is the selection topic, so here it comes second, after the
        // topic favoured from row 2.
        assertEquals("Relief valves: troubleshooting", text(list.getChildAt(0), R.id.title));
        assertEquals("Relief valves: selection", text(list.getChildAt(1), R.id.title));

        // Unfavoured on its page, the topic leaves the list on coming back.
        list.performItemClick(list.getChildAt(1), 1, 0);
        // Pausing and stopping the main activity stands for leaving it for the detail page; the
        // later restart and resume bring the list back without the unfavoured topic.
        controller.pause().stop();
        // The detail page is built from the intent that the item click made the main activity
        // start.
        TopicDetailActivity1 page = Robolectric.buildActivity(TopicDetailActivity1.class, shadowOf(main).getNextStartedActivity()).setup().get();
        View favourite = page.findViewById(R.id.favor_im);
        waitFor(() -> favourite.getVisibility() == View.VISIBLE);
        favourite.performClick();
        waitFor(() -> mark(favourite) == R.drawable.to_favorite);
        controller.restart().resume();
        assertEquals(1, list.getCount());
        layOut(list);
        assertEquals("Relief valves: troubleshooting", text(list.getChildAt(0), R.id.title));

        // Shown again, the list is fetched anew.
        main.findViewById(R.id.tech_topics_tab_tv).performClick();
        // A third topic is favoured while the favourites tab is hidden, so a count of 2 after
        // showing the tab again proves that the list was reloaded.
        favour(topics, 1);
        favourites(main);
        waitFor(() -> list.getCount() == 2);

        // After the last page, a language change still loads the list anew in that language.
        RhythmUtil.saveValue("app_language", LanguageActivity.CHINA);
        // Posting the language-change event after saving Chinese as the app language reloads the
        // list, and the wait checks that the first title arrived in Chinese.
        EventBus.getDefault().post(new MessageModel(MessageModel.MSG_CHANGE_LANGUAGE));
        waitFor(() -> "溢流阀：安装与拆卸".equals(((TopicIndexModel) list.getItemAtPosition(0)).post_title));

        SunUserCenter.logout();
        // Idling lets the logout take effect, after which the list holds no rows.
        ShadowLooper.idleMainLooper();
        assertEquals(0, list.getCount());
    }

    @Test
    public void afterAFailedLoadARefreshStillLoads() throws Exception {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        logIn("offline");
        favour(topics(main), 0);
        MyFavoriteFragment favourites;
        // Requests fail only while offline() is open; waiting for the swipe indicator to stop
        // marks the end of the failed first load.
        try (AutoCloseable off = offline()) {
            favourites = favourites(main);
            SwipeRefreshLayout swipe = favourites.getView().findViewById(R.id.swipeRefreshLayout);
            waitFor(() -> !swipe.isRefreshing());
        }
        ListView list = favourites.getView().findViewById(R.id.tech_listview);
        assertEquals(0, list.getCount());
        // The refresh is called directly, after requests work again, and loads the single
        // favourite.
        favourites.onRefresh();
        waitFor(() -> list.getCount() == 1);
    }
}
