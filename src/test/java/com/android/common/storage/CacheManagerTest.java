/*
 * Runs a local HttpServer whose /missing path answers 404 and whose other paths send half of a
 * declared length and then break. A fresh CacheManager proxy is asked for both URLs, and each
 * request is counted per path. Every lookup must return the original URL while the server sees a
 * second request, so neither failure leaves a cached copy.
 */
package com.android.common.storage;

import com.danikula.videocache.HttpProxyCacheServer;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

import static org.junit.Assert.*;

/** Misses; the hit after a whole fetch is DownloadsTest's song played twice. */
@RunWith(RobolectricTestRunner.class)
public class CacheManagerTest {

    private final Map<String, Integer> requests = new ConcurrentHashMap<>();
    private HttpServer server;

    @Before
    public void setUp() throws IOException {
        // /missing is not there; /cut ends half way through its length.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        // A thread pool lets the server handle more than one connection at once.
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            requests.merge(path, 1, Integer::sum);
            if (path.equals("/missing")) {
                exchange.sendResponseHeaders(404, -1);
                exchange.close();
                return;
            }
            // 20000 bytes are promised but only 10000 are sent. Throwing then aborts the exchange,
            // so the client gets a short body.
            exchange.sendResponseHeaders(200, 20000);
            OutputStream out = exchange.getResponseBody();
            out.write(new byte[10000]);
            out.flush();
            throw new IOException("cut");
        });
        server.start();
        // Clearing the singleton's cache field makes getCache build a new proxy for this test.
        ReflectionHelpers.setField(CacheManager.getInstance(), "cache", null);
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    @Test
    public void aFailedOrCutFetchStaysAMiss() throws Exception {
        HttpProxyCacheServer cache = CacheManager.getInstance().getCache(RuntimeEnvironment.getApplication());
        for (String path : new String[]{"/missing", "/cut"}) {
            String url = "http://127.0.0.1:" + server.getAddress().getPort() + path;
            // Each miss after a failed fetch tries again.
            for (int n = 0; n < 250 && requests.getOrDefault(path, 0) < 2; n++) {
                assertEquals(url, cache.getProxyUrl(url));
                Thread.sleep(20);
            }
            assertEquals(2, (int) requests.get(path));
            assertEquals(url, cache.getProxyUrl(url));
        }
    }
}
