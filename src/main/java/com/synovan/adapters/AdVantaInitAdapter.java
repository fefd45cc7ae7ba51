/*
 * Keeps one shared init adapter. On init, it submits a named task to TaskScheduler that loads the
 * local ad config from a new HashSet copied from AdzManager's AdVanta set, then calls
 * OnInitSuccess with an empty string.
 */
package com.synovan.adapters;

import android.content.Context;

import com.adv.advanta.net.config.AdvantaConfigManager;
import com.common.common.workmanager.NamedTask;
import com.common.common.workmanager.TaskScheduler;
import com.jh.sdk.AdzManager;

import java.util.HashSet;

public class AdVantaInitAdapter extends BaseInitManager {
    private static volatile AdVantaInitAdapter instance;

    /**
     * Double-checked locking: the volatile field and the second null check under the class lock
     * give concurrent first callers the same single instance.
     */
    public static AdVantaInitAdapter getInstance() {
        if (instance == null) {
            synchronized (AdVantaInitAdapter.class) {
                if (instance == null)
                    instance = new AdVantaInitAdapter();
            }
        }
        return instance;
    }

    @Override
    public void initPlatforSDK(Context context) {
        TaskScheduler.submit(new NamedTask("AdVantaInitManager-init-ads") {
            @Override
            protected void execute() {
                AdvantaConfigManager.initLocalAdConfig(new HashSet<>(AdzManager.getInstance().getAdVantaSet()));
                OnInitSuccess("");
            }
        });
    }
}
