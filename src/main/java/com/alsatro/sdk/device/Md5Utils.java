/*
 * Hashes a string's default-charset bytes with MD5 into 32 lowercase hex characters.
 */
package com.alsatro.sdk.device;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Md5Utils {
    /**
     * 计算字符串的MD5十六进制值 算法不可用时返回空串
     */
    public static String md5(String key) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            md.update(key.getBytes());
            byte[] b = md.digest();
            StringBuilder result = new StringBuilder();
            for (byte elementOfB : b) {
                // Adding 0x100 keeps a leading zero: byte 0x0a becomes 0x10a, then "10a", then
                // "0a".
                result.append(Integer.toString((elementOfB & 0xff) + 0x100, 16).substring(1));
            }
            return result.toString();
        } catch (NoSuchAlgorithmException e) {
            return "";
        }
    }
}
