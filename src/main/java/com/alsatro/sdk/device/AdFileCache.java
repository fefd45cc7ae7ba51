/*
 * Keeps the SDK's files under one app-specific external directory: downloaded ad videos in a video
 * folder, the serialized ad configuration in a config folder and an error log in a log folder.
 * Each video download name carries its creation time in milliseconds as the second dash-separated
 * segment, and deleteExpiredVideos reads that time back to remove files older than the cache
 * duration. Configuration bytes are written by a ConfigWriteTask, and loadLocalConfig later parses
 * them and applies the result to the config request holder.
 */
package com.alsatro.sdk.device;

import android.content.Context;
import android.text.TextUtils;

import com.alsatro.sdk.constant.NetworkConstants;
import com.alsatro.sdk.config4.ConfigImpl;
import com.alsatro.sdk.config4.ConfigRequest;
import com.alsatro.sdk.common.core.PlatformSdk;
import com.alsatro.sdk.common.proto.Config;
import com.alsatro.sdk.common.proto.Configuration;
import com.alsatro.sdk.log.ErrorLogger;

import java.io.File;
import java.io.FileInputStream;
import java.text.SimpleDateFormat;

/**
 * 广告文件缓存管理
 */
public class AdFileCache {
    /**
     * 获得广告文件夹
     */
    public static File getAdDir(Context context) {
        return context.getExternalFilesDir("/bluex/ads");
    }

    /**
     * 获得本地视频文件夹
     */
    public static File getVideoDir(Context context) {
        File adDir = getAdDir(context);
        File videoDir = new File(adDir, "video");
        if (!videoDir.exists()) {
            videoDir.mkdirs();
        }
        return videoDir;
    }

    /**
     * 后缀
     */
    public static String getVideoExtension(String url) {
        // The URL's suffix is kept only when the last dot comes after the last slash and the
        // suffix, dot included, is at most five characters. "/a/clip.webm" has its dot at 7 and
        // length 12, and 13 > 12 gives ".webm". "/a/clip.mp4?x=1" has length 15, so 13 > 15 fails
        // and the default ".mp4" is returned.
        int suffixIndex = url.lastIndexOf('.');
        int lastSlashIndex = url.lastIndexOf('/');
        if (suffixIndex != -1 && suffixIndex > lastSlashIndex && (suffixIndex + 6) > url.length()) {
            return url.substring(suffixIndex);
        }
        return ".mp4";
    }

    /**
     * 获得本地视频下载文件
     * 文件名规则: md5(vastUrl)-当前时间戳.视频文件后缀.download
     * md5为空时以当前时间戳代替
     */
    public static File getDownloadFile(Context context, String vastUrl) {
        File videoDir = getVideoDir(context);
        String fileName = Md5Utils.md5(vastUrl);
        // The time is read once and used in both parts of the name, so an empty hash gives
        // "<ts>-<ts>.mp4.download", which still has the time in the second dash segment.
        String timeStamp = "" + System.currentTimeMillis();
        if (TextUtils.isEmpty(fileName)) {
            fileName = timeStamp;
        }
        // A hex hash has no dash, so the dash split in deleteExpiredVideos always finds this
        // timestamp at index 1, and any extension after it is cut off at the first dot.
        fileName = fileName + "-" + timeStamp + getVideoExtension(vastUrl) + ".download";
        return new File(videoDir, fileName);
    }

    /**
     * 扫描缓存文件夹 删除超过缓存时长的文件
     */
    public static void deleteExpiredVideos(String filePath) {
        try {
            if (TextUtils.isEmpty(filePath)) {
                return;
            }
            File file = new File(filePath);
            if (!file.exists() || !file.isDirectory()) {
                return;
            }
            File[] files = file.listFiles();
            if (files == null || files.length <= 0) {
                return;
            }
            // Only direct children of the folder are checked. Each child has its own try, so a bad
            // name or a failed delete does not stop the scan, and names with no dash are skipped.
            for (File f : files) {
                try {
                    if (f == null || !f.exists()) {
                        continue;
                    }
                    String fileName = f.getName();
                    if (TextUtils.isEmpty(fileName)) {
                        continue;
                    }
                    AdLogger.logDebug("本地视频缓存文件 : " + fileName);
                    String[] fileNameArray = fileName.split("-");
                    if (fileNameArray == null || fileNameArray.length <= 1) {
                        continue;
                    }
                    String currentTime = fileNameArray[1];
                    if (TextUtils.isEmpty(currentTime)) {
                        continue;
                    }
                    // The second "-" segment, up to its first ".", must parse as epoch
                    // milliseconds, for example "1700000000000.mp4.download" becomes "1700000000000".
                    // Any other shape throws at Long.valueOf, and the file is left in place.
                    int dotIndex = currentTime.indexOf('.');
                    if (dotIndex != -1) {
                        currentTime = currentTime.substring(0, dotIndex);
                    }
                    if (TextUtils.isEmpty(currentTime)) {
                        continue;
                    }
                    Long currentTimeStamp = Long.valueOf(currentTime);
                    // For example, if cacheDurationMs were 86400000, a file stamped 1700000000000
                    // would expire at 1700086400000 and be deleted by any scan after that moment.
                    Long expirationTime = currentTimeStamp + NetworkConstants.cacheDurationMs;
                    String formattedDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(expirationTime);
                    if (TextUtils.isEmpty(formattedDate)) {
                        formattedDate = "";
                    }
                    AdLogger.logDebug("本地视频文件名的时间戳 : " + currentTime + ",有效期至 : " + formattedDate);
                    // The delete result is only logged, so a file that fails to delete stays and
                    // is checked again on the next scan.
                    if (expirationTime < System.currentTimeMillis()) {
                        AdLogger.logDebug(fileName + " 本地视频删除结果 : " + f.delete());
                    }
                } catch (Throwable th) {
                    AdLogger.logError("删除 " + f.getName() + "本地视频文件异常 : " + th);
                }
            }
        } catch (Throwable e) {
            ErrorLogger.log("删除本地视频库出现异常 : ", e);
        }
    }

    /**
     * 删除本地缓存视频中的过期文件
     */
    public static void clearLocalCache(Context context) {
        AdLogger.logDebug("开始删除本地缓存文件");
        deleteExpiredVideos(getVideoDir(context).getPath());
    }

    /**
     * 保存广告配置
     */
    public static void saveAdConfig(Context context, byte[] binaryData) {
        // The bytes go to a ConfigWriteTask on the executor from PlatformSdk.getMainExecutor()
        // instead of being written here, so the file may not hold them yet when this method
        // returns.
        PlatformSdk.getMainExecutor().submit(new ConfigWriteTask(context, binaryData));
    }

    /**
     * 获取配置文件存储位置
     */
    public static File getConfigFile(Context context) {
        File adDir = getAdDir(context);
        File logDir = new File(adDir, "config");
        if (!logDir.exists()) {
            logDir.mkdirs();
        }
        String configFileName = "bx_ad_config.txt";
        return new File(logDir, configFileName);
    }

    /**
     * 获取错误日志文件存储位置
     */
    public static File getErrorLogFile(Context context) {
        File adDir = getAdDir(context);
        File logDir = new File(adDir, "log");
        if (!logDir.exists()) {
            logDir.mkdirs();
        }
        String configFileName = "bx_error_log.txt";
        return new File(logDir, configFileName);
    }

    /**
     * 加载本地广告配置文件
     */
    public static void loadLocalConfig(Context context) {
        try {
            File configFile = getConfigFile(context);
            if (configFile == null || !configFile.exists()) {
                AdLogger.logError("本地配置文件不存在");
                return;
            }
            // This statement's own empty handler also catches errors from opening the file,
            // parsing it or applying it, and drops them silently. Only errors from resolving the
            // path reach ErrorLogger.
            try (FileInputStream inputStream = new FileInputStream(configFile)) {
                Configuration.ConfigurationResponse response = Configuration.ConfigurationResponse.parseFrom(inputStream);
                Config.Configuration config = response.getConfiguration();
                if (ConfigImpl.getInstance().isDebug()) {
                    AdLogger.logInfo("本地配置文件内容 : " + config);
                }
                if (config != null) {
                    //加载本地配置文件
                    ConfigRequest.ConfigRequestHolder.getInstance().applyConfiguration(config, false);
                }
            } catch (Throwable th) {

            }
        } catch (Throwable e) {
            ErrorLogger.log("读取本地配置异常 : ", e);
        }
    }
}
