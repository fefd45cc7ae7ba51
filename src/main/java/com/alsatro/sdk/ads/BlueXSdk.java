/*
 * Entry point of the ad SDK: one shared instance sets up configuration, metrics, HTTP, remote
 * config and device services in init, then hands each ad load to an AdLoadManager. Every load
 * method checks only whether adLoader exists. When it does not, loadFallback records a failed load
 * chain and calls the listener's failure method through notifyLoadFailed. Each public method
 * catches every Throwable, so failures are logged or reported through listeners rather than thrown
 * to the host app.
 */
package com.alsatro.sdk.ads;

import android.content.Context;

import com.alsatro.sdk.adload.AdLoadManager;
import com.alsatro.sdk.ads.config.BXAdConfig;
import com.alsatro.sdk.ads.interfaces.BlueXAdInterface;
import com.alsatro.sdk.ads.interfaces.ad.BXAppOpenAdListener;
import com.alsatro.sdk.ads.interfaces.ad.BXBannerAdListener;
import com.alsatro.sdk.ads.interfaces.ad.BXInteractionAdListener;
import com.alsatro.sdk.ads.interfaces.ad.BXRewardAdListener;
import com.alsatro.sdk.ads.interfaces.nativead.BXNativeAdListener;
import com.alsatro.sdk.chain.AdChainTracker;
import com.alsatro.sdk.common.config.BXConfig;
import com.alsatro.sdk.common.core.PlatformSdk;
import com.alsatro.sdk.common.error.BxError;
import com.alsatro.sdk.common.error.InnerError;
import com.alsatro.sdk.common.interfaces.ConfigInterface;
import com.alsatro.sdk.config4.ConfigImpl;
import com.alsatro.sdk.config4.ConfigRequest;
import com.alsatro.sdk.config4.ProviderConfig;
import com.alsatro.sdk.device.AdLogger;
import com.alsatro.sdk.device.SdkLogger;
import com.alsatro.sdk.metrics.AdChainMetricsImpl;
import com.alsatro.sdk.monitor.MetricsManager;
import com.alsatro.sdk.http.HttpClient;

public class BlueXSdk implements BlueXAdInterface {
	public BlueXSdk() {
	}

	/**
	 * 获取SDK单例
	 */
	public static BlueXAdInterface getInstance() {
		// InstanceHolder's static field is created when that class is first initialized, such as
		// on the first getInstance call. The public constructor still lets other instances exist,
		// but this method always returns the same one.
		return InstanceHolder.instance();
	}

	public static void setDevLogEnabled(boolean enable) {
		SdkLogger.setEnabled(enable);
	}

	public static class InstanceHolder {
		public static final BlueXAdInterface INSTANCE = new BlueXSdk();

		public static BlueXAdInterface instance() {
			return INSTANCE;
		}
	}

	/**
	 * Set true only after every init step and the loader creation succeed, and reset to false in
	 * the catch. Load methods do not read it: they test adLoader, which is assigned just before
	 * this flag. So a throw from the success metric or log step leaves a loader in place with
	 * initialized false.
	 */
	public boolean               initialized = false;
	public AdLoadManager adLoader;

	public static ConfigInterface config() {
		return ConfigImpl.getInstance();
	}

	@Override
	public void init(Context context, BXConfig config) {
		try {
			// 打印开发者接入提示
			SdkLogger.logDeveloperInit();

			// A null context throws here and lands in the catch, leaving the SDK uninitialized.
			// Some later steps take this application context while others take the passed context.
			Context appContext = context.getApplicationContext();

			// The constructed object is not stored anywhere in this class.
			new ProviderConfig(appContext);

			// 埋点管理器
			MetricsManager.getInstance().init(context);

			ConfigImpl.getInstance().attachContext(context);

			HttpClient.InstanceHolder.getInstance().init(context);

			ConfigRequest.ConfigRequestHolder.getInstance().init(context);

			PlatformSdk.device().init(appContext);

			adLoader = new AdLoadManager();

			initialized = true;

			// 记录初始化成功
			MetricsManager.getInstance().recordSdkInitSuccess();

			AdLogger.logInfo("BlueX-SDK初始化完成");
		} catch (Throwable e) {
			// Each report below sits in its own try, so a failure in one still lets the others
			// run. Nothing is rethrown, so callers learn of the failure only through
			// isInitSuccess.
			initialized = false;

			// 记录初始化失败
			try {
				MetricsManager.getInstance().recordInitFailure(-1, e.getMessage());
			} catch (Throwable ignored) {
			}

			try {
				AdLogger.logErrorAlways("BlueX-SDK初始化异常 : " + e);
			} catch (Throwable ignored) {
			}

			try {
				SdkLogger.logInitFailure(e.getMessage());
			} catch (Throwable ignored) {
			}
		}
	}

	@Override
	public void loadRewardVideoAd(Context context, BXAdConfig adConfig, BXRewardAdListener listener) {
		try {
			// adLoader is null before init, or when init failed before creating it; the listener
			// then gets an immediate failure with code -1.
			if (adLoader == null) {
				loadFallback("REWARD_VIDEO", adConfig, listener);
				return;
			}
			adLoader.loadRewardAd(context, adConfig, listener);
		} catch (Throwable e) {
			try {
				AdLogger.logErrorAlways("loadRewardVideoAd 异常: " + e);
			} catch (Throwable ignored) {
			}
		}
	}

	@Override
	public void loadBannerAd(Context context, BXAdConfig adConfig, BXBannerAdListener listener) {
		try {
			if (adLoader == null) {
				loadFallback("BANNER", adConfig, listener);
				return;
			}
			adLoader.loadBannerAd(context, adConfig, listener);
		} catch (Throwable e) {
			try {
				AdLogger.logErrorAlways("loadBannerAd 异常: " + e);
			} catch (Throwable ignored) {
			}
		}
	}

	@Override
	public void loadInteractionAd(Context context, BXAdConfig adConfig, BXInteractionAdListener listener) {
		try {
			if (adLoader == null) {
				loadFallback("INTERACTION", adConfig, listener);
				return;
			}
			adLoader.loadInteractionAd(context, adConfig, listener);
		} catch (Throwable e) {
			try {
				AdLogger.logErrorAlways("loadInteractionAd 异常: " + e);
			} catch (Throwable ignored) {
			}
		}
	}

	@Override
	public void loadFeedNativeAd(Context context, BXAdConfig adConfig, BXNativeAdListener listener) {
		try {
			if (adLoader == null) {
				loadFallback("NATIVE", adConfig, listener);
				return;
			}
			adLoader.loadNativeAd(context, adConfig, listener);
		} catch (Throwable e) {
			try {
				AdLogger.logErrorAlways("loadFeedNativeAd 异常: " + e);
			} catch (Throwable ignored) {
			}
		}
	}

	@Override
	public void loadAppOpenAd(Context context, BXAdConfig adConfig, BXAppOpenAdListener listener) {
		try {
			if (adLoader == null) {
				loadFallback("SPLASH", adConfig, listener);
				return;
			}
			adLoader.loadAppOpenAd(context, adConfig, listener);
		} catch (Throwable e) {
			try {
				AdLogger.logErrorAlways("loadAppOpenAd 异常: " + e);
			} catch (Throwable ignored) {
			}
		}
	}

	/**
	 * 兜底路径（未初始化时记录上报并回调失败）
	 */
	public final <T> void loadFallback(String adType, BXAdConfig adConfig, T listener) {
		// The listener receives this BxError, while the tracker below is given a fresh InnerError
		// with the same code and message.
		BxError error = InnerError.fromCodeWithMessage(-1, "SDK未初始化").toBxError();
		// 记录失败上报
		try {
			AdChainTracker ad = MetricsManager.getInstance().createChain("ad_chain_main");
			if (null != ad) {
				// Without a config, the chain is tagged with an empty code id and the "bluex"
				// source.
				if (null != adConfig) {
					ad.setAdInfo(adType, adConfig.getCodeId(), adConfig.getAdSource());
				} else {
					ad.setAdInfo(adType, "", "bluex");
				}
				// 创建 Metrics 客户端
				AdChainMetricsImpl ch = new AdChainMetricsImpl(ConfigImpl.getInstance().getAppContext());
				ch.tracker = ad;
				ch.onResume();

				ch.onFailedWithReason("load", InnerError.fromCodeWithMessage(-1, "SDK未初始化"));

			}
		} catch (Throwable metricsEx) {
			try {
				AdLogger.logError("BlueXSdk 未初始化路径埋点异常: " + metricsEx.getMessage());
			} catch (Throwable ignored) {
			}
		}
		// Reached whether or not the metrics step succeeded, so the listener is notified even if
		// tracking throws.
		notifyLoadFailed(listener, error);
	}

	@Override
	public boolean isInitSuccess() {
		return initialized;
	}

	/**
	 * 根据监听器类型回调加载失败
	 */
	public static void notifyLoadFailed(Object listener, BxError error) {
		if (null == listener) return;
		try {
			// The first matching interface wins, so a listener implementing several gets only the
			// earliest branch's callback, banner first. A listener of none of these types gets
			// nothing, and exceptions thrown by the callback are swallowed.
			if (listener instanceof BXBannerAdListener) {
				((BXBannerAdListener) listener).onFailed(error);
			} else if (listener instanceof BXRewardAdListener) {
				((BXRewardAdListener) listener).onLoadFailed(error);
			} else if (listener instanceof BXNativeAdListener) {
				((BXNativeAdListener) listener).onFailed(error);
			} else if (listener instanceof BXInteractionAdListener) {
				((BXInteractionAdListener) listener).onLoadFailed(error);
			} else if (listener instanceof BXAppOpenAdListener) {
				((BXAppOpenAdListener) listener).onError(error);
			}
		} catch (Throwable ignored) {
		}
	}

}
