/*
 * Runs a real download through FileDownloader against a local HttpServer to check pause and
 * resume. The server sends half of a 64 KiB random body and then holds the connection open. After
 * a pause, the second start must send a Range header from the byte reached, and the server answers
 * that with the rest. The listener records only paused, completed and failed, and await polls the
 * file's state while idling the main looper, where those calls are delivered.
 */
package org.wlf.filedownloader;

import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.wlf.filedownloader.listener.OnFileDownloadStatusListener;
import org.wlf.filedownloader.listener.OnFileDownloadStatusListener.FileDownloadStatusFailReason;

import java.io.File;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DownloaderTest {

    private static final int SIZE = 64 * 1024;
    /**
     * Each request's Range header, or the text null when there was none.
     */
    private final List<String> ranges = new ArrayList<>();
    private final List<String> events = new ArrayList<>();
    /**
     * Holds the first response open until tearDown, so that download can only stop by being
     * paused.
     */
    private final CountDownLatch stall = new CountDownLatch(1);
    private HttpServer server;

    private final OnFileDownloadStatusListener listener = new OnFileDownloadStatusListener() {
        public void onFileDownloadStatusWaiting(DownloadFileInfo info) {}
        public void onFileDownloadStatusPreparing(DownloadFileInfo info) {}
        public void onFileDownloadStatusDownloading(DownloadFileInfo info, float speed, long remaining) {}
        public void onFileDownloadStatusPrepared(DownloadFileInfo info) {}
        public void onFileDownloadStatusPaused(DownloadFileInfo info) { events.add("paused"); }
        public void onFileDownloadStatusCompleted(DownloadFileInfo info) { events.add("completed"); }
        public void onFileDownloadStatusFailed(String url, DownloadFileInfo info, FileDownloadStatusFailReason reason) { events.add("failed"); }
    };

    @After
    public void tearDown() {
        FileDownloader.unregisterDownloadStatusListener(listener);
        // Releases a handler still waiting on the latch before the server stops.
        stall.countDown();
        server.stop(0);
    }

    @Test
    public void aPausedDownloadResumesWhereItStopped() throws Exception {
        byte[] body = new byte[SIZE];
        // Fixed seed, so the body and any failure repeat from run to run.
        new Random(7).nextBytes(body);
        // Without a range: half the file, then the connection stalls. With one: the rest from it.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        // A pool of threads, so the resumed request is served while the first handler still waits
        // on the latch.
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext("/song.wav", exchange -> {
            String range = exchange.getRequestHeaders().getFirst("Range");
            ranges.add(String.valueOf(range));
            // Strips the non-digits: bytes=32768- becomes 32768, the first byte to send.
            int from = range == null ? 0 : Integer.parseInt(range.replaceAll("\\D", ""));
            // The length announced is the whole remainder, 65536 on the first request, though only
            // 32768 bytes are then written; the downloader learns the full size from it.
            exchange.sendResponseHeaders(range == null ? 200 : 206, SIZE - from);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body, from, range == null ? SIZE / 2 : SIZE - from);
                out.flush();
                if (range == null) stall.await();
            } catch (Exception e) {
                // the paused client has gone
            }
        });
        server.start();
        // One task at a time and no retries, so the server sees exactly the two requests asserted
        // below.
        FileDownloader.init(new FileDownloadConfiguration.Builder(RuntimeEnvironment.getApplication())
                .configDownloadTaskSize(1).configRetryDownloadTimes(0).configConnectTimeout(5000).build());
        FileDownloader.registerDownloadStatusListener(listener);
        String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/song.wav";

        FileDownloader.start(url);
        await(() -> FileDownloader.getDownloadFile(url).getDownloadedSizeLong() == SIZE / 2);
        assertEquals(SIZE, FileDownloader.getDownloadFile(url).getFileSizeLong());
        FileDownloader.pause(url);
        await(() -> events.contains("paused"));
        assertEquals(SIZE / 2, FileDownloader.getDownloadFile(url).getDownloadedSizeLong());
        // While paused, nothing is at the final file path yet.
        assertFalse(new File(FileDownloader.getDownloadFile(url).getFilePath()).exists());

        FileDownloader.start(url);
        await(() -> events.contains("completed"));
        // The resume asked for the bytes from 32768 on.
        assertEquals(Arrays.asList("null", "bytes=" + SIZE / 2 + "-"), ranges);
        assertArrayEquals(body, Files.readAllBytes(new File(FileDownloader.getDownloadFile(url).getFilePath()).toPath()));
        assertEquals(Arrays.asList("paused", "completed"), events);
    }

    private static void await(java.util.function.BooleanSupplier done) throws InterruptedException {
        // Up to 250 rounds of 20 ms, about 5 s; each round idles the main looper so the listener's
        // calls are delivered, and a condition still false after that fails the test.
        for (int n = 0; n < 250 && !done.getAsBoolean(); n++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }
}
