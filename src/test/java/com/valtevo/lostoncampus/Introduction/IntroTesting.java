/*
 * Helpers shared by the introduction tests: a polling wait that drives Robolectric's main looper,
 * a wait for the next started activity, and a plain HTTP client for the stub server.
 */
package com.valtevo.lostoncampus.Introduction;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Scanner;
import java.util.function.BooleanSupplier;

/** Waits for the app's background work, and speaks to stubs/server as a person or a mail link would. */
public final class IntroTesting {

    /** Runs the main looper (and its clock, 100 ms a step) until the condition holds; 20 s at most. */
    public static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            // Advancing the looper's clock runs posted and delayed work, and the short real sleep
            // gives background threads time to post their results.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    public static Intent nextActivity(Activity activity) {
        Intent[] next = new Intent[1];
        // A one-element array lets the lambda hand back the intent. getNextStartedActivity removes
        // it from the queue, so each intent is returned only once.
        await(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return next[0];
    }

    public static String http(String method, String url, String json) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        c.setRequestMethod(method);
        c.setRequestProperty("Content-Type", "application/json");
        if (json != null) {
            c.setDoOutput(true);
            try (OutputStream out = c.getOutputStream()) {
                out.write(json.getBytes(StandardCharsets.UTF_8));
            }
        }
        // Error statuses are read from the error stream instead of throwing, so callers get the
        // server's body for any status.
        try (InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream();
             Scanner s = new Scanner(in, "UTF-8")) {
            // The \\A delimiter takes the whole body as one token, and hasNext guards an empty
            // body, for which next() would throw.
            return s.useDelimiter("\\A").hasNext() ? s.next() : "";
        }
    }
}
