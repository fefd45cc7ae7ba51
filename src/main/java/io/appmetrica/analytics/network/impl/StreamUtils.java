/*
 * Reads a stream from a lazily invoked provider into a byte array with a soft size cap, and makes
 * unmodifiable map copies. Both are static helpers with no shared state.
 */
package io.appmetrica.analytics.network.impl;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import kotlin.io.CloseableKt;
import kotlin.jvm.functions.Function0;

public abstract class StreamUtils {

    // Reads the provided stream until it ends or more than maxSize bytes were read.
    // A missing stream or any failure yields an empty array.
    public static byte[] readBytesLimited(int maxSize, Function0 streamProvider) {
        try {
            InputStream inputStream = (InputStream) streamProvider.invoke();
            if (inputStream != null) {
                byte[] result = null;
                try {
                    ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
                    try {
                        byte[] buffer = new byte[8192];
                        int totalRead = 0;
                        while (true) {
                            int read = inputStream.read(buffer);
                            // The cap is checked before the newest chunk is written. With maxSize
                            // 10000 and full 8192-byte reads, the result holds 16384 bytes, and
                            // the third read is dropped once the total exceeds 10000.
                            if (read == -1 || totalRead > maxSize) {
                                break;
                            }
                            if (read > 0) {
                                outputStream.write(buffer, 0, read);
                                totalRead += read;
                            }
                        }
                        result = outputStream.toByteArray();
                    } catch (Throwable ignored) { }
                    CloseableKt.closeFinally(outputStream, null);
                } catch (Throwable t) {
                    CloseableKt.closeFinally(inputStream, t);
                    throw t;
                }
                CloseableKt.closeFinally(inputStream, null);
                if (result != null) {
                    return result;
                }
            }
        } catch (Throwable ignored) { }
        return new byte[]{};
    }

    public static final Map copyUnmodifiable(Map map) {
        // Copying into a new HashMap first keeps later changes to the argument map from showing
        // through the unmodifiable view.
        return Collections.unmodifiableMap(new HashMap(map));
    }
}
