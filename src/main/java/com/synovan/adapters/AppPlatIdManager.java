package com.synovan.adapters;

import com.adv.core.AdsClassLoader;

/**
 * Registers every SDK adapter of the build with the BaseSdkAdapter registry, once.
 */
public class AppPlatIdManager {
    private static volatile AppPlatIdManager instance;
    private boolean loaded = false;

    public static AppPlatIdManager getInstance() {
        if (instance == null) {
            synchronized (AppPlatIdManager.class) {
                if (instance == null) {
                    instance = new AppPlatIdManager();
                }
            }
        }
        return instance;
    }

    public synchronized void getAllAppPlatId() {
        if (loaded) {
            return;
        }
        loaded = true;
        for (Class<?> cls : AdsClassLoader.getSdkAdapterClass()) {
            try {
                BaseSdkAdapter.getInstance().register((BaseSdkAdapter) cls.getConstructor().newInstance());
            } catch (Exception e) {
                // An SDK adapter that cannot be made is left out.
            }
        }
    }
}
