package io.belnetia.download;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import cn.uc.android.library.easydownload.model.DownloadSummary;
import com.fensadex.ExtractResult;
import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import io.belnetia.analytics.AccelerationManager;
import io.belnetia.analytics.FetchOptions;
import io.belnetia.common.util.AppStorage;
import io.belnetia.mvvm.viewmodel.DownloadViewModel;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.concurrent.Executors;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Video downloads handed to AccelerationManager, fetched by FusionDownloadService from a loopback server. */
@RunWith(RobolectricTestRunner.class)
public class DownloadTest {

    private static final byte[] BODY = new byte[300 * 1024];

    static {
        new Random(7).nextBytes(BODY);
    }

    private HttpServer server;
    private final List<String> ranges = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext("/", this::serve);
        server.start();
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    // Serves BODY (from the Range offset); paths under /slow/ in 16 KB chunks 20 ms apart; /missing gives 404.
    private void serve(HttpExchange ex) {
        try {
            String path = ex.getRequestURI().getPath();
            if (path.startsWith("/missing")) {
                ex.sendResponseHeaders(404, -1);
                return;
            }
            String range = ex.getRequestHeaders().getFirst("Range");
            int from = range == null ? 0 : Integer.parseInt(range.replaceAll("\\D", ""));
            synchronized (ranges) {
                ranges.add(range);
            }
            if (from > 0) {
                ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + (BODY.length - 1) + "/" + BODY.length);
            }
            ex.sendResponseHeaders(from > 0 ? 206 : 200, BODY.length - from);
            try (OutputStream out = ex.getResponseBody()) {
                for (int i = from; i < BODY.length; i += 16 * 1024) {
                    out.write(BODY, i, Math.min(16 * 1024, BODY.length - i));
                    out.flush();
                    if (path.startsWith("/slow/")) {
                        Thread.sleep(20);
                    }
                }
            }
        } catch (Exception e) {
            // the client went away (pause, cancel)
        } finally {
            ex.close();
        }
    }

    private String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    private static ExtractResult result(String... urls) {
        StringBuilder items = new StringBuilder();
        for (String u : urls) {
            items.append(items.length() == 0 ? "" : ",").append("{\"urls\":[\"").append(u).append("\"]}");
        }
        return new Gson().fromJson("{\"title\":\"clip\",\"items\":[" + items + "]}", ExtractResult.class);
    }

    private static File downloaded(String name) {
        return new File(AppStorage.getDownloadDir(), name);
    }

    private static DownloadSummary summary() {
        return DownloadManager.getSettings().getSummary();
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static boolean idle() {
        DownloadSummary s = summary();
        return s.runningCount + s.waitingCount == 0;
    }

    @Test
    public void downloadFetchesTheVideoIntoTheDownloadFolder() throws Exception {
        ExtractResult r = result(url("/v/first.mp4"));
        AccelerationManager manager = AccelerationManager.getInstance();
        assertFalse(manager.isDownloaded(r, 0));
        int finished = summary().finishedCount;

        manager.download(r, 0);

        waitFor(() -> summary().finishedCount == finished + 1);
        assertArrayEquals(BODY, Files.readAllBytes(downloaded("first.mp4").toPath()));
        assertTrue(manager.isDownloaded(r, 0));
        assertFalse(manager.isAccelerating(r.items.get(0).getUrls()[0]));
    }

    @Test
    public void accelerateKeepsItsFetchOptionsWithTheTask() throws Exception {
        ExtractResult r = result(url("/v/low.mp4"), url("/v/fast.mp4"));
        int finished = summary().finishedCount;

        AccelerationManager.getInstance().accelerate(r, 1, new FetchOptions(true));

        waitFor(() -> summary().finishedCount == finished + 1);
        assertTrue(AccelerationManager.getInstance().isDownloaded(r, 1));
        assertFalse(AccelerationManager.getInstance().isDownloaded(r, 0));
        assertArrayEquals(BODY, Files.readAllBytes(downloaded("fast.mp4").toPath()));
        assertTrue(AccelerationManager.getInstance().isAccelerating(url("/v/fast.mp4")));
    }

    @Test
    public void pausedDownloadResumesWhereItStopped() throws Exception {
        String url = url("/slow/paused.mp4");
        File file = downloaded("paused.mp4");
        DownloadViewModel list = new DownloadViewModel();
        int finished = summary().finishedCount;
        AccelerationManager.getInstance().download(result(url), 0);
        waitFor(() -> file.length() > 0);

        list.pauseTask(url);

        waitFor(DownloadTest::idle);
        long partial = file.length();
        assertTrue(partial > 0 && partial < BODY.length);
        assertEquals(finished, summary().finishedCount);
        // what list.startTask(url) calls; the list itself does not know the task (see the report)
        DownloadManager.getSettings().start(url, 6, false);
        waitFor(() -> summary().finishedCount == finished + 1);
        assertArrayEquals(BODY, Files.readAllBytes(file.toPath()));
        assertEquals("bytes=" + partial + "-", ranges.get(ranges.size() - 1));
    }

    @Test
    public void cancelledDownloadIsRemovedWithItsPartialFile() throws Exception {
        String url = url("/slow/cancelled.mp4");
        File file = downloaded("cancelled.mp4");
        DownloadSummary before = summary();
        AccelerationManager.getInstance().download(result(url), 0);
        waitFor(() -> file.length() > 0);

        new DownloadViewModel().cancelTask(url);

        waitFor(DownloadTest::idle);
        Thread.sleep(100);
        assertFalse(file.exists());
        assertEquals(before.totalCount, summary().totalCount);
        assertEquals(before.finishedCount, summary().finishedCount);
    }

    @Test
    public void httpErrorEndsAsAFailedTask() throws Exception {
        DownloadSummary before = summary();
        AccelerationManager.getInstance().download(result(url("/missing.mp4")), 0);

        waitFor(() -> summary().totalCount == before.totalCount + 1 && idle());
        assertEquals(before.finishedCount, summary().finishedCount);
        assertFalse(downloaded("missing.mp4").exists());
    }
}
