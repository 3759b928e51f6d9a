/*
 * Exercises the technology topics list in the main screen and provides helpers that the favourites
 * and topic page tests import. The mark helper reads which drawable a favourite icon was built
 * from, logIn registers a new account and saves it as the current user, and topics opens the tab
 * and lays out the first rows. The main test covers paging, the login prompt for a logged-out
 * favourite, favouring, refresh, the detail page and its link handling, a failing favourite
 * request, and reloads on refresh or a language change. The last test checks that recreating the
 * host keeps one child fragment.
 */
package com.sun.hydraulics.module.technology;

import static com.sun.hydraulics.MainActivityTest.start;
import static com.sun.hydraulics.MainActivityTest.waitFor;
import static com.sun.hydraulics.module.news.NewsFragmentTest.failing;
import static com.sun.hydraulics.module.news.NewsFragmentTest.layOut;
import static com.sun.hydraulics.module.news.NewsFragmentTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.sun.hydraulics.AppTestRunner;
import com.sun.hydraulics.MainActivity;
import com.quavatra.base.util.RhythmUtil;
import com.sun.hydraulics.R;
import com.sun.hydraulics.module.MsgModel.MessageModel;
import com.sun.hydraulics.module.setting.activity.LanguageActivity;
import com.sun.hydraulics.module.setting.login.Accounts;
import com.sun.hydraulics.module.setting.login.LoginActivity;
import com.sun.hydraulics.module.technology.manager.FavoriteManger;
import com.sun.hydraulics.module.technology.model.TopicIndexModel;
import com.sun.hydraulics.module.user.SunUserCenter;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import standin.TestServer;

@RunWith(AppTestRunner.class)
public class TechTopicsFragmentTest {

    /** The drawable the favourite mark shows. */
    static int mark(View icon) {
        // Robolectric records the resource a drawable was created from, so comparing it with
        // R.drawable ids tells favorite_success from to_favorite.
        return shadowOf(icon.getBackground()).getCreatedFromResId();
    }

    static void logIn(String tag) {
        // The registration result is saved straight into the user center, so the user is logged in
        // without the login screen.
        SunUserCenter.saveUserStatus(Accounts.register(Accounts.email(tag), "pass12345"));
    }

    static ListView topics(MainActivity main) {
        main.findViewById(R.id.tab_technology).performClick();
        ListView list = main.findViewById(R.id.tech_listview);
        // The test waits for the first page to arrive, then lays the list out so that getChildAt
        // returns real rows.
        waitFor(() -> list.getCount() > 0);
        layOut(list);
        return list;
    }

    @Test
    public void pagesOfTopicsWithFavouritesAndTheirPage() throws Exception {
        MainActivity main = start();
        ListView list = topics(main);
        // The first page holds 20 topics; reaching row 19 loads the next page, which adds one more
        // to make 21.
        assertEquals(20, list.getCount());
        assertEquals("Relief valves: selection", text(list.getChildAt(0), R.id.title));
        list.setSelection(19);
        layOut(list);
        waitFor(() -> list.getCount() == 21);
        list.setSelection(0);
        layOut(list);

        // Logged out, the favourite mark asks to log in.
        list.getChildAt(0).findViewById(R.id.favor_im_con).performClick();
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(main.getString(R.string.need_login_in_hint), ((TextView) ask.findViewById(android.R.id.message)).getText().toString());
        // Pressing the positive button of the login prompt, then idling so the posted work runs,
        // starts LoginActivity.
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        logIn("topics");
        list.getChildAt(0).findViewById(R.id.favor_im_con).performClick();
        waitFor(() -> mark(list.getChildAt(0).findViewById(R.id.favor_im)) == R.drawable.favorite_success);
        // Logged in after the tab was shown, a refresh still shows the marks the server holds.
        TechTopicsFragment tab = (TechTopicsFragment) main.getSupportFragmentManager().findFragmentByTag("tab2")
                .getChildFragmentManager().findFragmentByTag("0");
        SwipeRefreshLayout swipe = tab.getView().findViewById(R.id.swipeRefreshLayout);
        tab.onRefresh();
        waitFor(() -> !swipe.isRefreshing());
        layOut(list);
        assertEquals(R.drawable.favorite_success, mark(list.getChildAt(0).findViewById(R.id.favor_im)));

        // A tap opens the page, with the favourite state from the server; unfavouriting there shows in the list.
        list.performItemClick(list.getChildAt(0), 0, 0);
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(TopicDetailActivity1.class.getName(), intent.getComponent().getClassName());
        TopicDetailActivity1 detail = Robolectric.buildActivity(TopicDetailActivity1.class, intent).setup().get();
        WebView web = detail.findViewById(R.id.web);
        // The page URL comes from the base URL with "api/public/" replaced by the path of topic
        // 201 and the English language parameter.
        assertEquals(TestServer.get().baseUrl().replace("api/public/", "page/topics/201?lang=en"), shadowOf(web).getLastLoadedUrl());
        // With checkActivities on, starting an activity that nothing resolves throws, so returning
        // true here shows that the client consumes a link no app can open.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "nosuchapp://page"));
        View favourite = detail.findViewById(R.id.favor_im);
        waitFor(() -> favourite.getVisibility() == View.VISIBLE);
        assertEquals(R.drawable.favorite_success, mark(favourite));
        favourite.performClick();
        waitFor(() -> mark(favourite) == R.drawable.to_favorite);
        layOut(list);
        // Unfavouring on the detail page shows up in row 0 of the list once the list is laid out
        // again.
        assertEquals(R.drawable.to_favorite, mark(list.getChildAt(0).findViewById(R.id.favor_im)));

        // Answered with an error status, a favourite request is reported failed and marks nothing.
        int[] code = {-1};
        try (AutoCloseable failing = failing()) {
            FavoriteManger.getInstance().toTopicFavorite(true, main, SunUserCenter.getUserId(), "101", new FavoriteManger.FavoriteListener() {
                @Override
                public void favResult(int result, String msg) {
                    code[0] = result;
                }
            });
            waitFor(() -> code[0] == 0);
        }
        layOut(list);
        // The failed request for topic 101 leaves row 0 unmarked.
        assertEquals(R.drawable.to_favorite, mark(list.getChildAt(0).findViewById(R.id.favor_im)));

        // A refresh while the next page loads, and a language change after the last page, load the first page anew.
        list.setSelection(19);
        layOut(list);
        // This refresh is issued while the second page is still being requested, and afterwards
        // the first item is still the first page's first topic.
        tab.onRefresh();
        waitFor(() -> !swipe.isRefreshing());
        assertEquals("Relief valves: selection", ((TopicIndexModel) list.getItemAtPosition(0)).post_title);
        list.setSelection(19);
        layOut(list);
        // All 21 topics are loaded again before the language change, so the reload is tested after
        // the last page.
        waitFor(() -> list.getCount() == 21);
        RhythmUtil.saveValue("app_language", LanguageActivity.CHINA);
        EventBus.getDefault().post(new MessageModel(MessageModel.MSG_CHANGE_LANGUAGE));
        waitFor(() -> "溢流阀：选型要点".equals(((TopicIndexModel) list.getItemAtPosition(0)).post_title));
    }

    @Test
    public void recreatedTheTabKeepsOneTopicsList() {
        ActivityController<FragmentActivity> host = Robolectric.buildActivity(FragmentActivity.class).setup();
        // commitNow adds the fragment at once, and recreate destroys and restores the host;
        // exactly one child fragment afterwards means the restored topics list is not joined by a
        // second one.
        host.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, new TechnologyFragment(), "tech").commitNow();
        host.recreate();
        assertEquals(1, host.get().getSupportFragmentManager().findFragmentByTag("tech").getChildFragmentManager().getFragments().size());
    }
}
