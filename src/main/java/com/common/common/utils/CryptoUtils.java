/*
 * Encrypts and decrypts UTF-8 text with AES in CBC mode, turning ciphertext into Base64 and back;
 * both public paths build their Cipher through the private cipher helper. Any failure is logged
 * and turned into null, so callers must check for null.
 */
package com.common.common.utils;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES（CBC，PKCS5 填充）加解密，密文为 Base64 文本。失败时返回 null。
 * 密钥为空（未给出）时内容不加密，原样返回。
 */
public class CryptoUtils {

    private static final String TAG = "COM-CryptoUtils";
    /**
     * Sixteen characters, which in UTF-8 give the 16-byte IV that AES in CBC mode needs; encrypt
     * always uses it.
     */
    private static final String DEFAULT_IV = "0000000000000000";

    /**
     * A null iv falls back to DEFAULT_IV inside cipher, so text made by encrypt decrypts with iv
     * null.
     */
    public static String decrypt(String data, String key, String iv) {
        if (key == null || key.isEmpty()) {
            return data;
        }
        try {
            byte[] plain = cipher(Cipher.DECRYPT_MODE, key, iv).doFinal(Base64.decode(data, Base64.DEFAULT));
            return new String(plain, StandardCharsets.UTF_8);
        } catch (Exception e) {
            DebugFlags.error(TAG, "decrypt failed: " + e);
            return null;
        }
    }

    public static String encrypt(String data, String key) {
        if (key == null || key.isEmpty()) {
            return data;
        }
        try {
            Cipher cipher = cipher(Cipher.ENCRYPT_MODE, key, DEFAULT_IV);
            return Base64.encodeToString(cipher.doFinal(data.getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP);
        } catch (Exception e) {
            DebugFlags.error(TAG, "encrypt failed: " + e);
            return null;
        }
    }

    /** 不解码（AppsFlyer 隐藏的密钥保持隐藏），返回空 */
    public static byte[] decryptBytes(byte[] data, String key, String iv) throws Exception {
        return new byte[0];
    }

    /** 不导出密钥（同上），返回 null */
    public static String deriveKey(String secret, String salt, String algorithm) {
        return null;
    }

    /**
     * The key text's UTF-8 bytes become the AES key directly, so they must be 16, 24 or 32 bytes
     * long, and the IV must be 16 bytes; any other length makes init throw, which the callers turn
     * into null.
     */
    private static Cipher cipher(int mode, String key, String iv) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"),
                new IvParameterSpec((iv == null ? DEFAULT_IV : iv).getBytes(StandardCharsets.UTF_8)));
        return cipher;
    }
}
