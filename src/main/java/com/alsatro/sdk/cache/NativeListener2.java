/*
 * Receives the result of a background native-ad cache request and, on success, stores the
 * BXNativeAd in the shared UnifiedCacheManager under the session's code ID along with its baseAd
 * extras. Failures are logged only; nothing here retries them.
 */
package com.alsatro.sdk.cache;

import com.alsatro.sdk.ad.BaseAd2;
import com.alsatro.sdk.ad3.AdSession2;
import com.alsatro.sdk.ad3.AdType;
import com.alsatro.sdk.ads.interfaces.nativead.BXNativeAd;
import com.alsatro.sdk.ads.interfaces.nativead.BXNativeAdListener;
import com.alsatro.sdk.appopen.ErrorReporter;
import com.alsatro.sdk.common.error.BxError;
import com.alsatro.sdk.device.AdLogger;

public class NativeListener2 implements BXNativeAdListener {

    public final CacheService cacheService;
    public final AdSession2 session;

    public NativeListener2(CacheService cacheService, AdSession2 session) {
        this.cacheService = cacheService;
        this.session = session;
    }

    @Override
    public void onFailed(BxError error) {
        AdLogger.logDebug("CacheService Native缓存广告请求失败: " + error);
    }

    @Override
    public void onFailed(int code, String message) {
        AdLogger.logDebug("CacheService Native缓存广告请求失败: code=" + code + ", msg=" + message);
    }

    @Override
    public void onSuccess(BXNativeAd ad) {
        // A null ad or session stores nothing, and any exception while reading the session or
        // storing is logged so it never reaches the loader.
        if (ad == null || session == null) return;
        try {
            BaseAd2 extras = session.getExtra("baseAd", BaseAd2.class);
            String codeId = session.getAdConfig().getCodeId();
            cacheService.cacheStore.cacheAd(codeId, AdType.NATIVE, ad, extras);
            AdLogger.logDebug("CacheService Native缓存广告保存成功: codeId=" + codeId);
        } catch (Throwable t) {
            ErrorReporter.logThrowable(t, new StringBuilder("CacheService Native缓存广告保存异常: "));
        }
    }
}
