package com.jalvinix.avonsmc;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import org.junit.AfterClass;
import org.junit.BeforeClass;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import backend.BackendStub;

/**
 * Base of the tests: for each test class, the backend stand-in on a free port with the app's
 * endpoint settings pointed at it, and HTTPS kept on this machine; waits on the main looper for
 * asynchronous results.
 */
public abstract class TestBackend {

    private static BackendStub backend;

    @BeforeClass
    public static void startBackend() throws IOException {
        keepHttpsLocal();
        backend = new BackendStub(0, BackendStub.DEFAULT_SEED);
        pointAtBackend();
    }

    @AfterClass
    public static void stopBackend() {
        backend.stop();
    }

    /** Points both endpoint settings at the given endpoint. */
    public static void pointAt(String endpoint) {
        System.setProperty("avonsmc.cms.endpoint", endpoint);
        System.setProperty("avonsmc.login.endpoint", endpoint);
    }

    public static void pointAtBackend() {
        pointAt(backend.endpoint());
    }

    /**
     * The Facebook SDK's requests go to its Graph API over HTTPS: a "me" request is answered here
     * with a user id, and every other HTTPS request fails, so nothing leaves the machine.
     */
    private static synchronized void keepHttpsLocal() {
        try {
            URL.setURLStreamHandlerFactory(protocol -> !"https".equals(protocol) ? null : new URLStreamHandler() {
                @Override
                protected URLConnection openConnection(URL url) throws IOException {
                    if (!url.getHost().startsWith("graph.") || !url.getPath().endsWith("/me")) {
                        throw new IOException("No network in tests: " + url.getHost());
                    }
                    return new HttpURLConnection(url) {
                        @Override
                        public void connect() {
                        }

                        @Override
                        public void disconnect() {
                        }

                        @Override
                        public boolean usingProxy() {
                            return false;
                        }

                        @Override
                        public int getResponseCode() {
                            return 200;
                        }

                        @Override
                        public InputStream getInputStream() {
                            return new ByteArrayInputStream("{\"id\":\"10\"}".getBytes(StandardCharsets.UTF_8));
                        }
                    };
                }
            });
        } catch (Error alreadySet) {
            // set by an earlier test class of this JVM
        }
    }

    /**
     * A server on 127.0.0.1 that answers every request, once the gate is open, with status 500
     * the first `failures` times, then with the body; the counter counts the requests.
     */
    public static HttpServer flakyServer(int failures, String body, AtomicInteger requests, CountDownLatch gate) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            boolean fail = requests.incrementAndGet() <= failures;
            try {
                gate.await();
            } catch (InterruptedException e) {
                throw new IOException(e);
            }
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(fail ? 500 : 200, fail ? -1 : bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(fail ? new byte[0] : bytes);
            }
        });
        server.start();
        return server;
    }

    public static String endpointOf(HttpServer server) {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** Runs the main looper until the condition holds, for at most ten seconds. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("Timed out waiting");
            }
            Thread.sleep(10);
        }
    }

    /** Waits for the activity to start another one, and returns its intent. */
    public static Intent waitForStartedActivity(Activity activity) throws InterruptedException {
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertNotNull(next);
        return next;
    }
}
