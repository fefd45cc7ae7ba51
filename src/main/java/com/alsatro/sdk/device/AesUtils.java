/*
 * Encrypts and decrypts strings with AES, using the UTF-8 bytes of KEY as the key and the fixed
 * TRANSFORMATION. encrypt produces URL-encoded Base64 text with no line breaks, and decrypt undoes
 * those steps in reverse order, so it accepts only text that encrypt produced with the same KEY.
 * Both methods catch every Throwable, log it, and return an empty string.
 */
package com.alsatro.sdk.device;

import android.util.Base64;

import java.net.URLDecoder;
import java.net.URLEncoder;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import com.alsatro.sdk.log.ErrorLogger;

public class AesUtils {

    /**
     * Both methods read this mutable field on every call, so changing it makes earlier ciphertext
     * unreadable. AES accepts only 16-, 24- or 32-byte keys; any other length makes init throw,
     * and the method then returns an empty string.
     */
    public static String KEY = "REPLACE_WITH_KEY";

    public static final String TRANSFORMATION = "AES/ECB/PKCS7Padding";


    /**
     * 加密
     */
    public static String encrypt(String data) {
        try {
            SecretKeySpec secretKey = new SecretKeySpec(KEY.getBytes("UTF-8"), "AES");
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.ENCRYPT_MODE, secretKey);
            byte[] encryptedBytes = cipher.doFinal(data.getBytes("UTF-8"));
            // URL encoding runs after Base64 so that the '+', '/' and '=' characters survive when
            // the text travels in a URL query.
            return URLEncoder.encode(Base64.encodeToString(encryptedBytes, Base64.NO_WRAP), "UTF-8");
        } catch (Throwable e) {
            ErrorLogger.log("AES加密->异常 : ", e);
            return "";
        }
    }

    /**
     * 解密
     */
    public static String decrypt(String encryptedData) {
        try {
            String decoded = URLDecoder.decode(encryptedData, "UTF-8");
            SecretKeySpec secretKey = new SecretKeySpec(KEY.getBytes("UTF-8"), "AES");
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.DECRYPT_MODE, secretKey);
            byte[] decryptedBytes = cipher.doFinal(Base64.decode(decoded, Base64.NO_WRAP));
            return new String(decryptedBytes, "UTF-8");
        } catch (Throwable e) {
            ErrorLogger.log("AES解密->异常 : ", e);
            return "";
        }
    }
}
