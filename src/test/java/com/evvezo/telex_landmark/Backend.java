/*
 * Helpers for tests that need the local NewsBackend. start launches it once and reuses it when a
 * later test finds the port already open. get reads a JSON body over a plain HttpURLConnection.
 * waitFor advances Robolectric's main looper in small steps until a condition is true, or fails
 * after 20 seconds.
 */
package com.evvezo.telex_landmark;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import backend.NewsBackend;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;

/**
 * The backend stand-in for tests: started once per test JVM on the port that -Dhttp.proxyPort
 * names, with its https tunnel on -Dhttps.proxyPort, read over HTTP like the app reads it. waitFor runs the main looper until a condition
 * holds, as the app's network answers arrive on it.
 */
final class Backend {

    static void start() throws IOException {
        // Integer.getInteger returns null when the property is missing, and unboxing then throws,
        // so the test run must set this port.
        int port = Integer.getInteger("http.proxyPort");
        // A successful connection means a backend from an earlier test is already listening. The
        // probe socket is closed at once by try-with-resources.
        try (Socket running = new Socket("127.0.0.1", port)) {
            return;
        } catch (IOException notRunning) {
            // The folder path is relative to the working directory of the test run.
            NewsBackend backend = new NewsBackend(new File("stubs/backend"));
            backend.start(port);
            backend.startTunnel(Integer.getInteger("https.proxyPort"), new File("target/backend-tls.p12"), "changeit");
        }
    }

    static JSONObject get(String url) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        // getInputStream throws IOException on an HTTP error status, which fails the calling test.
        try (InputStream in = connection.getInputStream()) {
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    static void waitFor(String what, BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            // Runs the main-looper tasks due in the next 20 ms of scheduler time, where the app's
            // network callbacks are posted.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (done.getAsBoolean()) {
                return;
            }
            // The deadline is measured in wall-clock time and checked after each pass.
            if (System.currentTimeMillis() > end) {
                fail("Timed out waiting for " + what);
            }
            // A short real sleep gives the network threads time to make progress between passes.
            Thread.sleep(10);
        }
    }
}
