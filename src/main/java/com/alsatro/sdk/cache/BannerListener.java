/*
 * Receives the banner load result for a background cache request that CacheService.requestCache
 * started, and on success stores the ad in the shared UnifiedCacheManager under the session's code
 * ID with its baseAd extras. Failures are only logged; nothing here retries or records them.
 */
package com.alsatro.sdk.cache;

import com.alsatro.sdk.ad.BaseAd2;
import com.alsatro.sdk.ad3.AdSession2;
import com.alsatro.sdk.ad3.AdType;
import com.alsatro.sdk.ads.interfaces.ad.BXBannerAdListener;
import com.alsatro.sdk.ads.interfaces.ad.BXTemplateAd;
import com.alsatro.sdk.appopen.ErrorReporter;
import com.alsatro.sdk.common.error.BxError;
import com.alsatro.sdk.device.AdLogger;

public class BannerListener implements BXBannerAdListener {
    public final CacheService cacheService;
    public final AdSession2 session;

    public BannerListener(CacheService cacheService, AdSession2 session) {
        this.cacheService = cacheService;
        this.session = session;
    }

    public void onFailed(BxError error) {
        AdLogger.logDebug("CacheService Banner缓存广告请求失败: " + error);
    }

    public void onFailed(int code, String message) {
        AdLogger.logDebug("CacheService Banner缓存广告请求失败: code=" + code + ", msg=" + message);
    }

    /**
     * The store key and extras come from the session, not the ad; a null ad or session stores
     * nothing, and any exception is logged rather than reaching the loader.
     */
    public void onSuccess(BXTemplateAd ad) {
        if (ad == null || session == null) {
            return;
        }
        try {
            BaseAd2 extras = session.getExtra("baseAd", BaseAd2.class);
            String codeId = session.getAdConfig().getCodeId();
            cacheService.cacheStore.cacheAd(codeId, AdType.BANNER, ad, extras);
            AdLogger.logDebug("CacheService Banner缓存广告保存成功: codeId=" + codeId);
        } catch (Throwable t) {
            ErrorReporter.logThrowable(t, new StringBuilder("CacheService Banner缓存广告保存异常: "));
        }
    }
}
