/*
 * Routes every ad load request in the SDK through one entry point. The five typed load methods
 * forward to loadAd. loadAd starts a metrics tracker and an AdSession2, then tries to serve a
 * cached ad through executeCacheLogic (unless the request carries a bid token). Otherwise it hands
 * the request to the loader registered for the ad type, passing a listener built by wrapListener.
 * The wrapper reports success and failure to the metrics collector, sends load errors through the
 * shared ErrorHandler before the caller sees them, and asks CacheService to refill the cache after
 * a fresh ad arrives.
 */
package com.alsatro.sdk.adload;

import callbacks.BannerAdErrorHandler;
import callbacks.InteractionAdErrorHandler;
import callbacks.ErrorCallbackDispatcher;

import nativead.NativeAdErrorNotifier;

import android.content.Context;

import com.alsatro.sdk.device.AdLogger;
import com.alsatro.sdk.device.SdkLogger;
import com.alsatro.sdk.ads.config.BXAdConfig;
import com.alsatro.sdk.ads.interfaces.ad.BXAppOpenAdListener;
import com.alsatro.sdk.ads.interfaces.ad.BXBannerAdListener;
import com.alsatro.sdk.ads.interfaces.ad.BXInteractionAdListener;
import com.alsatro.sdk.ads.interfaces.ad.BXRewardAdListener;
import com.alsatro.sdk.ads.interfaces.ad.BXTemplateAd;
import com.alsatro.sdk.ads.interfaces.nativead.BXNativeAd;
import com.alsatro.sdk.ads.interfaces.nativead.BXNativeAdListener;
import com.alsatro.sdk.common.core.PlatformSdk;
import com.alsatro.sdk.common.error.BxError;
import com.alsatro.sdk.common.error.InnerError;
import com.alsatro.sdk.cache.CacheEntry;
import com.alsatro.sdk.cache.DefaultCacheStrategy;
import com.alsatro.sdk.cache.UnifiedCacheManager;
import com.alsatro.sdk.cache.CacheService;
import com.alsatro.sdk.config4.ConfigImpl;
import com.alsatro.sdk.config4.ConfigRequest;
import com.alsatro.sdk.error.ErrorHandler;
import com.alsatro.sdk.error.UnifiedErrorHandler;
import com.alsatro.sdk.error.ErrorContext;
import com.alsatro.sdk.loader.NativeAdLoader2;
import com.alsatro.sdk.loader.RewardVideoAdLoader;
import com.alsatro.sdk.loader.AdLoaderFactory;
import com.alsatro.sdk.loader.AdLoader;
import com.alsatro.sdk.loader.BannerAdLoader;
import com.alsatro.sdk.loader.InteractionAdLoader;
import com.alsatro.sdk.loader.AppOpenAdLoader;
import com.alsatro.sdk.metrics4.MetricsCollector;
import com.alsatro.sdk.metrics4.UnifiedMetricsCollector;
import com.alsatro.sdk.ad3.AdType;
import com.alsatro.sdk.ad3.AdSession2;
import com.alsatro.sdk.chain.AdChainTracker;
import com.alsatro.sdk.appopen.ErrorReporter;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Holds no per-request state: each load builds its own tracker and session, and the fields below
 * are created once in the constructor and shared by all loads.
 */
public class AdLoadManager {
    public static final String TAG = "AdLoadManager";

    /**
     * Initialized at declaration, so it already exists when the constructor passes it to
     * CacheService and when registerLoaders fills it.
     */
    public final AdLoaderFactory loaderRegistry = new AdLoaderFactory();
    /**
     * Cache consulted by executeCacheLogic; it is built on the same DefaultCacheStrategy instance
     * that cacheFiller uses.
     */
    public final UnifiedCacheManager cacheManager;
    /**
     * Metrics collector that creates the per-load AdChainTracker and receives load start, success
     * and fail events for it.
     */
    public final MetricsCollector reporter;
    /**
     * Refills the cache in the background after an ad is served, whether from the network or from
     * the cache.
     */
    public final CacheService cacheFiller;
    /**
     * Adapts raw InnerError values into the object handed back to listeners on load and render
     * failures.
     */
    public final ErrorHandler callbackDispatcher;

    /**
     * Builds the cache, metrics, refill and error parts in dependency order, then registers one
     * loader per ad type.
     */
    public AdLoadManager() {
        // One strategy instance is shared on purpose so the cache manager and the refill service
        // apply the same rules.
        DefaultCacheStrategy cachePolicy = new DefaultCacheStrategy();
        this.cacheManager = new UnifiedCacheManager(cachePolicy);
        // Reads the application context from the ConfigImpl singleton, so that configuration must
        // hold a context before this manager is built.
        this.reporter = new UnifiedMetricsCollector(ConfigImpl.getInstance().getAppContext());
        // CacheService needs the cache, strategy, loader registry and metrics, so it can only be
        // created after all four exist.
        this.cacheFiller = new CacheService(cacheManager, cachePolicy, loaderRegistry, reporter);
        this.callbackDispatcher = new UnifiedErrorHandler();
        // Must run last; until it runs, loaderRegistry has no loaders and loadAd would report that
        // no loader was created.
        registerLoaders();
    }

    /**
     * Thin typed entry point; the ad type chosen here decides which loader and which listener
     * wrapper branch loadAd uses.
     */
    public void loadBannerAd(Context context, BXAdConfig config, BXBannerAdListener listener) {
        loadAd(AdType.BANNER, context, config, listener);
    }

    public void loadRewardAd(Context context, BXAdConfig config, BXRewardAdListener listener) {
        loadAd(AdType.REWARD_VIDEO, context, config, listener);
    }

    public void loadNativeAd(Context context, BXAdConfig config, BXNativeAdListener listener) {
        loadAd(AdType.NATIVE, context, config, listener);
    }

    public void loadInteractionAd(Context context, BXAdConfig config, BXInteractionAdListener listener) {
        loadAd(AdType.INTERACTION, context, config, listener);
    }

    public void loadAppOpenAd(Context context, BXAdConfig config, BXAppOpenAdListener listener) {
        // App-open ads use the SPLASH ad type, which matches the AppOpenAdLoader registration and
        // the app-open branch of wrapListener.
        loadAd(AdType.SPLASH, context, config, listener);
    }

    /**
     * Single load pipeline for all ad types. Failures before a loader is reached go to the caller
     * through notifyFailed; once a loader has the request, results arrive through the wrapped
     * listener. Any Throwable, including a ClassCastException when config is not a BXAdConfig, is
     * caught and turned into a code -1 failure.
     */
    public final <TAd, TConfig, TListener> void loadAd(AdType adType, Context context, TConfig config, TListener listener) {
        // Logging sits in its own try block so a logging error cannot stop the load itself.
        try {
            if (SdkLogger.isEnabled()) {
                String adTypeName = adType != null ? adType.name() : null;
                String codeId = null;
                if (config instanceof BXAdConfig) {
                    codeId = ((BXAdConfig) config).getCodeId();
                }
                SdkLogger.logLoad(adTypeName, codeId);
            }
        } catch (Throwable ignored) {}

        try {
            // The tracker and session are created before the null check below, so even a rejected
            // request can record a start and a failure.
            AdChainTracker tracker = reporter.createTracker(adType, (BXAdConfig) config);
            AdSession2 session = new AdSession2(adType, (BXAdConfig) config);

            if (tracker != null) {
                // Stores the tracker on the session so code holding only the session, such as
                // cache rendering and error contexts, can reach it.
                session.adResult = tracker;
                if (adType == AdType.BANNER) {
                    try {
                        // Tags banner loads with which banner loader path is active, so metrics
                        // can tell the two apart.
                        tracker.setLoadArch(BannerAdLoader.isRefactorEnabled() ? "refactor" : "legacy");
                    } catch (Throwable ignored) {}
                }
                reporter.onLoadStart(tracker, session);
            }

            // A null context or config fails at once with code -1; the cache and the loaders are
            // never called.
            if (context == null || config == null) {
                AdLogger.logError("AdLoadManager loadAd: context或config为空");
                InnerError err = InnerError.fromCodeWithMessage(-1, "参数错误：context或config为空");
                if (tracker != null) reporter.onLoadFail(tracker, err, session);
                notifyFailed(listener, err.toBxError());
                return;
            }

            boolean handled;
            // A request with a bid token always goes to the network: the cache is skipped and the
            // session is marked as a bid request.
            if (((BXAdConfig) config).hasBidToken()) {
                AdLogger.logDebug("AdLoadManager loadAd: bid 请求，跳过缓存逻辑");
                session.bid = true;
                handled = false;
            } else {
                handled = executeCacheLogic(adType, context, config, listener, tracker, session);
            }
            // Example: a banner request for code id "x" with no bid token and a cache hit is
            // answered from the cache, and no loader runs. On a miss, or when the cache check
            // fails, handled is false and the banner loader is used.
            if (!handled) {
                AdLoader<?, ?, ?> adLoader = loaderRegistry.getLoader(adType);
                if (adLoader != null) {
                    // Clears the rendered flag before each network load; the wrapped listeners
                    // schedule a cache refill only while this flag is false.
                    session.videoRendered = false;
                    // Unchecked cast: the registry stores loaders by ad type, so the config and
                    // listener types rely on the caller matching the ad type to the listener.
                    AdLoader<TAd, TConfig, TListener> typedLoader = (AdLoader<TAd, TConfig, TListener>) adLoader;
                    typedLoader.load(context, config, wrapListener(adType, listener, session, tracker, context), session);
                } else {
                    // Covers an ad type that has no registered loader, including a null adType.
                    notifyFailed(listener, InnerError.fromCodeWithMessage(-1, "loader 未被创建").toBxError());
                }
            }
        } catch (Throwable e) {
            AdLogger.logError("AdLoadManager loadAd异常: " + e.getMessage());
            notifyFailed(listener, InnerError.fromCodeWithMessage(-1, "加载异常: " + e.getMessage()).toBxError());
        }
    }

    /**
     * Sends a loaded ad to a raw (unwrapped) listener by checking its interface type. Null
     * listener or ad is a no-op. Listeners of other types, including app-open listeners, get no
     * callback. Errors thrown by the listener or by a wrong ad cast are logged and swallowed.
     */
    public final <T> void notifySuccess(T listener, Object ad) {
        try {
            if (listener == null || ad == null) return;
            if (listener instanceof BXBannerAdListener) {
                ((BXBannerAdListener) listener).onSuccess((com.alsatro.sdk.ads.interfaces.ad.BXTemplateAd) ad);
            } else if (listener instanceof BXRewardAdListener) {
                ((BXRewardAdListener) listener).onLoadSuccess((com.alsatro.sdk.ads.interfaces.ad.BXTemplateAd) ad);
            } else if (listener instanceof BXNativeAdListener) {
                ((BXNativeAdListener) listener).onSuccess((com.alsatro.sdk.ads.interfaces.nativead.BXNativeAd) ad);
            } else if (listener instanceof BXInteractionAdListener) {
                ((BXInteractionAdListener) listener).onLoadSuccess((com.alsatro.sdk.ads.interfaces.ad.BXTemplateAd) ad);
            }
        } catch (Throwable e) {
            // Swallows the error so a failing host callback cannot break the cache path that calls
            // this method.
            ErrorReporter.logThrowable(e, new StringBuilder("AdLoadManager notifySuccess异常: "));
        }
    }

    /**
     * Failure counterpart of notifySuccess with the same type dispatch. An app-open listener
     * matches no branch here, so early failures from loadAd do not reach it.
     */
    public final <T> void notifyFailed(T listener, BxError err) {
        try {
            if (listener == null || err == null) return;
            if (listener instanceof BXBannerAdListener) {
                ((BXBannerAdListener) listener).onFailed(err);
            } else if (listener instanceof BXRewardAdListener) {
                ((BXRewardAdListener) listener).onLoadFailed(err);
            } else if (listener instanceof BXNativeAdListener) {
                ((BXNativeAdListener) listener).onFailed(err);
            } else if (listener instanceof BXInteractionAdListener) {
                ((BXInteractionAdListener) listener).onLoadFailed(err);
            }
        } catch (Throwable e) {
            ErrorReporter.logThrowable(e, new StringBuilder("AdLoadManager notifyFailed异常: "));
        }
    }

    @SuppressWarnings("unchecked")
    public final <T> T wrapListener(final AdType adType, final T listener, final AdSession2 session, final AdChainTracker tracker, final Context context) {
        try {
            // With no listener there is nothing to wrap; the loader receives null.
            if (listener == null) return null;

            if (adType == AdType.BANNER && listener instanceof BXBannerAdListener) {
                final BXBannerAdListener delegate = (BXBannerAdListener) listener;
                return (T) new BXBannerAdListener() {
                    @Override
                    public void onFailed(BxError error) {
                        // Shared handling for the BxError variant of this callback.
                        BannerAdErrorHandler.notifyFailed(this, error);
                    }
                    @Override public void onSuccess(com.alsatro.sdk.ads.interfaces.ad.BXTemplateAd ad) {
                        // Metrics are recorded before the caller's callback, so a slow or throwing
                        // host callback does not delay or lose the success event.
                        try { if (tracker != null && reporter != null) { reporter.onLoadSuccess(tracker, session); } } catch (Throwable ignored) {}
                        try { delegate.onSuccess(ad); } catch (Throwable ignored) {}
                        // Refill runs after the caller has the ad and only if the session was not
                        // marked rendered; it uses the ad's material type so the refilled entry
                        // matches.
                        try { if (ad != null && !session.isVideoRendered()) { if (cacheFiller != null) cacheFiller.scheduleCache(adType, context, session.getAdConfig(), ad.getMaterialType(), session); } } catch (Throwable ignored) {}
                    }
                    @Override public void onFailed(int code, String message) {
                        // Failure path: report the load failure to metrics, then let
                        // callbackDispatcher adapt the error and pass the result to the caller's
                        // onFailed.
                        InnerError err = InnerError.fromCodeWithMessage(code, message);
                        try { if (tracker != null) reporter.onLoadFail(tracker, err, session); } catch (Throwable ignored) {}
                        try {
                            if (callbackDispatcher != null) {
                                // The dispatcher supplies the caller-facing error through the
                                // callback. The caller is reached only if the dispatcher calls
                                // onResult, and the result is cast to BxError.
                                callbackDispatcher.handleError(err, createErrorContext(session, "load"), new ErrorHandler.ErrorCallback<Object>() {
                                    @Override public void onResult(Object adapted) { try { delegate.onFailed((BxError) adapted); } catch (Throwable ignored) {} }
                                });
                            }
                        } catch (Throwable ignored) {}
                    }
                };
            } else if (adType == AdType.REWARD_VIDEO && listener instanceof BXRewardAdListener) {
                final BXRewardAdListener delegate = (BXRewardAdListener) listener;
                // Reward ads have separate load and render phases. Load success is reported to
                // metrics, while the cache refill waits for render success.
                return (T) new BXRewardAdListener() {
                    @Override
                    public void onLoadFailed(BxError error) {
                        // Shared handling for the BxError variant of this callback.
                        ErrorCallbackDispatcher.notifyLoadFailed(this, error);
                    }
                    @Override
                    public void onRenderFail(BxError error) {
                        // Shared handling for the BxError variant of this callback.
                        ErrorCallbackDispatcher.notifyRenderFail(this, error);
                    }
                    @Override public void onLoadSuccess(com.alsatro.sdk.ads.interfaces.ad.BXTemplateAd ad) {
                        try { if (tracker != null) reporter.onLoadSuccess(tracker, session); } catch (Throwable ignored) {}
                        try { delegate.onLoadSuccess(ad); } catch (Throwable ignored) {}
                    }
                    @Override public void onRenderSuccess(com.alsatro.sdk.ads.interfaces.ad.BXTemplateAd ad) {
                        try { delegate.onRenderSuccess(ad); } catch (Throwable ignored) {}
                        // Unlike the banner branch, this call has no null check on cacheFiller;
                        // any exception is swallowed by the surrounding catch.
                        try { if (ad != null && !session.isVideoRendered()) cacheFiller.scheduleCache(adType, context, session.getAdConfig(), ad.getMaterialType(), session); } catch (Throwable ignored) {}
                    }
                    @Override public void onLoadFailed(int code, String message) {
                        InnerError err = InnerError.fromCodeWithMessage(code, message);
                        try { if (tracker != null) reporter.onLoadFail(tracker, err, session); } catch (Throwable ignored) {}
                        try {
                            callbackDispatcher.handleError(err, createErrorContext(session, "load"), new ErrorHandler.ErrorCallback<Object>() {
                                @Override public void onResult(Object adapted) { try { delegate.onLoadFailed((BxError) adapted); } catch (Throwable ignored) {} }
                            });
                        } catch (Throwable ignored) {}
                    }
                    // Render failures only go through the error dispatcher with stage "render"; no
                    // load failure is recorded on the tracker.
                    @Override public void onRenderFail(int code, String message) {
                        try {
                            InnerError err = InnerError.fromCodeWithMessage(code, message);
                            callbackDispatcher.handleError(err, createErrorContext(session, "render"), new ErrorHandler.ErrorCallback<Object>() {
                                @Override public void onResult(Object adapted) { try { delegate.onRenderFail((BxError) adapted); } catch (Throwable ignored) {} }
                            });
                        } catch (Throwable ignored) {}
                    }
                };
            } else if (adType == AdType.NATIVE && listener instanceof BXNativeAdListener) {
                final BXNativeAdListener delegate = (BXNativeAdListener) listener;
                // Same pattern as the banner wrapper. The refill passes a null material type
                // because the native ad callback gives none.
                return (T) new BXNativeAdListener() {
                    @Override
                    public void onFailed(BxError error) {
                        // Shared handling for the BxError variant of this callback.
                        NativeAdErrorNotifier.notifyFailed(this, error);
                    }
                    @Override public void onSuccess(com.alsatro.sdk.ads.interfaces.nativead.BXNativeAd ad) {
                        try { if (tracker != null) reporter.onLoadSuccess(tracker, session); } catch (Throwable ignored) {}
                        try { delegate.onSuccess(ad); } catch (Throwable ignored) {}
                        try { if (ad != null && !session.isVideoRendered()) cacheFiller.scheduleCache(adType, context, session.getAdConfig(), null, session); } catch (Throwable ignored) {}
                    }
                    @Override public void onFailed(int code, String message) {
                        InnerError err = InnerError.fromCodeWithMessage(code, message);
                        try { if (tracker != null) reporter.onLoadFail(tracker, err, session); } catch (Throwable ignored) {}
                        try {
                            callbackDispatcher.handleError(err, createErrorContext(session, "load"), new ErrorHandler.ErrorCallback<Object>() {
                                @Override public void onResult(Object adapted) { try { delegate.onFailed((BxError) adapted); } catch (Throwable ignored) {} }
                            });
                        } catch (Throwable ignored) {}
                    }
                };
            } else if (adType == AdType.INTERACTION && listener instanceof BXInteractionAdListener) {
                final BXInteractionAdListener delegate = (BXInteractionAdListener) listener;
                // Interaction ads mirror the reward wrapper: metrics at load success, refill at
                // render success, and render failures that skip the tracker.
                return (T) new BXInteractionAdListener() {
                    @Override
                    public void onLoadFailed(BxError error) {
                        // Shared handling for the BxError variant of this callback.
                        InteractionAdErrorHandler.notifyLoadFailed(this, error);
                    }
                    @Override
                    public void onRenderFailed(BxError error) {
                        // Shared handling for the BxError variant of this callback.
                        InteractionAdErrorHandler.notifyRenderFailed(this, error);
                    }
                    @Override public void onLoadSuccess(com.alsatro.sdk.ads.interfaces.ad.BXTemplateAd ad) {
                        try { if (tracker != null) reporter.onLoadSuccess(tracker, session); } catch (Throwable ignored) {}
                        try { delegate.onLoadSuccess(ad); } catch (Throwable ignored) {}
                    }
                    @Override public void onRenderSuccess(com.alsatro.sdk.ads.interfaces.ad.BXTemplateAd ad) {
                        try { delegate.onRenderSuccess(ad); } catch (Throwable ignored) {}
                        try { if (ad != null && !session.isVideoRendered()) cacheFiller.scheduleCache(adType, context, session.getAdConfig(), ad.getMaterialType(), session); } catch (Throwable ignored) {}
                    }
                    @Override public void onLoadFailed(int code, String message) {
                        InnerError err = InnerError.fromCodeWithMessage(code, message);
                        try { if (tracker != null) reporter.onLoadFail(tracker, err, session); } catch (Throwable ignored) {}
                        try {
                            callbackDispatcher.handleError(err, createErrorContext(session, "load"), new ErrorHandler.ErrorCallback<Object>() {
                                @Override public void onResult(Object adapted) { try { delegate.onLoadFailed((BxError) adapted); } catch (Throwable ignored) {} }
                            });
                        } catch (Throwable ignored) {}
                    }
                    @Override public void onRenderFailed(int code, String message) {
                        InnerError err = InnerError.fromCodeWithMessage(code, message);
                        try {
                            callbackDispatcher.handleError(err, createErrorContext(session, "render"), new ErrorHandler.ErrorCallback<Object>() {
                                @Override public void onResult(Object adapted) { try { delegate.onRenderFailed((BxError) adapted); } catch (Throwable ignored) {} }
                            });
                        } catch (Throwable ignored) {}
                    }
                };
            } else if (adType == AdType.SPLASH && listener instanceof BXAppOpenAdListener) {
                final BXAppOpenAdListener delegate = (BXAppOpenAdListener) listener;
                // Records whether load success was seen, so a later error does not also count as a
                // load failure in metrics. AtomicBoolean keeps the flag visible if callbacks
                // arrive on different threads.
                final AtomicBoolean successCalled = new AtomicBoolean(false);
                return (T) new BXAppOpenAdListener() {
                    // Converts the int/String form and funnels it into the BxError overload, so
                    // both error forms share one path.
                    @Override public void onError(int code, String message) {
                        onError(InnerError.fromCodeWithMessage(code, message).toBxError());
                    }
                    @Override public void onLoadSuccess(com.alsatro.sdk.ads.interfaces.ad.BXTemplateAd ad) {
                        try { if (tracker != null && reporter != null) reporter.onLoadSuccess(tracker, session); } catch (Throwable ignored) {}
                        // Set after metrics but before the caller's callback, so an error raised
                        // while the caller handles success is already treated as post-success.
                        successCalled.set(true);
                        try { delegate.onLoadSuccess(ad); } catch (Throwable ignored) {}
                    }
                    @Override public void onError(BxError error) {
                        try {
                            // Example: load success and then an error with code 5. The flag is
                            // true, so no load failure goes to metrics, but the error still
                            // reaches the caller through the dispatcher.
                            if (!successCalled.get() && tracker != null && reporter != null) {
                                InnerError err = InnerError.fromCodeWithMessage(error.getErrorCode(), error.getErrorMsg());
                                reporter.onLoadFail(tracker, err, session);
                            }
                        } catch (Throwable ignored) {}
                        try {
                            if (callbackDispatcher != null) {
                                InnerError err = InnerError.fromCodeWithMessage(error.getErrorCode(), error.getErrorMsg());
                                callbackDispatcher.handleError(err, createErrorContext(session, "load"), new ErrorHandler.ErrorCallback<Object>() {
                                    @Override public void onResult(Object adapted) { try { delegate.onError((BxError) adapted); } catch (Throwable ignored) {} }
                                });
                            } else {
                                delegate.onError(error);
                            }
                        } catch (Throwable ignored) {}
                    }
                    // Show, click and close events pass straight through with no metrics or
                    // caching.
                    @Override public void onAdShow() {
                        try { delegate.onAdShow(); } catch (Throwable ignored) {}
                    }
                    @Override public void onAdClick() {
                        try { delegate.onAdClick(); } catch (Throwable ignored) {}
                    }
                    @Override public void onAdClose(int code) {
                        try { delegate.onAdClose(code); } catch (Throwable ignored) {}
                    }
                };
            } else {
                // Other ad types, or a listener whose type does not match adType, are returned
                // unwrapped and get no metrics or refill handling.
                return listener;
            }
        } catch (Throwable e) {
            ErrorReporter.logThrowable(e, new StringBuilder("AdLoadManager wrapListener异常: "));
            // Falling back to the raw listener keeps the load going without wrapper metrics when
            // building the wrapper fails.
            return listener;
        }
    }

    // Returns true when a cached ad was delivered to the listener.
    public final <TAd, TConfig, TListener> boolean executeCacheLogic(
            final AdType adType,
            final Context context,
            final TConfig config,
            final TListener listener,
            final AdChainTracker tracker,
            final AdSession2 session) {
        // Every failure inside returns false, so loadAd falls back to a network load instead of
        // failing the request.
        try {
            // A global config switch turns off all cache use; when it is off every non-bid request
            // goes to a loader.
            if (!ConfigRequest.ConfigRequestHolder.getInstance().getAdConfig().isCacheCapabilityEnabled()) return false;

            if (context == null || !(config instanceof BXAdConfig)) {
                AdLogger.logError("AdLoadManager executeCacheLogic: 参数无效，跳过缓存检查");
                return false;
            }
            BXAdConfig cfg = (BXAdConfig) config;
            String codeId = cfg.getCodeId();
            // Cache entries are looked up by code id, so a missing or empty id cannot be matched.
            if (codeId == null || codeId.isEmpty()) {
                AdLogger.logDebug("AdLoadManager executeCacheLogic: codeId为空，跳过缓存检查");
                return false;
            }

            // Interaction and reward ads have a render phase; this flag tells the cache manager
            // which kind of entry it is taking and rendering.
            boolean isIntOrReward = adType == AdType.INTERACTION || adType == AdType.REWARD_VIDEO;
            CacheEntry entry;
            try {
                // Takes the entry out of the cache for this code id. The tracker, session and
                // reporter are passed so the cache manager can record the hit. A null result means
                // a miss.
                entry = cacheManager.takeAndRender(codeId, adType, isIntOrReward, context, tracker, session, reporter);
            } catch (Throwable cacheException) {
                AdLogger.logError("AdLoadManager executeCacheLogic: 缓存检查异常: " + cacheException.getMessage());
                return false;
            }
            final CacheEntry hitEntry = entry;

            if (hitEntry != null) {
                try {
                    final Object cachedAd = hitEntry.getAd();
                    // An entry without an ad counts as a miss, so the network load still runs.
                    if (cachedAd == null) {
                        AdLogger.logError("AdLoadManager executeCacheLogic: 缓存的广告对象为空");
                        return false;
                    }
                    if (adType == AdType.INTERACTION && listener instanceof BXInteractionAdListener) {
                        final BXInteractionAdListener ia = (BXInteractionAdListener) listener;
                        // Cached interaction ads are already loaded, so onLoadSuccess fires at
                        // once and onRenderSuccess follows on the main thread 100 ms later. This
                        // keeps the same two-step order as a fresh load.
                        try { ia.onLoadSuccess((BXTemplateAd) cachedAd); } catch (Throwable ignored) {}
                        // The delayed render callback runs outside this try block, so an exception
                        // from it is not caught here.
                        PlatformSdk.MainHandlerHolder.getHandler().postDelayed(new Runnable() {
                            @Override public void run() { ia.onRenderSuccess((BXTemplateAd) cachedAd); }
                        }, 100L);
                    } else if (adType == AdType.REWARD_VIDEO && listener instanceof BXRewardAdListener) {
                        final BXRewardAdListener ra = (BXRewardAdListener) listener;
                        try { ra.onLoadSuccess((BXTemplateAd) cachedAd); } catch (Throwable ignored) {}
                        PlatformSdk.MainHandlerHolder.getHandler().postDelayed(new Runnable() {
                            @Override public void run() { ra.onRenderSuccess((BXTemplateAd) cachedAd); }
                        }, 100L);
                    } else {
                        // Returning false with no listener sends the request on to the loader,
                        // even though the entry was already taken from the cache.
                        if (listener == null) return false;
                        notifySuccess(listener, cachedAd);
                    }
                } catch (Throwable cbError) {
                    AdLogger.logError("AdLoadManager executeCacheLogic: 缓存回调处理异常: " + cbError.getMessage());
                    return false;
                }
                try {
                    // After a hit, a background refill is scheduled to replace the consumed entry;
                    // the material type is passed as null.
                    if (cacheFiller != null) cacheFiller.scheduleCache(adType, context, (BXAdConfig) config, null, session);
                } catch (Throwable fillErr) {
                    AdLogger.logError("AdLoadManager executeCacheLogic: 异步补充缓存异常: " + fillErr.getMessage());
                }
                // True only after the callbacks were dispatched; a refill failure is logged but
                // does not change the result.
                return true;
            }
            return false;
        } catch (Throwable outer) {
            ErrorReporter.logThrowable(outer, new StringBuilder("AdLoadManager executeCacheLogic: 未预期异常: "));
            return false;
        }
    }

    /**
     * Maps each of the five ad types to its loader; loadAd looks loaders up here, and
     * re-registering a type depends on AdLoaderFactory's rules.
     */
    public final void registerLoaders() {
        loaderRegistry.registerLoader(AdType.BANNER, new BannerAdLoader());
        loaderRegistry.registerLoader(AdType.REWARD_VIDEO, new RewardVideoAdLoader());
        loaderRegistry.registerLoader(AdType.NATIVE, new NativeAdLoader2());
        loaderRegistry.registerLoader(AdType.INTERACTION, new InteractionAdLoader());
        loaderRegistry.registerLoader(AdType.SPLASH, new AppOpenAdLoader());
    }

    /**
     * Packs the session and the stage name ("load" or "render") so the error handler can adapt the
     * error to where it happened.
     */
    public final ErrorContext createErrorContext(AdSession2 session, String stage) {
        return new ErrorContext(session, stage);
    }
}
