/*
 * Receives load and render results for a background interaction-ad cache request. A successful
 * load stores the ad in the shared UnifiedCacheManager under the session's code ID with its baseAd
 * extras. A later successful render calls markRendered for the same code ID and type. Load and
 * render failures are only logged.
 */
package com.alsatro.sdk.cache;

import com.alsatro.sdk.ad.BaseAd2;
import com.alsatro.sdk.ad3.AdSession2;
import com.alsatro.sdk.ad3.AdType;
import com.alsatro.sdk.ads.interfaces.ad.BXInteractionAdListener;
import com.alsatro.sdk.ads.interfaces.ad.BXTemplateAd;
import com.alsatro.sdk.appopen.ErrorReporter;
import com.alsatro.sdk.common.error.BxError;
import com.alsatro.sdk.device.AdLogger;

public class InteractionListener implements BXInteractionAdListener {
    public final CacheService cacheService;
    public final AdSession2 session;

    public InteractionListener(CacheService cacheService, AdSession2 session) {
        this.cacheService = cacheService;
        this.session = session;
    }

    public void onLoadFailed(BxError error) {
        AdLogger.logDebug("CacheService Interaction缓存广告加载失败: " + error);
    }

    public void onLoadFailed(int code, String message) {
        AdLogger.logDebug("CacheService Interaction缓存广告加载失败: code=" + code + ", msg=" + message);
    }

    /**
     * The store key and extras come from the session, not the ad; a null ad or session stores
     * nothing, and exceptions are logged instead of reaching the loader.
     */
    public void onLoadSuccess(BXTemplateAd ad) {
        if (ad == null || session == null) {
            return;
        }
        try {
            BaseAd2 extras = session.getExtra("baseAd", BaseAd2.class);
            String codeId = session.getAdConfig().getCodeId();
            cacheService.cacheStore.cacheAd(codeId, AdType.INTERACTION, ad, extras);
            AdLogger.logDebug("CacheService Interaction缓存广告保存成功: codeId=" + codeId);
        } catch (Throwable t) {
            ErrorReporter.logThrowable(t, new StringBuilder("CacheService Interaction缓存广告保存异常: "));
        }
    }

    public void onRenderFailed(BxError error) {
        AdLogger.logDebug("CacheService Interaction缓存广告渲染失败: " + error);
    }

    public void onRenderFailed(int code, String message) {
        AdLogger.logDebug("CacheService Interaction缓存广告渲染失败: code=" + code + ", msg=" + message);
    }

    /**
     * The entry is marked by code ID and type rather than by ad object, so the ad passed in is
     * only checked for null.
     */
    public void onRenderSuccess(BXTemplateAd ad) {
        if (ad == null || session == null) {
            return;
        }
        try {
            String codeId = session.getAdConfig().getCodeId();
            cacheService.cacheStore.markRendered(codeId, AdType.INTERACTION);
            AdLogger.logDebug("CacheService Interaction缓存广告渲染成功: codeId=" + codeId);
        } catch (Throwable t) {
            ErrorReporter.logThrowable(t, new StringBuilder("CacheService Interaction缓存广告渲染处理异常: "));
        }
    }
}
