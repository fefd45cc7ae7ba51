/*
 * Stand-in for the app's native library behind com.common.UserAppEnv (jniCall, sendAndRecvByClient,
 * sendDataByClient), which cannot be had. jniCall("3", msg) encodes msg as URL-safe Base64 (no padding) of its UTF-8 bytes
 * (the stand-in server reads it back that way); other ids hand msg back as text. The client calls
 * post data to the path over HTTP.
 */
package com.common;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

public class NativeAppEnv {

    public static Object jniCall(String appId, Object msg) {
        if (msg == null) {
            return null;
        }
        if ("3".equals(appId)) {
            return Base64.getUrlEncoder().withoutPadding().encodeToString(String.valueOf(msg).getBytes(StandardCharsets.UTF_8));
        }
        return String.valueOf(msg);
    }

    public static String sendAndRecvByClient(String path, String data, String deviceID, int timeout) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(path).openConnection();
            c.setConnectTimeout(timeout);
            c.setReadTimeout(timeout);
            c.setDoOutput(true);
            c.setRequestMethod("POST");
            c.setRequestProperty("deviceId", deviceID);
            try (OutputStream out = c.getOutputStream()) {
                out.write(data.getBytes(StandardCharsets.UTF_8));
            }
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            try (InputStream in = c.getInputStream()) {
                in.transferTo(body);
            }
            return body.toString(StandardCharsets.UTF_8.name());
        } catch (Exception e) {
            return null;
        }
    }

    public static boolean sendDataByClient(String path, String data, String deviceID, int timeout) {
        return sendAndRecvByClient(path, data, deviceID, timeout) != null;
    }
}
