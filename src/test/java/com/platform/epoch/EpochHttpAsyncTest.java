/*
 * Starts an HTTP server on the host and port of the configured log URL, has EpochHttpAsync post a
 * log packet to it, and checks the Content-Type and the JSON fields of what arrived. The server
 * thread hands each request to the test through a blocking queue. The second post comes from a
 * plain thread with no Looper, as Unity's own calls do.
 */
package com.platform.epoch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.Test;

import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/** A log packet, posted from the main thread and from a thread without a Looper to a server that this test runs at the configured log URL. */
public class EpochHttpAsyncTest extends EpochTestBase {

    @Test
    public void sendLogsPostsThePacketWithTheDeviceFields() throws Exception {
        // GetFOBISURL reads the epoch_fobis_url string resource, so the server listens on that
        // port and path and the code posts to it unchanged.
        URI logUrl = URI.create(EpochCorePlayer.GetFOBISURL(activity));
        LinkedBlockingQueue<String> received = new LinkedBlockingQueue<>();
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", logUrl.getPort()), 0);
        server.createContext(logUrl.getPath(), exchange -> {
            String request;
            try (InputStream body = exchange.getRequestBody()) {
                // Header and body are joined by a newline, so one queued string carries both; the
                // body is cut out after the first newline below.
                request = exchange.getRequestHeaders().getFirst("Content-Type") + "\n" + new String(body.readAllBytes(), StandardCharsets.UTF_8);
            }
            // A length of -1 means the response has no body.
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
            // Queued after the response is sent, so the posting side is not left waiting while the
            // test goes on.
            received.offer(request);
        });
        server.start();
        try {
            HashMap<String, Object> packet = new HashMap<>();
            packet.put("Stage", 12);
            new EpochHttpAsync().SendLogs(activity, 3, 42, packet);

            // Waits up to 20 seconds; null means nothing was posted in that time.
            String request = received.poll(20, TimeUnit.SECONDS);
            assertNotNull("nothing was posted", request);
            assertTrue(request, request.startsWith("application/json"));
            JSONObject body = new JSONObject(request.substring(request.indexOf('\n') + 1));
            // Ids are expected as strings in the JSON, for example 3 becomes "3".
            assertEquals("3", body.getString("I_LogID"));
            assertEquals("42", body.getString("I_LogDetailId"));
            String description = body.getString("I_LogDes");
            // I_LogDes is expected as quoted text holding the packet's entries, here Stage=12,
            // plus the device fields I_PID and I_GameCode.
            assertTrue(description, description.startsWith("\"{") && description.contains("Stage=12"));
            assertTrue(description, description.contains("I_PID=epoch-pid") && description.contains("I_GameCode=epoch-title"));

            // Unity calls from its own thread, which has no Looper.
            Thread unityThread = new Thread(() -> new EpochHttpAsync().SendLogs(activity, 4, 2002, new HashMap<>()));
            unityThread.start();
            // Waits at most 20 seconds for the thread; the poll below then waits for its request.
            unityThread.join(20000);
            request = received.poll(20, TimeUnit.SECONDS);
            assertNotNull("nothing was posted from a thread without a Looper", request);
            // The second request is told apart by its detail id, 2002.
            assertEquals("2002", new JSONObject(request.substring(request.indexOf('\n') + 1)).getString("I_LogDetailId"));
        } finally {
            server.stop(0);
        }
    }
}
