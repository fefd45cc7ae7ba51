/*
 * Receives load and render results for a background reward-video cache request. A successful load
 * stores the ad under the session's code ID in the shared UnifiedCacheManager with its baseAd
 * extras. A successful render calls markRendered for that code ID and REWARD_VIDEO. Failures on
 * either step are only logged.
 */
package com.alsatro.sdk.cache;

import com.alsatro.sdk.ad.BaseAd2;
import com.alsatro.sdk.ad3.AdSession2;
import com.alsatro.sdk.ad3.AdType;
import com.alsatro.sdk.ads.interfaces.ad.BXRewardAdListener;
import com.alsatro.sdk.ads.interfaces.ad.BXTemplateAd;
import com.alsatro.sdk.appopen.ErrorReporter;
import com.alsatro.sdk.common.error.BxError;
import com.alsatro.sdk.device.AdLogger;

public class RewardListener implements BXRewardAdListener {
    public final CacheService cacheService;
    public final AdSession2 session;

    public RewardListener(CacheService cacheService, AdSession2 session) {
        this.cacheService = cacheService;
        this.session = session;
    }

    public void onLoadFailed(BxError error) {
        AdLogger.logDebug("CacheService RewardVideo缓存广告加载失败: " + error);
    }

    public void onLoadFailed(int code, String message) {
        AdLogger.logDebug("CacheService RewardVideo缓存广告加载失败: code=" + code + ", msg=" + message);
    }

    /**
     * The code ID is read from the session's ad config, so a session without one throws into the
     * catch block and nothing is stored; a null ad or session returns before that.
     */
    public void onLoadSuccess(BXTemplateAd ad) {
        if (ad == null || session == null) {
            return;
        }
        try {
            BaseAd2 extras = session.getExtra("baseAd", BaseAd2.class);
            String codeId = session.getAdConfig().getCodeId();
            cacheService.cacheStore.cacheAd(codeId, AdType.REWARD_VIDEO, ad, extras);
            AdLogger.logDebug("CacheService RewardVideo缓存广告保存成功: codeId=" + codeId);
        } catch (Throwable t) {
            ErrorReporter.logThrowable(t, new StringBuilder("CacheService RewardVideo缓存广告保存异常: "));
        }
    }

    public void onRenderFail(BxError error) {
        AdLogger.logDebug("CacheService RewardVideo缓存广告渲染失败: " + error);
    }

    public void onRenderFail(int code, String message) {
        AdLogger.logDebug("CacheService RewardVideo缓存广告渲染失败: code=" + code + ", msg=" + message);
    }

    /**
     * The ad is only checked for null; markRendered finds the entry by code ID and type, and any
     * exception is logged rather than passed to the loader.
     */
    public void onRenderSuccess(BXTemplateAd ad) {
        if (ad == null || session == null) {
            return;
        }
        try {
            String codeId = session.getAdConfig().getCodeId();
            cacheService.cacheStore.markRendered(codeId, AdType.REWARD_VIDEO);
            AdLogger.logDebug("CacheService RewardVideo缓存广告渲染成功: codeId=" + codeId);
        } catch (Throwable t) {
            ErrorReporter.logThrowable(t, new StringBuilder("CacheService RewardVideo缓存广告渲染处理异常: "));
        }
    }
}
