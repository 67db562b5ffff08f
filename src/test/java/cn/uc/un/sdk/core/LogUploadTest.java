/*
 * Tests that opening and exiting the activity post stats, that opening and the periodic check
 * upload crash.log and then empty it, and that the check runs once per period however often the
 * activity opens. A local HttpServer at logServerUrl's host and port records each request as "URI
 * body" in one queue shared by all tests. until reads that queue in arrival order.
 */
package cn.uc.un.sdk.core;

import static cn.uc.un.sdk.core.SDKCoreActivityTest.idle;
import static cn.uc.un.sdk.core.SDKCoreActivityTest.open;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;

import cn.uc.un.sdk.common.AppCommonConfig;
import cn.uc.un.sdk.common.schedule.ScheduleLogUploader;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

/** Stats and log uploads, against a log server on this machine at the settings' address. */
@RunWith(RobolectricTestRunner.class)
public class LogUploadTest {
    private static final BlockingQueue<String> received = new LinkedBlockingQueue<>();
    private static HttpServer server;

    @BeforeClass
    public static void startServer() throws IOException {
        URI address = URI.create(AppCommonConfig.getLogServerUrl());
        server = HttpServer.create(new InetSocketAddress(address.getHost(), address.getPort()), 0);
        server.createContext("/", exchange -> {
            received.add(exchange.getRequestURI() + " "
                    + new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            // The 200 status makes the uploader trim the log, and a length of -1 sends no response
            // body.
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        server.start();
    }

    @AfterClass
    public static void stopServer() {
        server.stop(0);
    }

    @Test
    public void openAndExitSendStats() throws Exception {
        SDKCoreActivity activity = open();
        // The match stops before the si field, so the value of si doesn't matter.
        until("action=open&channelId=" + AppCommonConfig.getChannelId());
        activity.exitButton.performClick();
        until("action=close&channelId=" + AppCommonConfig.getChannelId());
    }

    @Test
    public void loggedErrorsAreUploadedOnOpenThenEmptied() throws Exception {
        SDKCoreActivity activity = open();
        File log = logError(activity);
        // Opening again with a non-empty crash.log uploads it, and the uploaded line names
        // onDownloadStart in its method field.
        open();
        assertTrue(last(until("/log?type=CRASH")).contains("onDownloadStart"));
        awaitEmpty(log);
        // The uploads run in order: the close stat comes after the empty log's turn.
        open();
        activity.exitButton.performClick();
        // The file is empty by now, so the uploader skips the post and no /log request comes
        // before the close stat.
        assertFalse(until("action=close").toString().contains("/log"));
    }

    @Test
    public void scheduledCheckUploadsOncePerPeriod() throws Exception {
        // Take P as the period. Opening at 0 schedules a check at P, and the second open at P/2
        // must not add one at 3P/2. The check at P uploads the first error. The second error,
        // logged after that, must not go out at 3P/2 before the exit stat; it goes out at 2P.
        long half = ScheduleLogUploader.PERIOD_MILLIS / 2;
        SDKCoreActivity activity = open();
        idle(half);
        open();
        File log = logError(activity);
        idle(half);
        until("/log?type=CRASH");
        awaitEmpty(log);
        logError(activity);
        idle(half);
        activity.exitButton.performClick();
        assertFalse("the second open scheduled a check too", until("action=close").toString().contains("/log"));
        idle(half);
        until("/log?type=CRASH");
    }

    /** A download with no url fails, and the failure goes to the crash log. */
    private static File logError(SDKCoreActivity activity) {
        // Mounted storage lets the listener get past its storage check to the download itself,
        // where the null url fails.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(activity.webView).getDownloadListener().onDownloadStart(null, "", "", "", 0);
        File log = new File(activity.getFilesDir(), "crash.log");
        assertTrue(log.length() > 0);
        return log;
    }

    /** The requests that reach the server, up to the first that holds text. */
    private static List<String> until(String text) throws InterruptedException {
        List<String> requests = new ArrayList<>();
        do {
            // Each wait lasts at most 10 seconds. Requests before the match are consumed, so
            // leftovers from other tests or other stats don't break it.
            String request = received.poll(10, TimeUnit.SECONDS);
            assertNotNull("no request with " + text + " after " + requests, request);
            requests.add(request);
        } while (!last(requests).contains(text));
        return requests;
    }

    private static String last(List<String> requests) {
        return requests.get(requests.size() - 1);
    }

    private static void awaitEmpty(File log) throws InterruptedException {
        // Polls for up to 10 seconds (100 tries, 100 ms apart), since trimming happens on the
        // uploader's thread.
        for (int i = 0; i < 100 && log.length() > 0; i++) {
            Thread.sleep(100);
        }
        assertTrue("the log was not emptied", log.length() == 0);
    }
}
