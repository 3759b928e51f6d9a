/*
 * Runs DownLoadUtils against a loopback HttpServer whose /bag.zip handler sends a 200,000-byte
 * body in two halves, each held back by a latch that the test releases. The first test lets half
 * through and then starts a second DownLoadUtils on the same url. It checks that only the second
 * listener hears completion and 100%, that the file under PIC_PATH matches the body, and that the
 * static url map no longer holds the url. The second test asks twice for a path with no context,
 * which HttpServer answers with 404, and expects an error both times.
 */
package com.quavatra.base.util;

import static com.sun.hydraulics.MainActivityTest.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.quavatra.base.listener.OnDownloadListener;
import com.sun.hydraulics.AppTestRunner;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

import java.io.File;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * DownLoadUtils as UpdateActivity uses it (download(url), then setListener), against a small
 * server whose file arrives in two halves, the second when the test says so.
 */
@RunWith(AppTestRunner.class)
public class DownLoadUtilsTest {
    private final byte[] body = new byte[200_000];
    private final CountDownLatch firstHalf = new CountDownLatch(1);
    private final CountDownLatch secondHalf = new CountDownLatch(1);
    private HttpServer server;

    @Before
    public void serve() throws Exception {
        for (int i = 0; i < body.length; i++) {
            // A byte pattern of i mod 256, so that a reordered or truncated file fails
            // assertArrayEquals.
            body[i] = (byte) i;
        }
        // Port 0 lets the system pick a free port, which url() reads back.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/bag.zip", ex -> {
            try (OutputStream out = ex.getResponseBody()) {
                // The total length is sent in the headers before any body, so the client can turn
                // received bytes into percentages.
                ex.sendResponseHeaders(200, body.length);
                // Holds the body until the test counts down, so the download is still running when
                // the listener is attached.
                firstHalf.await();
                out.write(body, 0, body.length / 2);
                // The flush pushes the first 100,000 bytes out, so the client can reach 50% while
                // the second half is held.
                out.flush();
                secondHalf.await();
                out.write(body, body.length / 2, body.length / 2);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        });
        server.start();
    }

    @After
    public void stop() {
        // Releases both latches so that no handler thread stays blocked after a test that never
        // opened them.
        firstHalf.countDown();
        secondHalf.countDown();
        server.stop(0);
    }

    private String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    /**
     * Records what DownLoadUtils reports. Its fields are volatile or copy-on-write because the
     * callbacks may run on a thread other than the test's. done counts down once, on either error
     * or completion.
     */
    private static class Events implements OnDownloadListener {
        final List<Integer> percents = new CopyOnWriteArrayList<>();
        final CountDownLatch done = new CountDownLatch(1);
        volatile Object file;
        volatile Exception error;

        @Override
        public void onDownloadError(DownLoadUtils d, Exception e) {
            error = e;
            done.countDown();
        }

        @Override
        public void onProgress(DownLoadUtils d, int percent) {
            percents.add(percent);
        }

        @Override
        public void onDownloadComplete(DownLoadUtils d, Object file) {
            this.file = file;
            done.countDown();
        }
    }

    @Test
    public void progressInPercentAndASecondAskerTakesOverTheDownload() throws Exception {
        String url = url("/bag.zip");
        Events first = new Events();
        DownLoadUtils one = new DownLoadUtils();
        one.download(url);
        // The listener is attached after download(url) has started, the order the class comment
        // describes.
        one.setListener(first);
        firstHalf.countDown();
        // 50 means the first 100,000 of 200,000 bytes have arrived.
        waitFor(() -> first.percents.contains(50));

        // A second screen asks for the same url while it runs (UpdateActivity resuming).
        Events second = new Events();
        DownLoadUtils two = new DownLoadUtils();
        two.download(url);
        two.setListener(second);
        secondHalf.countDown();
        assertTrue(second.done.await(5, TimeUnit.SECONDS));

        // The saved file is named from PIC_PATH followed by the url's hashCode.
        File file = new File(DownLoadUtils.PIC_PATH + url.hashCode());
        assertEquals(file, second.file);
        assertArrayEquals(body, Files.readAllBytes(file.toPath()));
        assertEquals(100, (int) second.percents.get(second.percents.size() - 1));
        // The first listener never saw more than half, and its done latch was never released: the
        // second asker's listener received the rest of the same download.
        for (int p : first.percents) {
            assertTrue(p >= 0 && p <= 50);
        }
        assertEquals(1, first.done.getCount());
        // A finished url leaves the static map, so the same url can be asked for again.
        assertFalse(DownLoadUtils.url.containsKey(url));
    }

    @Test
    public void aFailedDownloadReportsItsErrorAndCanBeAskedAgain() throws Exception {
        String url = url("/missing.zip");
        // Two rounds on the same url show that a failure also leaves nothing behind that would
        // block a new request.
        for (int attempt = 0; attempt < 2; attempt++) {
            Events events = new Events();
            DownLoadUtils d = new DownLoadUtils();
            d.download(url);
            d.setListener(events);
            assertTrue(events.done.await(5, TimeUnit.SECONDS));
            assertNotNull(events.error);
            assertNull(events.file);
        }
    }
}
