/*
 * Runnable that writes the given configuration bytes over the file from AdFileCache.getConfigFile,
 * as queued by AdFileCache.saveAdConfig.
 */
package com.alsatro.sdk.device;

import android.content.Context;

import com.alsatro.sdk.log.ErrorLogger;

import java.io.File;
import java.io.FileOutputStream;

public class ConfigWriteTask implements Runnable {

    private final Context context;
    private final byte[] data;

    public ConfigWriteTask(Context context, byte[] data) {
        this.context = context;
        this.data = data;
    }

    @Override
    public void run() {
        try {
            File file = AdFileCache.getConfigFile(context);
            try (FileOutputStream fos = new FileOutputStream(file, false)) {
                fos.write(data);
                fos.flush();
                AdLogger.logInfo("AdConfig 对象已成功写入本地");
            } catch (Throwable error) {
                // The stream opens with append false and so truncates the file first. A failed
                // write therefore deletes the partial file, and loadLocalConfig then finds no file
                // instead of broken data.
                file.delete();
                AdLogger.logError("AdConfig对象写入异常: " + error);
            }
        } catch (Throwable e) {
            ErrorLogger.log("AdConfig 对象写入本地异常 : ", e);
        }
    }
}
