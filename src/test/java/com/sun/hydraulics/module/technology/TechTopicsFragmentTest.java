package com.sun.hydraulics.module.technology;

import static com.sun.hydraulics.MainActivityTest.start;
import static com.sun.hydraulics.MainActivityTest.waitFor;
import static com.sun.hydraulics.module.news.NewsFragmentTest.layOut;
import static com.sun.hydraulics.module.news.NewsFragmentTest.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.sun.hydraulics.AppTestRunner;
import com.sun.hydraulics.MainActivity;
import com.sun.hydraulics.R;
import com.sun.hydraulics.module.setting.login.Accounts;
import com.sun.hydraulics.module.setting.login.LoginActivity;
import com.sun.hydraulics.module.user.SunUserCenter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import standin.TestServer;

@RunWith(AppTestRunner.class)
public class TechTopicsFragmentTest {

    /** The drawable the favourite mark shows. */
    static int mark(View icon) {
        return shadowOf(icon.getBackground()).getCreatedFromResId();
    }

    static void logIn(String tag) {
        SunUserCenter.saveUserStatus(Accounts.register(Accounts.email(tag), "pass12345"));
    }

    static ListView topics(MainActivity main) {
        main.findViewById(R.id.tab_technology).performClick();
        ListView list = main.findViewById(R.id.tech_listview);
        waitFor(() -> list.getCount() > 0);
        layOut(list);
        return list;
    }

    @Test
    public void pagesOfTopicsWithFavouritesAndTheirPage() {
        MainActivity main = start();
        ListView list = topics(main);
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
        assertEquals(TestServer.get().baseUrl().replace("api/public/", "page/topics/201?lang=en"),
                shadowOf((WebView) detail.findViewById(R.id.web)).getLastLoadedUrl());
        View favourite = detail.findViewById(R.id.favor_im);
        waitFor(() -> favourite.getVisibility() == View.VISIBLE);
        assertEquals(R.drawable.favorite_success, mark(favourite));
        favourite.performClick();
        waitFor(() -> mark(favourite) == R.drawable.to_favorite);
        layOut(list);
        assertEquals(R.drawable.to_favorite, mark(list.getChildAt(0).findViewById(R.id.favor_im)));
    }
}
