/*
 * Runs downloads end to end against a JDK HttpServer on loopback. ExtractResult objects built from
 * JSON go to AccelerationManager, and the tests watch the summary counts of DownloadManager's
 * download service and the files in AppStorage's download folder. Each test snapshots counts
 * before acting and checks only the differences, so tasks left by other tests don't matter.
 * waitFor polls while idling the main looper, since Robolectric's main looper only runs queued
 * work when told to. Pause and cancel go through DownloadViewModel by URL.
 */
package io.belnetia.download;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import cn.uc.android.library.easydownload.DownloadEvents;
import cn.uc.android.library.easydownload.model.DownloadSummary;
import cn.uc.android.library.easydownload.model.TaskInfo;
import com.fensadex.ExtractResult;
import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import io.belnetia.analytics.AccelerationManager;
import io.belnetia.analytics.FetchOptions;
import io.belnetia.common.util.AppStorage;
import io.belnetia.mvvm.viewmodel.DownloadViewModel;
import io.belnetia.pojo.DownloadTask;
import io.reactivex.disposables.Disposable;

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

    /**
     * 300 KB is written in 19 chunks: 18 of 16 KB, then 12 KB. A /slow/ download therefore takes
     * about 19 × 20 ms ≈ 380 ms, long enough to pause or cancel it partway.
     */
    private static final byte[] BODY = new byte[300 * 1024];

    static {
        // A fixed seed serves the same bytes on every run, and the byte-for-byte check catches
        // truncation or corruption.
        new Random(7).nextBytes(BODY);
    }

    private HttpServer server;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system pick a free port, which url() reads back. A backlog of 0 means
        // the system default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // A cached pool gives each exchange its own thread, so a sleeping /slow/ response never
        // holds up another request.
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext("/", this::serve);
        server.start();
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    // Serves BODY; paths under /slow/ in 16 KB chunks 20 ms apart; /missing gives 404.
    private void serve(HttpExchange ex) {
        try {
            String path = ex.getRequestURI().getPath();
            if (path.startsWith("/missing")) {
                // A length of -1 sends the 404 with no body.
                ex.sendResponseHeaders(404, -1);
                return;
            }
            // A fixed length tells the client the full size up front, so a paused transfer can be
            // seen to be short.
            ex.sendResponseHeaders(200, BODY.length);
            try (OutputStream out = ex.getResponseBody()) {
                for (int i = 0; i < BODY.length; i += 16 * 1024) {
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
            // Runs on every path: the early 404 return, a full body, or a client that dropped
            // mid-write.
            ex.close();
        }
    }

    private String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    private static ExtractResult result(String... urls) {
        StringBuilder items = new StringBuilder();
        for (String u : urls) {
            // Adds one {"urls":[u]} object per URL, with a comma before every object after the
            // first. For example, two URLs give {"urls":["x"]},{"urls":["y"]}. URLs go in
            // unescaped, so they must hold no quote or backslash.
            items.append(items.length() == 0 ? "" : ",").append("{\"urls\":[\"").append(u).append("\"]}");
        }
        // Item index i in the tests is the i-th URL passed here.
        return new Gson().fromJson("{\"title\":\"clip\",\"items\":[" + items + "]}", ExtractResult.class);
    }

    private static File downloaded(String name) {
        // The tests expect a download to be saved under the last segment of its URL path.
        return new File(AppStorage.getDownloadDir(), name);
    }

    private static DownloadSummary summary() {
        return DownloadManager.getDownloadService().getSummary();
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // A ten-second wall-clock limit. The assertion in the loop fails the test instead of
        // letting it hang.
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
        // A final idle runs whatever the last change queued before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static boolean idle() {
        DownloadSummary s = summary();
        // Only running and waiting tasks count; finished, failed or removed ones do not.
        return s.runningCount + s.waitingCount == 0;
    }

    @Test
    public void downloadFetchesTheVideoIntoTheDownloadFolder() throws Exception {
        ExtractResult r = result(url("/v/first.mp4"));
        AccelerationManager manager = AccelerationManager.getInstance();
        assertFalse(manager.isDownloaded(r, 0));
        int finished = summary().finishedCount;

        manager.download(r, 0);

        // The +1 against the snapshot allows for finished tasks that earlier tests left behind.
        waitFor(() -> summary().finishedCount == finished + 1);
        assertArrayEquals(BODY, Files.readAllBytes(downloaded("first.mp4").toPath()));
        assertTrue(manager.isDownloaded(r, 0));
        // Once finished, the URL is no longer reported as accelerating.
        assertFalse(manager.isAccelerating(r.items.get(0).getUrls()[0]));
    }

    @Test
    public void accelerateKeepsItsFetchOptionsWithTheTask() throws Exception {
        ExtractResult r = result(url("/v/low.mp4"), url("/v/fast.mp4"));
        List<TaskInfo> added = new ArrayList<>();
        // Collects added tasks in order. It is disposed after the wait so later tests don't add to
        // the list.
        Disposable subscription = DownloadManager.subscribe(DownloadEvents.TASK_ADDED, (TaskInfo task) -> added.add(task));

        // accelerate for item 1 runs before download for item 0. The test expects the tasks to be
        // added in that call order, which makes added.get(0) fast.mp4, carrying
        // FetchOptions(true).
        AccelerationManager.getInstance().accelerate(r, 1, new FetchOptions(true));
        AccelerationManager.getInstance().download(r, 0);

        // Waits for both tasks and for the service to drain, so neither is still running when the
        // subscription ends.
        waitFor(() -> added.size() == 2 && idle());
        subscription.dispose();
        // the download list reads the options back from each task
        assertTrue(new DownloadTask(added.get(0)).fastDownload);
        assertFalse(new DownloadTask(added.get(1)).fastDownload);
        assertEquals(url("/v/fast.mp4"), added.get(0).url);
    }

    @Test
    public void pausedDownloadKeepsItsPartialFile() throws Exception {
        String url = url("/slow/paused.mp4");
        File file = downloaded("paused.mp4");
        DownloadViewModel list = new DownloadViewModel();
        int finished = summary().finishedCount;
        AccelerationManager.getInstance().download(result(url), 0);
        // Waiting for the first bytes makes sure the transfer has begun before the pause. The
        // /slow/ path leaves about 380 ms to act in.
        waitFor(() -> file.length() > 0);

        list.pauseTask(url);

        waitFor(DownloadTest::idle);
        long partial = file.length();
        // The partial file must lie strictly between 0 and 307,200 bytes, and no task may count as
        // finished.
        assertTrue(partial > 0 && partial < BODY.length);
        assertEquals(finished, summary().finishedCount);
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
        // The extra 100 ms lets the deletion of the partial file trail the idle summary.
        Thread.sleep(100);
        assertFalse(file.exists());
        // An unchanged total means the cancelled task is removed outright, not kept as a failed
        // entry.
        assertEquals(before.totalCount, summary().totalCount);
        assertEquals(before.finishedCount, summary().finishedCount);
    }

    @Test
    public void httpErrorEndsAsAFailedTask() throws Exception {
        DownloadSummary before = summary();
        AccelerationManager.getInstance().download(result(url("/missing.mp4")), 0);

        // A 404 still adds a task to the total but never to the finished count, and it leaves no
        // file.
        waitFor(() -> summary().totalCount == before.totalCount + 1 && idle());
        assertEquals(before.finishedCount, summary().finishedCount);
        assertFalse(downloaded("missing.mp4").exists());
    }
}
