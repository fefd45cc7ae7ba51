/*
 * Hashes a byte array with a named MessageDigest and returns the lowercase hex of the first 16
 * digest bytes. The call chain runs hashToHex, digestToHex, digestToHexChars, digest, then
 * getDigest, with toHexChars encoding the result.
 */
package pay.stats;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public abstract class HexDigest {

    private static final char[] HEX_CHARS =
            new char[]{'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};


    private static char[] digestToHexChars(String digestName, byte[] data) {
        return toHexChars(digest(digestName, data));
    }

    private static byte[] digest(String digestName, byte[] data) {
        return getDigest(digestName).digest(data);
    }

    private static String digestToHex(String digestName, byte[] data) {
        return new String(digestToHexChars(digestName, data));
    }

    /**
     * Gets a new MessageDigest on each call. An unknown algorithm name becomes an unchecked
     * IllegalStateException with the original exception as its cause.
     */
    private static MessageDigest getDigest(String digestName) {
        MessageDigest messageDigest;
        try {
            messageDigest = MessageDigest.getInstance(digestName);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException("Could not find MessageDigest with algorithm \"" + digestName + "\"", e);
        }
        return messageDigest;
    }

    // hex-encodes the first 16 bytes of the digest
    private static char[] toHexChars(byte[] bytes) {
        // 32 chars gives two per byte for 16 bytes. A digest shorter than 16 bytes throws
        // ArrayIndexOutOfBoundsException, and bytes past the 16th are ignored.
        char[] chars = new char[32];

        for (int i = 0; i < chars.length; i += 2) {
            byte b = bytes[i / 2];
            // The & 0xf masks undo sign extension. For byte 0xA7, (0xFFFFFFA7 >>> 4) & 0xf = 0xA
            // and 0xA7 & 0xf = 7, giving "a7".
            chars[i] = HEX_CHARS[(b >>> 0x4) & 0xf];
            chars[i + 1] = HEX_CHARS[b & 0xf];
        }

        return chars;
    }


    public static String hashToHex(byte[] data) {
        return digestToHex("", data);
    }

}
