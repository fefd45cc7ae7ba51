/*
 * Static helpers for the online-parameter code. They decrypt and encrypt payloads with one
 * class-wide key, optionally marking encrypted text with a region-code prefix. They also log under
 * two fixed debug tags and read, write, check and delete files in the app's private files
 * directory. writeFile and readFile pair through Context.openFileOutput and openFileInput, so a
 * name written by one is read by the other. A failed write deletes the file, and parseToMap
 * returns an empty map rather than null on any failure.
 */
package app.onlineconfig;

import android.content.Context;
import android.text.TextUtils;

import com.common.common.utils.DebugFlags;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;

/**
 * 在线参数配置的工具类
 * 提供各种辅助功能
 */
class ConfigUtils {
    private static final String aesKey = codec.ByteStringDecoder.decode(new byte[]{}, new byte[]{});

    /**
     * 解密
     * @param input 需要解密的内容
     * @return 解密之后的内容
     */
    public static String decrypt(String input) {
        // Delegates to CryptoUtils with the shared key and a fixed IV argument; unlike
        // decryptWithPrefix, nothing is stripped, so the input must be bare ciphertext.
        return com.common.common.utils.CryptoUtils.decrypt(input, aesKey, "0000000000000000");
    }

    /**
     * 解密带前缀的内容
     * @param input 需要解密的内容
     * @return 解密之后的内容
     */
    public static String decryptWithPrefix(String input) {
        String regionCode = com.common.common.UserAppHelper.getRegionCode();
        // 带前缀时去掉前缀后解密，否则直接返回原内容
        if (!TextUtils.isEmpty(input) && input.startsWith(regionCode)) {
            String encrypted = input.substring(regionCode.length());
            return com.common.common.utils.CryptoUtils.decrypt(encrypted, aesKey, "0000000000000000");
        }
        return input;
    }

    /**
     * 在线参数调用日志
     * @param message 日志内容
     */
    public static void logParams(String message) {
        DebugFlags.log("COM-NewOnlineParams", message);
    }

    /**
     * 删除缓存文件
     */
    public static boolean deleteCacheFile(Context context, String filename) {
        return context.deleteFile(filename);
    }

    /**
     * 回调上报日志
     * @param message 日志内容
     */
    public static void logCallback(String message) {
        DebugFlags.log("COM-NewOnlineParams_gameCallback", message);
    }

    /**
     * 检查文件是否存在
     */
    public static boolean fileExists(Context context, String fileName) {
        return new File(context.getFilesDir(), fileName).exists();
    }

    /**
     * 加密并添加前缀
     * @param input 需要加密的内容
     * @return 加密后的内容，带有前缀
     */
    public static String encryptWithPrefix(String input) {
        String regionCode = com.common.common.UserAppHelper.getRegionCode();
        // Output is the prefix followed by the ciphertext, which is the form decryptWithPrefix
        // recognises and strips.
        return regionCode + com.common.common.utils.CryptoUtils.encrypt(input, aesKey);
    }

    /**
     * 将内容写入到应用私有目录下的文件
     */
    public static void writeFile(Context context, String filename, String content) {
        FileOutputStream out = null;
        try {
            // MODE_PRIVATE truncates an existing file, so each call replaces the whole content
            // rather than appending.
            out = context.openFileOutput(filename, Context.MODE_PRIVATE);
            // Bytes use the platform default charset, the same default that readFile decodes with
            // through InputStreamReader.
            out.write(content.getBytes());
        } catch (Exception e) {
            // 写入失败时删除文件，避免之后读到不完整的内容
            deleteCacheFile(context, filename);
            e.printStackTrace();
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 解析JSON字符串为Map对象
     * @param objectString JSON字符串
     * @return 解析后的Map对象
     */
    public static Map<String, Object> parseToMap(String objectString) {
        // Null or empty input yields an empty mutable map, never null, so callers can iterate
        // without checks.
        Map<String, Object> paramMap = new HashMap<>();
        if (TextUtils.isEmpty(objectString)) {
            return paramMap;
        }

        try {
            Gson gson = new Gson();
            // Gson returns null for a JSON null literal, hence the fallback below; under Gson's
            // default Object handling, numbers in the map come back as Double.
            paramMap = gson.fromJson(objectString, new TypeToken<Map<String, Object>>() {}.getType());
            if (paramMap == null) {
                paramMap = new HashMap<>();
            }
        } catch (Exception e) {
            // Malformed JSON is only logged here, so the caller just sees an empty map.
            logParams("JSON转ObjectMap失败: " + e.getMessage());
            paramMap = new HashMap<>();
        }
        return paramMap;
    }

    /**
     * 从本地文件读取内容
     * @param context 上下文
     * @param filename 文件名
     * @return 文件内容
     */
    public static String readFile(Context context, String filename) {
        FileInputStream in = null;
        BufferedReader reader = null;
        StringBuilder content = new StringBuilder();
        try {
            in = context.openFileInput(filename);
            reader = new BufferedReader(new InputStreamReader(in));
            String line;
            // readLine strips line terminators and they are not re-added, so a multi-line file
            // comes back as one joined string.
            while ((line = reader.readLine()) != null) {
                content.append(line);
            }
        } catch (IOException e) {
            // A missing file (FileNotFoundException is an IOException) or a read error is only
            // printed, and the method returns whatever was read so far, an empty string if
            // nothing.
            e.printStackTrace();
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return content.toString();
    }
}
