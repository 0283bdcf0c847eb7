package com.belnovio.android.net.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class WebRequestTest {
    private HttpServer server;
    private String base;

    @Before
    public void startServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/setting.json", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                byte[] body = "{\"ok\":1}".getBytes("UTF-8");
                exchange.sendResponseHeaders(200, body.length);
                OutputStream os = exchange.getResponseBody();
                os.write(body);
                os.close();
            }
        });
        server.createContext("/moved.json", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                exchange.getResponseHeaders().add("Location", "/setting.json");
                exchange.sendResponseHeaders(302, -1);
                exchange.close();
            }
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    @Test
    public void queuedRequestReportsBodyOrError() throws Exception {
        final Object[] results = new Object[4];
        final CountDownLatch done = new CountDownLatch(2);
        AsyncRequest source = new AsyncRequest() {
            @Override
            public void RequestComplete(Object context, Object responseContent) {
                results[0] = context;
                results[1] = responseContent;
                done.countDown();
            }

            @Override
            public void RequestError(Object context, int errorCode, String responseContent) {
                results[2] = context;
                results[3] = errorCode;
                done.countDown();
            }
        };
        WebRequest request = new WebRequest("WEB");
        request.queue(base + "/setting.json", source, "setting");
        request.queue(base + "/missing.json", source, "missing");

        assertTrue(done.await(20, TimeUnit.SECONDS));
        assertEquals("setting", results[0]);
        assertEquals("{\"ok\":1}", new String((byte[]) results[1], "UTF-8"));
        assertEquals("missing", results[2]);
        assertEquals(WebRequest.SOCKETTIOEXCEPTIONID, results[3]);
    }

    @Test
    public void cdnCheckedRequestFollowsRelativeRedirect() throws Exception {
        final Object[] results = new Object[2];
        final CountDownLatch done = new CountDownLatch(1);
        AsyncRequest source = new AsyncRequest() {
            @Override
            public void RequestComplete(Object context, Object responseContent) {
                results[0] = responseContent;
                done.countDown();
            }

            @Override
            public void RequestError(Object context, int errorCode, String responseContent) {
                results[1] = errorCode;
                done.countDown();
            }
        };
        new WebRequest("WEB").queue(base + "/moved.json", source, "moved", 1, true);

        assertTrue(done.await(20, TimeUnit.SECONDS));
        assertEquals(null, results[1]);
        assertEquals("{\"ok\":1}", new String((byte[]) results[0], "UTF-8"));
    }
}
