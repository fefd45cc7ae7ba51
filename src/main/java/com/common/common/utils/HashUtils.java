/*
 * hash turns text's UTF-8 bytes into an MD5 digest and hex-encodes it; null text throws inside the
 * try, which gives an empty string.
 */
package com.common.common.utils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Locale;

/**
 * MD5 摘要（十六进制）
 */
public class HashUtils {

    public static String hash(String text) {
        try {
            return hex(MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            return "";
        }
    }

    /** 字节的十六进制文本（小写，每字节两位） */
    public static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            // The formatter treats a negative byte as unsigned, so (byte) -1 prints "ff" and every
            // byte gives exactly two characters, 32 for an MD5 digest.
            sb.append(String.format(Locale.ENGLISH, "%02x", b));
        }
        return sb.toString();
    }
}
