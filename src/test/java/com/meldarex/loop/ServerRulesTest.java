/*
 * Checks two helpers of the server screens without the game server: AppPreferences' record of the
 * day the top-5 list was saved, and the GET request HttpUtils.fetchWithParams sends. The request
 * is captured by a one-shot socket on the loopback address that answers a fixed body, so the test
 * sees the exact request line the client wrote.
 */
package com.meldarex.loop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.CompletableFuture;

import unnamed.AppPreferences;
import unnamed.HttpUtils;

/**
 * Rules the server-backed screens rest on: the top-5 day cache and the request HttpUtils builds
 * (the level data the builder writes is in ServerScreensTest, beside the builder's helpers).
 */
@RunWith(RobolectricTestRunner.class)
public class ServerRulesTest {

    /** The top-5 levels are kept for the day GameGlobalLevelSceneView saved them on. */
    @Test
    public void topFiveCacheHoldsOnlyOnTheDayItWasSaved() {
        // reset clears the stored preferences, so no top-5 date is saved when the test starts.
        UiDriver.reset();
        AppPreferences preferences = AppPreferences.getInstance(RuntimeEnvironment.getApplication());
        assertFalse(preferences.isTop5DateToday());
        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DATE, -1);
        // Only the day of the month and the month are passed, and yesterday's pair fails the
        // check.
        preferences.saveTop5Date(yesterday.get(Calendar.DAY_OF_MONTH), yesterday.get(Calendar.MONTH));
        assertFalse(preferences.isTop5DateToday());
        // Today's day and month make the check hold.
        preferences.saveTop5Date(Calendar.getInstance().get(Calendar.DAY_OF_MONTH), Calendar.getInstance().get(Calendar.MONTH));
        assertTrue(preferences.isTop5DateToday());
    }

    /**
     * The parameters are appended to the URL as key=value pairs joined by '&', unencoded but for
     * spaces (as '+') and brackets; '%' is dropped.
     */
    @Test
    public void httpUtilsAppendsTheParametersToTheUrl() throws Exception {
        // Port 0 lets the system choose a free port; the socket listens on loopback only and
        // accepts one connection.
        try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            // accept runs on another thread because fetchWithParams blocks until it has read the
            // reply.
            CompletableFuture<String> requestLine = CompletableFuture.supplyAsync(() -> {
                try (Socket client = server.accept()) {
                    // Only the first line, the request line, is read; the rest of the request is
                    // ignored.
                    String line = new BufferedReader(new InputStreamReader(client.getInputStream(), StandardCharsets.UTF_8)).readLine();
                    OutputStream out = client.getOutputStream();
                    // Content-Length 2 matches the body "42", and Connection: close ends the
                    // exchange, so the client returns the body without waiting for more.
                    out.write("HTTP/1.1 200 OK\r\nContent-Length: 2\r\nConnection: close\r\n\r\n42".getBytes(StandardCharsets.US_ASCII));
                    out.flush();
                    return line;
                } catch (Exception e) {
                    throw new IllegalStateException(e);
                }
            });
            ContentValues values = new ContentValues();
            values.put("userId", 7);
            values.put("levelData", "{\"tiles\": [[1, 0]]} 100%");

            // The base URL already ends in '?', so the parameters follow it directly.
            String reply = HttpUtils.fetchWithParams("http://127.0.0.1:" + server.getLocalPort() + "/submitLevel?", values);

            assertEquals("42", reply);
            // The request line is split on spaces into method, path and protocol; spaces inside
            // values arrive as '+', so the path stays one token.
            String[] parts = requestLine.get().split(" ");
            assertEquals("GET", parts[0]);
            assertTrue(parts[1], parts[1].startsWith("/submitLevel?"));
            // The pairs are compared as a set because ContentValues gives no fixed order.
            Set<String> pairs = new HashSet<>(Arrays.asList(parts[1].substring("/submitLevel?".length()).split("&")));
            // Traced: ": [[" becomes ":+%5B%5B", ", 0]]" becomes ",+0%5D%5D", and " 100%" becomes
            // "+100"; quotes, braces and commas pass through as they are.
            assertEquals(Set.of("userId=7", "levelData={\"tiles\":+%5B%5B1,+0%5D%5D}+100"), pairs);
        }
    }
}
