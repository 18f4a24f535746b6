/*
 * Starts a local HttpServer before each test and sends POST requests to it through
 * HttpUtils.request, collecting each callback's answer through a queue. The server records every
 * request's method and body length. It answers with a body built by DecryptorTest.encode, except
 * on /empty. The test checks that null parameters still send a POST and that an empty answer
 * reaches onFailure.
 */
package com.android.common.network;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;

/** POST requests: one with no parameters, and answers the client cannot decode. */
@RunWith(RobolectricTestRunner.class)
public class HttpUtilsTest {

    /**
     * Handler threads append here while the test thread reads, hence a concurrent list.
     */
    private final List<String> received = new CopyOnWriteArrayList<>();
    private HttpServer server;

    @Before
    public void setUp() throws IOException {
        // /empty answers with no body; the rest with an encoded one.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            received.add(exchange.getRequestMethod() + " " + exchange.getRequestBody().readAllBytes().length);
            byte[] body = exchange.getRequestURI().getPath().equals("/empty")
                    ? new byte[0] : DecryptorTest.encode("{\"ok\":1}", 7).getBytes(StandardCharsets.US_ASCII);
            // A length of -1 tells HttpServer there is no response body at all, so /empty sends
            // nothing.
            exchange.sendResponseHeaders(200, body.length == 0 ? -1 : body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
    }

    @After
    public void tearDown() {
        server.stop(0);
        // HttpClientHolder is reached through a shared instance, so it is reset once the server it
        // talked to is gone.
        HttpClientHolder.getInstance().reset();
    }

    @Test
    public void aPostWithoutParametersIsSentAndAnEmptyAnswerIsAFailure() throws Exception {
        assertEquals("{\"ok\":1}", post("/ok", null));
        // Null parameters still produce a POST, with an empty body.
        assertEquals("POST 0", received.get(0));
        assertEquals("failure: decrypt error", post("/empty", new HashMap<>()));
    }

    /** The callback's answer: the decoded body, or the failure's message. */
    private String post(String path, Map<String, String> params) throws InterruptedException {
        BlockingQueue<String> answers = new LinkedBlockingQueue<>();
        String url = "http://127.0.0.1:" + server.getAddress().getPort() + path;
        HttpUtils.request(url, params, false, new ResponseCallback() {
            @Override
            public void onSuccess(String responseString) {
                answers.add(responseString);
            }

            @Override
            public void onFailure(IOException e) {
                answers.add("failure: " + e.getMessage());
            }
        });
        // Callbacks may arrive on another thread. poll waits up to 5 s and returns null if nothing
        // came, which fails the caller's comparison.
        return answers.poll(5, TimeUnit.SECONDS);
    }
}
