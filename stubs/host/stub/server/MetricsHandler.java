/*
 * Stand-in for the own ad SDK's metrics server (track.metrics.example): each POST to
 * /track/request_flow carries one event as JSON (gzip when Content-Encoding says so); the server
 * keeps the decoded events, oldest first, and answers with the count it holds.
 */
package stub.server;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.zip.GZIPInputStream;

public final class MetricsHandler implements StubServer.Handler {
    /** The events received, as JSON text. */
    public static final List<String> EVENTS = new CopyOnWriteArrayList<>();

    @Override
    public void handle(StubServer.Request request) throws IOException {
        if (!"POST".equals(request.method) || !"/track/request_flow".equals(request.path)) {
            request.reply(404, "text/plain", new byte[0]);
            return;
        }
        byte[] body = request.body;
        if ("gzip".equalsIgnoreCase(request.header("Content-Encoding"))) {
            try (GZIPInputStream in = new GZIPInputStream(new ByteArrayInputStream(body))) {
                body = StubServer.readAll(in);
            }
        }
        EVENTS.add(new String(body, StandardCharsets.UTF_8));
        request.replyJson("{\"code\":0,\"count\":" + EVENTS.size() + "}");
    }
}
