/*
 * Turns bytes into UTF-8 text; null data gives an empty string.
 */
package codec;

import java.nio.charset.StandardCharsets;

/**
 * 字节转文本（UTF-8）
 */
public class ByteStringDecoder {

    public static String decode(byte[] data, byte[] key) {
        return data == null ? "" : new String(data, StandardCharsets.UTF_8);
    }
}
