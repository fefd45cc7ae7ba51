/*
 * Static facade over online config: key reads go to AppConfig2, while readiness, refresh, server
 * time and listeners go to the OnlineConfigManager singleton.
 */
package config;

import com.common.common.AppConfig2;

import app.onlineconfig.OnlineConfigManager;

/**
 * 在线参数的读取
 */
public class RemoteConfig {

    public static String getString(String key) {
        return AppConfig2.getOnlineConfigParams(key);
    }

    /**
     * Same lookup as getString; both return the same value for a key.
     */
    public static String getValue(String key) {
        return AppConfig2.getOnlineConfigParams(key);
    }

    public static boolean isConfigReady() {
        return OnlineConfigManager.getInstance().isReady();
    }

    /**
     * Alias of isConfigReady.
     */
    public static boolean isLoaded() {
        return isConfigReady();
    }

    /** 重新拉取在线参数（请求参数重新组装） */
    public static void refresh() {
        OnlineConfigManager.getInstance().fetchConfig(false);
    }

    /** 服务器当前时间（毫秒），未取得时为 0 */
    public static long getServerTime() {
        return OnlineConfigManager.getInstance().getServerTime();
    }

    public static void addConfigSuccessListener(ConfigSuccessListener listener) {
        // Listeners are held by OnlineConfigManager; remove them with removeConfigSuccessListener
        // when no longer needed.
        OnlineConfigManager.getInstance().addConfigSuccessListener(listener);
    }

    public static void removeConfigSuccessListener(ConfigSuccessListener listener) {
        OnlineConfigManager.getInstance().removeConfigSuccessListener(listener);
    }
}
