/*
 * GZIP helpers that work on in-memory byte arrays. Both directions return their input unchanged
 * when it is null or empty or the stream fails, so a caller cannot count on the result being in
 * the other form.
 */
package com.alsatro.sdk.device;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

/**
 * GZIP压缩工具类
 */
public class GzipUtils {
    public static final String TAG = "GzipUtils";

    /**
     * 压缩字节数组使用GZIP
     *
     * @param data 待压缩的字节数组
     * @return 压缩后的字节数组，如果压缩失败返回原数据
     */
    public static byte[] compress(byte[] data) {
        if (data == null || data.length == 0) {
            return data;
        }
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            OutputStream out = new GZIPOutputStream(baos);
            out.write(data);
            // Closing finishes the GZIP stream and writes its trailer, so the buffer's bytes are
            // complete only after this call.
            out.close();
            return baos.toByteArray();
        } catch (IOException e) {
            // 压缩失败，返回原数据
            AdLogger.logErrorWithTag(TAG, "GZIP压缩失败: " + e.getMessage());
            return data;
        }
    }

    /**
     * 解压缩GZIP字节数组
     *
     * @param compressedData 已压缩的字节数组
     * @return 解压缩后的字节数组，如果解压失败返回原数据
     */
    public static byte[] decompress(byte[] compressedData) {
        if (compressedData == null || compressedData.length == 0) {
            return compressedData;
        }
        try {
            ByteArrayInputStream bais = new ByteArrayInputStream(compressedData);
            // The constructor reads the GZIP header and throws on data that does not start with
            // it, so plain bytes come back unchanged through the catch.
            GZIPInputStream gzis = new GZIPInputStream(bais);
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int len;
            // Copies 1024 bytes at a time until read returns -1 at the end of the stream.
            while ((len = gzis.read(buffer)) != -1) {
                baos.write(buffer, 0, len);
            }
            gzis.close();
            return baos.toByteArray();
        } catch (IOException e) {
            // 解压失败，返回原数据
            AdLogger.logErrorWithTag(TAG, "GZIP解压缩失败: " + e.getMessage());
            return compressedData;
        }
    }

    /**
     * 检查字节数组是否需要压缩
     *
     * @param data 待检查的字节数组
     * @return 如果数组长度大于1KB返回true，否则返回false
     */
    public static boolean shouldCompress(byte[] data) {
        // 当数据长度大于1KB时才进行压缩
        return data != null && data.length > 1024;
    }
}
