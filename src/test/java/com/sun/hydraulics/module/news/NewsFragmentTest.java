/*
 * Tests the news tab's list. It pages from the server, first 40 rows and then a last page with one
 * more. Tapping a row opens SunWebH5Activity with the page url, and tapping its picture opens the
 * image viewer. Pull to refresh replaces the rows, and the empty text shows while the server is
 * out of reach. Other tests use the helpers: layOut measures and places a view, text reads a
 * trimmed TextView, and offline and failing swap the JVM-wide default ProxySelector for one aimed
 * at a closed port or at a server that answers 500. Closing either helper puts the previous
 * selector back.
 */
package com.sun.hydraulics.module.news;

import static com.sun.hydraulics.MainActivityTest.start;
import static com.sun.hydraulics.MainActivityTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.sun.hydraulics.AppTestRunner;
import com.sun.hydraulics.MainActivity;
import com.sun.hydraulics.R;
import com.sun.hydraulics.base.SunWebH5Activity;
import com.sun.hydraulics.module.news.model.NewsModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.ServerSocket;
import java.net.SocketAddress;
import java.net.URI;
import java.util.Collections;
import java.util.List;

import standin.TestServer;

@RunWith(AppTestRunner.class)
public class NewsFragmentTest {

    /** Lays the list out on a phone-sized screen, so that it makes its rows and reports scrolling. */
    public static void layOut(View view) {
        // Exactly 480 by 800, so the list has a fixed height to fill with rows and can work out
        // which rows are visible.
        view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 480, 800);
    }

    public static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString().trim();
    }

    /** Until closed, connections go through a proxy on a closed port: the server is out of reach. */
    public static AutoCloseable offline() throws IOException {
        // The port of a socket bound to port 0 and then closed has no listener, so every
        // connection through the proxy is refused.
        try (ServerSocket socket = new ServerSocket(0)) {
            return through(socket.getLocalPort());
        }
    }

    /** Until closed, every request is answered with an error status and no body. */
    public static AutoCloseable failing() throws IOException {
        HttpServer proxy = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        proxy.createContext("/", exchange -> {
            // Status 500 with length -1 sends no body; the "/" context matches every path a
            // proxied request carries.
            exchange.sendResponseHeaders(500, -1);
            exchange.close();
        });
        proxy.start();
        AutoCloseable online = through(proxy.getAddress().getPort());
        // Closing restores the old selector before stopping the server.
        return () -> {
            online.close();
            proxy.stop(0);
        };
    }

    private static AutoCloseable through(int port) {
        // The previous default is kept so that the returned closer can restore it; the new
        // selector sends every URI through the one proxy.
        ProxySelector online = ProxySelector.getDefault();
        ProxySelector.setDefault(new ProxySelector() {
            @Override
            public List<Proxy> select(URI uri) {
                return Collections.singletonList(new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", port)));
            }

            @Override
            public void connectFailed(URI uri, SocketAddress address, IOException e) {
            }
        });
        return () -> ProxySelector.setDefault(online);
    }

    private static View newsTab(MainActivity main) {
        main.findViewById(R.id.tab_news).performClick();
        return main.getSupportFragmentManager().findFragmentByTag("tab1").getView();
    }

    @Test
    public void pagesOfNewsOpenTheirPageAndPicture() {
        MainActivity main = start();
        View tab = newsTab(main);
        ListView list = tab.findViewById(R.id.listView);
        // The first page gives 40 rows.
        waitFor(() -> list.getCount() == 40);
        assertEquals(View.GONE, tab.findViewById(R.id.text_no_data).getVisibility());
        layOut(list);
        View first = list.getChildAt(0);
        assertEquals("New release: relief valve", text(first, R.id.title));
        assertEquals("The relief valve now comes in two more setting ranges and can be ordered today.", text(first, R.id.content));
        // Row 3's article has no picture, so its img view is hidden.
        assertEquals(View.GONE, list.getChildAt(3).findViewById(R.id.img).getVisibility());

        list.performItemClick(first, 0, 0);
        Intent page = shadowOf(main).getNextStartedActivity();
        assertEquals(SunWebH5Activity.class.getName(), page.getComponent().getClassName());
        // The page url is the base url with "api/public/" replaced by the news page path for id 1
        // and lang=en.
        assertEquals(TestServer.get().baseUrl().replace("api/public/", "page/news/1?lang=en"), page.getStringExtra("url"));
        assertEquals("News Detail", page.getStringExtra("title"));
        // Tapping the picture opens the image viewer dialog rather than the page.
        first.findViewById(R.id.img).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        // Scrolling to the end brings the next, last page.
        list.setSelection(39);
        // Laying out again with the last row selected reports a scroll to the end, which asks for
        // the next page; that page has one article, making 41 rows.
        layOut(list);
        waitFor(() -> list.getCount() == 41);
        assertEquals("New release: manifold block", ((NewsModel) list.getAdapter().getItem(40)).post_title);

        // Pull to refresh (at the top) starts again from the first page, which replaces the rows.
        list.setSelection(0);
        layOut(list);
        SwipeRefreshLayout swipe = tab.findViewById(R.id.swipeRefreshLayout);
        NewsFragment news = (NewsFragment) main.getSupportFragmentManager().findFragmentByTag("tab1");
        // Called directly in place of a swipe: the refreshing flag is set at once and cleared when
        // the first page arrives.
        news.onRefresh();
        assertTrue(swipe.isRefreshing());
        waitFor(() -> !swipe.isRefreshing());
        assertEquals(40, list.getCount());

        // A refresh while the next page is still loading brings the first page, not that one.
        list.setSelection(39);
        // Reaching the end again starts a next-page request, and the refresh right after it must
        // win, so row 0 ends up as the first page's first article.
        layOut(list);
        news.onRefresh();
        waitFor(() -> !swipe.isRefreshing());
        assertEquals("New release: relief valve", ((NewsModel) list.getAdapter().getItem(0)).post_title);
    }

    @Test
    public void withTheServerOutOfReachTheEmptyTextShowsUntilARefreshLoads() throws Exception {
        MainActivity main;
        View tab;
        // Only the start and the first load run offline; leaving the try block restores the old
        // selector before the refresh.
        try (AutoCloseable off = offline()) {
            main = start();
            tab = newsTab(main);
            SwipeRefreshLayout swipe = tab.findViewById(R.id.swipeRefreshLayout);
            // Waits until the failed load has stopped the refresh spinner.
            waitFor(() -> !swipe.isRefreshing());
        }
        ListView list = tab.findViewById(R.id.listView);
        assertEquals(0, list.getCount());
        assertEquals(View.VISIBLE, tab.findViewById(R.id.text_no_data).getVisibility());
        assertEquals("No data", text(tab, R.id.text_no_data));

        ((NewsFragment) main.getSupportFragmentManager().findFragmentByTag("tab1")).onRefresh();
        // With the server reachable again, the refresh loads the first page and hides the empty
        // text.
        waitFor(() -> list.getCount() == 40);
        assertEquals(View.GONE, tab.findViewById(R.id.text_no_data).getVisibility());
    }
}
