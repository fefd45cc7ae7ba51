/*
 * Reads video durations in milliseconds, either from a local file's metadata through
 * MediaMetadataRetriever or by parsing a VAST Linear duration string. The file methods lead into
 * getDurationFromFilePath and the VAST method leads into parseDurationString. Missing, malformed
 * or unreadable input gives 0 instead of an exception, so callers treat 0 as an unknown duration
 * and can add results directly.
 */
package com.alsatro.sdk.ads.utils;

import android.media.MediaMetadataRetriever;
import android.text.TextUtils;

import com.alsatro.sdk.ads.bean.VAST;
import com.alsatro.sdk.device.AdLogger;
import com.alsatro.sdk.vast.MathUtil;

import java.io.File;

public class VideoDurationUtils {
    private static final String TAG = "VideoDurationUtils->";
    
    /**
     * 从本地文件获取视频时长
     */
    public static int getDurationFromFile(File file) {
        // A null file, a missing path or a directory gives 0 before any retriever is created.
        if (file == null || !file.exists() || !file.isFile()) {
            return 0;
        }
        
        return getDurationFromFilePath(file.getAbsolutePath());
    }
    
    /**
     * 从VAST Creative获取视频时长
     */
    public static int getDurationFromVAST(VAST.Ad.InLine.Creatives.Creative.Linear linear) {
        if (linear == null) {
            return 0;
        }
        
        String durationStr = linear.getDuration();
        if (TextUtils.isEmpty(durationStr)) {
            return 0;
        }
        
        return parseDurationString(durationStr);
    }

    /**
     * 获取视频时长（仅本地文件，获取失败返回0）
     */
    public static int getDurationWithFallback(File localFile) {
        if (localFile != null) {
            int localDuration = getDurationFromFile(localFile);
            // Only a positive duration is logged and returned; a null file or a failed read falls
            // through to 0.
            if (localDuration > 0) {
                AdLogger.logDebug(TAG + "从本地文件获取到时长: " + localDuration + "ms");
                return localDuration;
            }
        }
        return 0;
    }

    /**
     * 计算总时长（主视频 + 尾帧视频）
     */
    public static int calculateTotalDuration(File mainVideoFile, File endFrameVideoFile) {
        // Either file may be null or unreadable and then adds 0, so a 15000 ms main video with no
        // end-frame file gives 15000.
        int totalDuration = 0;
        int mainVideoDuration = getDurationWithFallback(mainVideoFile);
        totalDuration += mainVideoDuration;
        int endFrameDuration = getDurationWithFallback(endFrameVideoFile);
        totalDuration += endFrameDuration;
        return totalDuration;
    }
    
    
    /**
     * 解析时长字符串（格式：HH:MM:SS.mmm、HH:MM:SS 或 MM:SS）
     */
    public static int parseDurationString(String durationStr) {
        if (TextUtils.isEmpty(durationStr)) {
            return 0;
        }
        
        int minutes;
        int seconds;
        try {
            // 移除毫秒部分
            String cleanDuration = durationStr.split("\\.")[0];
            
            // Everything after the first dot is dropped before splitting, so "00:00:05.999" counts
            // as 5 seconds; a lone "." leaves no element, and the index error goes to the catch.
            String[] parts = cleanDuration.split(":");
            if (parts.length == 3) {
                int hours = Integer.parseInt(parts[0]);
                minutes = Integer.parseInt(parts[1]);
                seconds = Integer.parseInt(parts[2]);
                
                // Example: "01:02:03.500" gives (3600 + 120 + 3) * 1000 = 3723000.
                return (hours * 3600 + minutes * 60 + seconds) * 1000; // 转换为毫秒
            } else if (parts.length == 2) {
                minutes = Integer.parseInt(parts[0]);
                seconds = Integer.parseInt(parts[1]);
            } else {
                // A single field or more than three fields gives 0 rather than a guess.
                return 0;
            }
        } catch (Exception e) {
            // Non-numeric fields make parseInt throw NumberFormatException, and the call ends here
            // with 0.
            AdLogger.logError(TAG + "解析时长失败: " + durationStr + ", 错误: " + e);
            return 0;
        }
        
        return MathUtil.computeOffset(minutes, 60, seconds, 1000); // 转换为毫秒
    }
    
    /**
     * 从文件路径获取时长（毫秒）
     */
    public static int getDurationFromFilePath(String filePath) {
        if (TextUtils.isEmpty(filePath)) {
            return 0;
        }
        
        // The retriever holds native resources, so the finally block releases it on every path,
        // including early returns.
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(filePath);
            String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            
            // A file without duration metadata yields null here and is reported as 0.
            if (duration != null && !duration.isEmpty()) {
                int durationMs = Integer.parseInt(duration);
                AdLogger.logDebug(TAG + "从文件获取到时长: " + filePath + " -> " + durationMs + "ms");
                return durationMs;
            }
            
            return 0;
        } catch (Exception e) {

            AdLogger.logDebug(TAG + "无法从文件获取时长: " + filePath + ", 错误: " + e.getMessage());
            return 0;
        } finally {
            try {
                retriever.release();
            } catch (Exception e) {
                // 释放失败不影响主流程
            }
        }
    }
}
