/*
 * Exposes the online config as one process-wide instance that routes reads to OnlineConfigCache,
 * fetching to OnlineConfigManager2 and listener handling to OnlineConfigState. Creating the
 * instance loads the cached request hash and starts syncing, so the first getInstance call also
 * begins fetching.
 */
package app.onlineconfig;

import com.common.common.UserAppHelper;
import com.common.common.utils.DebugFlags;
import config.ConfigSuccessListener;

import java.util.HashMap;

public class OnlineConfigManager {

    private final OnlineConfigCache cache;
    private final OnlineConfigManager2 fetcher;
    private final OnlineConfigState listeners;


    private static volatile OnlineConfigManager instance = null;


    public static OnlineConfigManager getInstance() {
        // Double-checked locking; volatile on instance makes the fully constructed object visible
        // to other threads.
        if (instance == null) {
            synchronized (OnlineConfigManager.class) {
                if (instance == null) {
                    instance = new OnlineConfigManager();
                }
            }
        }
        return instance;
    }

    private OnlineConfigManager() {
        cache = new OnlineConfigCache();
        listeners = new OnlineConfigState();

        // 加载请求Hash
        cache.loadCachedRequestHash();

        // The cached hash is loaded just above, before the fetcher is built and started, so it is
        // already in the cache when syncing begins.
        fetcher = new OnlineConfigManager2(UserAppHelper.getApplication(), cache, listeners);
        fetcher.startSync();
    }



    public String getConfig(String key) {
        String configValue = cache.getConfigValue(key); // 获取配置参数
        // After reading the value, asks the fetcher to handle any pending callback for this key.
        fetcher.triggerPendingCallback(key);
        if (DebugFlags.isDebug()) {
            ConfigUtils.logParams("" + key + ", value:" + configValue);
        }
        return configValue;
    }

    public HashMap<String, String> getAllConfigs() {
        // Already a copy from the cache, so the log and caller edits leave the stored params
        // alone.
        HashMap<String, String> params = cache.getConfigParams(); // 获取配置参数
        if (DebugFlags.isDebug()) {
            ConfigUtils.logParams("Get merged all online config params = " + params.toString().replace("\n", ""));
        }
        return params;
    }

    public long getServerTime() {
        return cache.getServerTime();
    }

    public long getRemainingTime() {
        return cache.getRemainingTime();
    }

    public void addConfigSuccessListener(ConfigSuccessListener listener) {
        listeners.addConfigSuccessListener(listener);
    }


    public void refreshConfig() {
        fetcher.uploadPendingCallbacks();
    }

    public boolean isReady() {
        return cache.isReady();
    }

    public String getRemoteUrl() {
        return cache.getRemoteUrl();
    }

    public boolean fetchConfig(boolean forceRefresh) {
        return fetcher.restartSync(forceRefresh);
    }

    public String getRequestHash() {
        return cache.getRequestHash();
    }

    public void removeConfigSuccessListener(ConfigSuccessListener listener) {
        listeners.removeConfigSuccessListener(listener);
    }

    public void notifyConfigUpdated() {
        // Marks the listener state initialized; the cache ready flag is set separately through
        // markReady.
        listeners.markInitialized();
    }

    public void loadCachedHash() {
        cache.loadCachedRequestHash();
    }
}
