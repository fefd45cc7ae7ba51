/*
 * Best-effort cleanup helpers that disconnect HTTP connections or close Closeables without ever
 * throwing.
 */
package app.tiktok.util;

import java.io.Closeable;
import java.net.HttpURLConnection;

public final class CloseUtils {
    /**
     * Each element has its own try block, so one failure does not stop the rest. A null array is
     * skipped, and a null element's NullPointerException is caught by the inner catch.
     */
    public static void disconnectAll(HttpURLConnection... connections) {
        try {
            if (connections != null) {
                for (HttpURLConnection connection : connections) {
                    try {
                        connection.disconnect();
                    } catch (Throwable ignored) {
                    }
                }
            }
        } catch (Throwable ignored) {
        }
    }

    /**
     * Follows the same per-element pattern as disconnectAll.
     */
    public static void closeAll(Closeable... toBeClosed) {
        try {
            if (toBeClosed != null) {
                for (Closeable closeable : toBeClosed) {
                    try {
                        closeable.close();
                    } catch (Throwable ignored) {
                    }
                }
            }
        } catch (Throwable ignored) {
        }
    }
}
