/*
 * Drives ApiRequest calls end to end against an in-process HTTP server that the JVM's HTTP proxy
 * properties point at, so each request lands there whatever host its URL names. The handler logs
 * method, URI and body into seen and replies with a fixed JSON body and the current status.
 * Callback outcomes go into results, and awaitResult pumps the main looper until one arrives.
 */
package com.belnedor.sdk.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HttpTaskTest {
    private HttpServer server;
    /**
     * Set on the test thread and read on the server's handler thread, hence volatile; each reply
     * uses the value current when it is sent.
     */
    private volatile int status = 200;
    /**
     * Appended on the server thread under its own lock in arrival order, so seen.get(0) is a
     * test's first request and seen.get(1) its second.
     */
    private final List<String> seen = new ArrayList<String>();
    private final List<String> results = new ArrayList<String>();
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Flattens each outcome to one string, "success <which> <obj>" or "error <which> <code>", so
     * one assertEquals checks all of it.
     */
    private final HttpTask.ResponseCallback callback = new HttpTask.ResponseCallback() {
        public void onSuccess(int which, Object obj) {
            results.add("success " + which + " " + obj);
        }

        public void onError(int which, int errorCode) {
            results.add("error " + which + " " + errorCode);
        }
    };

    @Before
    public void startServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", new HttpHandler() {
            public void handle(HttpExchange exchange) throws IOException {
                InputStream in = exchange.getRequestBody();
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                // The body is read fully before logging, so a GET logs an empty body after the
                // URI, which the endsWith(" ") check relies on.
                for (int b; (b = in.read()) != -1; ) body.write(b);
                synchronized (seen) {
                    seen.add(exchange.getRequestMethod() + " " + exchange.getRequestURI() + " " + body.toString("UTF-8"));
                }
                byte[] reply = "{\"code\":1}".getBytes("UTF-8");
                exchange.sendResponseHeaders(status, reply.length);
                exchange.getResponseBody().write(reply);
                exchange.close();
            }
        });
        server.start();
        // Through the proxy the URL's host is never resolved and the handler sees the absolute URL
        // as URI; the properties are JVM-wide, so stopServer clears them.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
    }

    @After
    public void stopServer() {
        server.stop(0);
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
    }

    private String awaitResult() throws InterruptedException {
        // Up to 500 polls of 10 ms, about five seconds, idling the main looper so posted callbacks
        // run; a timeout fails the size assertion.
        for (int i = 0; i < 500 && results.isEmpty(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Exactly one outcome per call; removing it leaves the list empty for the next call.
        assertEquals(1, results.size());
        return results.remove(0);
    }

    @Test
    public void getSendsTheQueryAndPostTheFormBody() throws Exception {
        ApiRequest.getBarUrl(context, callback, "7");
        assertEquals("success 5 {\"code\":1}", awaitResult());
        String get = seen.get(0);
        assertTrue(get, get.startsWith("GET http://api.gamebox.example/sdkapi.php?sdkversion=6.0&"));
        assertTrue(get, get.contains("ac=barurl") && get.contains("appid=7") && get.endsWith(" "));

        ApiRequest.getBalance(context, callback, "7", "s1");
        assertEquals("success 30 {\"code\":1}", awaitResult());
        String post = seen.get(1);
        // The POST keeps only sdkversion=6.0& in the query, followed at once by the separating
        // space, so ac, appid and sessionid must come from the form body.
        assertTrue(post, post.startsWith("POST http://api.gamebox.example/sdkapi.php?sdkversion=6.0& "));
        assertTrue(post, post.contains("ac=getyue") && post.contains("appid=7") && post.contains("sessionid=s1"));
    }

    @Test
    public void httpErrorGoesToOnErrorAndNoConnectionGivesTheNetErrorText() throws Exception {
        // A non-2xx status reaches onError with the call's which value (5 for getBarUrl) and the
        // HTTP code itself.
        status = 500;
        ApiRequest.getBarUrl(context, callback, "7");
        assertEquals("error 5 500", awaitResult());

        // With the server stopped the proxy port refuses connections; that failure arrives through
        // onSuccess carrying a fixed text, not through onError.
        server.stop(0);
        ApiRequest.getBarUrl(context, callback, "7");
        assertEquals("success 5 网络连接失败，请检查网络设置", awaitResult());
    }
}
