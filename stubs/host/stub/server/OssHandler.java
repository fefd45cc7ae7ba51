/*
 * Stand-in for the object storage the OSS uploader stand-in puts files to (oss.example,
 * path-style /bucket/object): PUT keeps the object, GET gives it back.
 */
package stub.server;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class OssHandler implements StubServer.Handler {
    /** The objects kept, by /bucket/object path. */
    public static final Map<String, byte[]> OBJECTS = new ConcurrentHashMap<>();

    @Override
    public void handle(StubServer.Request request) throws IOException {
        if ("PUT".equals(request.method)) {
            OBJECTS.put(request.path, request.body);
            request.reply(200, "text/plain", new byte[0]);
        } else if ("GET".equals(request.method) && OBJECTS.containsKey(request.path)) {
            request.reply(200, "application/octet-stream", OBJECTS.get(request.path));
        } else {
            request.reply(404, "text/plain", new byte[0]);
        }
    }
}
