package com.alsatro.sdk.loader;

import android.content.Context;

import com.alsatro.sdk.ad3.AdSession2;
import com.alsatro.sdk.ad3.AdType;

/**
 * 广告加载器接口
 */
public interface AdLoader<TAd, TConfig, TListener> {

    /**
     * 广告加载
     * @param applicationContext 应用上下文
     * @param config 广告位配置
     * @param listener 广告加载监听器
     * @param adEntity 内部广告会话，可为 null
     */
    void load(Context applicationContext, TConfig config, TListener listener, AdSession2 adEntity);

    /**
     * 是否可缓存
     * @return 是否可缓存
     */
    boolean isCacheable();

    /**
     * 获取广告类型标识
     * @return 广告类型标识
     */
    AdType getAdType();
}
