/*
 * A singleton that looks up the install referrer provider once, when it is first created. It
 * forwards initialisation, source queries and event reports to that provider.
 */
package sdk.bridge;

import android.content.Context;

import com.common.route.installreferrer.InstallReferrerProvider;

import java.util.HashMap;

import router.ServiceLocator;

/**
 * Description:InstallReferrer
 */
public class InstallReferrerBridge {
    private static volatile InstallReferrerBridge mInstance;
    private static InstallReferrerProvider provider;

    private InstallReferrerBridge() {
        // If no provider is registered at this point, every later call on this instance does
        // nothing or returns an empty string.
        provider = ServiceLocator.getInstance().getProvider(InstallReferrerProvider.class);
    }

    public static InstallReferrerBridge getInstance() {
        // Double-checked locking on the volatile field ensures the instance is created only once
        // across threads.
        if (mInstance == null) {
            synchronized (InstallReferrerBridge.class) {
                if (mInstance == null) {
                    mInstance = new InstallReferrerBridge();
                }
            }
        }
        return mInstance;
    }

    /**
     * 获取渠道号
     */
    public String getUtmSource() {
        if (provider != null) {
            return provider.getAdsUtmSource();
        }
        // Returns an empty string when no provider was found.
        return "";
    }

    /**
     * 初始化 InstallReferrer
     */
    public void initInstallReferrer() {
        if (provider != null) {
            provider.initInstallReferrer();
        }
    }

    /**
     * 上报事件
     */
    public void reportEvent(Context context, int isGravity, HashMap<String, Object> map) {
        if (provider != null) {
            provider.onEvent(context, isGravity, map);
        }
    }
}
