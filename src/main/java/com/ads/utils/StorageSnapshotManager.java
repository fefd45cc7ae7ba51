/*
 * The first call with an application reads the volume of the files directory and reports it; later
 * calls return at once.
 */
package com.ads.utils;

import android.app.Application;
import android.os.StatFs;

import com.common.common.utils.AppInitHelper;

import java.util.HashMap;

/**
 * Once per launch, reports how much storage the device has free (ads cache their creatives there).
 */
public class StorageSnapshotManager {
    private static final StorageSnapshotManager instance = new StorageSnapshotManager();
    private boolean taken = false;

    public static StorageSnapshotManager getInstance() {
        return instance;
    }

    public synchronized void takeStorageSnapshot(Application application) {
        if (taken || application == null) {
            return;
        }
        // Set before the read, so a failing read is not retried later in the launch; a null
        // application does not use up the one report.
        taken = true;
        try {
            StatFs statFs = new StatFs(application.getFilesDir().getAbsolutePath());
            HashMap<String, Object> params = new HashMap<>();
            // Integer division rounds down to whole MiB, e.g. 1,610,612,736 bytes gives 1536.
            params.put("free_mb", statFs.getAvailableBytes() / (1024 * 1024));
            params.put("total_mb", statFs.getTotalBytes() / (1024 * 1024));
            AppInitHelper.reportEvent("storage_snapshot", params, 1);
        } catch (Exception e) {
            LogUtil.LogE("takeStorageSnapshot " + e.getMessage());
        }
    }
}
