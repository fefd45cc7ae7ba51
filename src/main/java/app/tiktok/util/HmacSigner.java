/*
 * Signs a string with HMAC-SHA256, keyed by the bytes of a string supplied by the SDK. It returns
 * the digest as Base64 on a single line.
 */
package app.tiktok.util;

import android.util.Base64;

import com.tiktok.TikTokBusinessSdk;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/* Helper class to sign data */
public class HmacSigner {
    public static String sign(String data) {
        try {
            SecretKeySpec sk = new SecretKeySpec(TikTokBusinessSdk.GUbRa().getBytes(), "HmacSHA256");
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(sk);
            // The key and the data are both encoded with the platform default charset. Any
            // failure, including null data, returns an empty string instead of throwing.
            final byte[] hmac = mac.doFinal(data.getBytes());
            return Base64.encodeToString(hmac, Base64.NO_WRAP);
        } catch (Throwable ignored) {
            return "";
        }
    }
}
