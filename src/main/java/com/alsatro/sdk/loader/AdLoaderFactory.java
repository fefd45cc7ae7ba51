/*
 * Holds one ad loader per ad type in a concurrent map, filled by registerLoader and read by
 * getLoader; both methods catch and report their own exceptions instead of throwing.
 */
package com.alsatro.sdk.loader;

import com.alsatro.sdk.ad3.AdType;
import com.alsatro.sdk.appopen.ErrorReporter;
import com.alsatro.sdk.device.AdLogger;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 广告加载器工厂
 */
public class AdLoaderFactory {

    /** 日志标签 */
    public static final String TAG = "AdLoaderFactory";

    /** 加载器映射表 */
    public final Map<AdType, AdLoader> loaders = new ConcurrentHashMap<>();

    /**
     * 获取加载器
     * @param adType 广告类型
     * @return 广告加载器实例，如果不存在则返回null
     */
    public <TAd, TConfig, TListener> AdLoader<TAd, TConfig, TListener> getLoader(AdType adType) {
        try {
            if (adType == null) {
                AdLogger.logDebug("AdLoaderFactory getLoader: adType为null，使用UNKNOW类型");
                // A null type is looked up as UNKNOW, so a loader registered under UNKNOW serves
                // calls that pass no type.
                adType = AdType.UNKNOW;
            }
            AdLoader loader = loaders.get(adType);
            if (loader == null) {
                AdLogger.logDebug("AdLoaderFactory getLoader: 未找到对应的加载器，adType=" + adType);
            }
            // The stored raw loader is returned under whatever type parameters the caller asks
            // for; they are not checked.
            return loader;
        } catch (Throwable throwable) {
            ErrorReporter.logThrowable(throwable, new StringBuilder("AdLoaderFactory getLoader异常: adType=" + (adType != null ? adType : "null") + ", error="));
            return null;
        }
    }

    /**
     * 注册加载器
     * @param adType 广告类型
     * @param loader 加载器实例
     */
    public void registerLoader(AdType adType, AdLoader loader) {
        try {
            if (adType != null && loader != null) {
                // Registering a type again replaces the previous loader.
                loaders.put(adType, loader);
            } else {
                // A null type or loader leaves the map unchanged.
                AdLogger.logError("AdLoaderFactory registerLoader: 参数为空，跳过注册 [adType=" + adType + ", loader=" + loader + "]");
            }
        } catch (Throwable throwable) {
            ErrorReporter.logThrowable(throwable, new StringBuilder("AdLoaderFactory registerLoader异常: adType=" + (adType != null ? adType : "null") + ", error="));
        }
    }
}
