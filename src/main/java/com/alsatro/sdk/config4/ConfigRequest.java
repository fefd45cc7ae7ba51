/*
 * Fetches the ad configuration from the server and applies it. init stores the context, creates a
 * fresh AdConfig2 and schedules loading of a locally cached config. requestConfig builds a
 * protobuf ConfigurationRequest from device, app and SDK data and posts it; on an OK response it
 * records version and time in preferences, applies the configuration through applyConfiguration
 * and schedules a ConfigWriteTask with the raw bytes. State is static, so the singleton and any
 * other instance share adConfig, configVersion and appContext.
 */
package com.alsatro.sdk.config4;

import android.content.Context;
import android.text.TextUtils;

import com.alsatro.sdk.ad.BaseAd2;
import com.alsatro.sdk.appopen.ErrorReporter;
import com.alsatro.sdk.common.core.PlatformSdk;
import com.alsatro.sdk.common.error.InnerError;
import com.alsatro.sdk.common.proto.Config;
import com.alsatro.sdk.common.proto.Configuration;
import com.alsatro.sdk.common.proto.Status;
import com.alsatro.sdk.constant.NetworkConstants;
import com.alsatro.sdk.device.AdFileCache;
import com.alsatro.sdk.device.ConfigWriteTask;
import com.alsatro.sdk.device.AdLogger;
import com.alsatro.sdk.device.SdkConfigPrefs;
import com.alsatro.sdk.http.HttpCallback;
import com.alsatro.sdk.http.HttpClient;
import com.alsatro.sdk.log.ErrorLogger;
import com.alsatro.sdk.config.MetricsConfig;

import java.text.SimpleDateFormat;
import java.util.Map;
import java.util.UUID;

public class ConfigRequest {


    /**
     * Null until init runs, and applyConfiguration ignores the whole response while it is null.
     */
    public static AdConfig2 adConfig;
    /**
     * Version from the last OK response, which may be empty.
     */
    public static String configVersion;
    public static Context appContext;

    public static ConfigRequest getInstance() {
        return ConfigRequestHolder.getInstance();
    }

    public static class ConfigRequestHolder {

        public static final ConfigRequest instance = new ConfigRequest();

        public static ConfigRequest getInstance() {
            return instance;
        }

    }

    public ConfigRequest() {

    }

    public static Context getAppContext() {
        return appContext;
    }

    public AdConfig2 getAdConfig() {
        return adConfig;
    }

    public static String getConfigVersion() {
        return configVersion;
    }

    /**
     * Maps both null and empty to an empty string.
     */
    public String getConfigVersionOrEmpty() {
        return TextUtils.isEmpty(configVersion) ? "" : configVersion;
    }

    public static String setConfigVersion(String ver) {
        // Returns its argument so the call can be used inline.
        ConfigRequest.configVersion = ver;
        return ver;
    }

    /**
     * 将服务器下发的 Configuration 应用到 adConfig
     *
     * @param notifyBaseConfig 是否在应用 install_apps 后通知设备模块；
     *                         服务器请求成功后 ({@link #requestConfig()}) 为 true。
     *                         详见 {@link AdConfig2#applyInstallApps(java.util.Map, boolean)}。
     */
    public void applyConfiguration(Config.Configuration app, boolean notifyBaseConfig) {
        if (adConfig != null) {
            Map<String, Integer> installApps = app.getInstallAppsMap();
            // An empty install-apps map keeps the previous map and skips the device notification.
            if (installApps.size() > 0) {
                adConfig.applyInstallApps(installApps, notifyBaseConfig);
            }
            /* 下发 logo 跳转地址 */
            String logoClickUrl = app.getLogoClickUrl();
            if (!TextUtils.isEmpty(logoClickUrl)) {
                // Only a non-empty URL replaces the static site URL; otherwise the previous one
                // stays.
                BaseAd2.siteUrl = logoClickUrl;
            }
            /* 指标日志采样率 */
            MetricsConfig.getInstance().setRawSampleRate(app.getMetricsLogRate());
            //缓存能力开关
            adConfig.setCacheCapabilityEnabled(app.getCacheCapabilityEnabled());
            // Fields follow three patterns: an absent field keeps the old value (CTA enable, close
            // delays); an absent field resets to a default (slide-in 1000 ms, dual endcard,
            // finish-on-close and banner refactor all false); unguarded fields always take the
            // message value.
            if (app.hasCtaBannerEnable()) {
                adConfig.setCtaBannerEnable(app.getCtaBannerEnable());
            }
            adConfig.setCtaBannerPosition(app.getCtaBannerPositionValue());
            adConfig.setCtaBannerSlideInDurationMs(
                    app.hasCtaBannerSlideInDurationMs() ? app.getCtaBannerSlideInDurationMs() : 1000);
            if (app.hasVideoCloseDelaySec()) {
                // Example: a server value of 20 is stored as 8 seconds and 0 as 1, while an absent
                // field keeps the earlier value, -1 by default.
                adConfig.setVideoCloseDelaySec(AdConfig2.clampDelaySec(app.getVideoCloseDelaySec()));
            }
            if (app.hasEndcardCloseDelaySec()) {
                adConfig.setEndcardCloseDelaySec(AdConfig2.clampDelaySec(app.getEndcardCloseDelaySec()));
            }
            if (app.hasDualEndcardEnable()) {
                adConfig.setDualEndcardEnable(app.getDualEndcardEnable());
            } else {
                adConfig.setDualEndcardEnable(false);
            }
            adConfig.setEndcardApplyScope(app.getEndcardApplyScope());
            if (app.hasAdFinishOnLastEndcardClose()) {
                adConfig.setAdFinishOnLastEndcardClose(app.getAdFinishOnLastEndcardClose());
            } else {
                adConfig.setAdFinishOnLastEndcardClose(false);
            }
            adConfig.setBannerLoadRefactorEnabled(
                    app.hasBannerLoadRefactorEnabled() && app.getBannerLoadRefactorEnabled());
            adConfig.setConfigAbTest(app.getConfigAbTest());
        }
    }

    public void requestConfig() {
        try {
            // Without a context, falls back to the one held by ConfigImpl and re-runs init, which
            // also replaces adConfig with a new default AdConfig2.
            if (appContext == null) {
                Context context = ConfigImpl.getInstance().getAppContext();
                AdLogger.logError("发送配置请求,Context为空: " + (context == null));
                if (context == null) {
                    // With no context from either source the request is not sent.
                    return;
                } else {
                    AdLogger.logError("发送配置请求,Context重新获取,开始重新初始化");
                    init(context);
                }
            }

            final long requestTimeTs = System.currentTimeMillis();
            // Formatted in the device's default time zone and locale; the millisecond timestamp is
            // sent alongside.
            String requestTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(requestTimeTs);
            if (TextUtils.isEmpty(requestTime)) {
                requestTime = "";
            }
            final String requestId = UUID.randomUUID().toString();

            Configuration.ConfigurationRequest.Builder requestBuilder =
                    Configuration.ConfigurationRequest.newBuilder();

            requestBuilder.setSdkVersion(ConfigImpl.getInstance().getSdkVersion());
            requestBuilder.setIsDebug(ConfigImpl.getInstance().isDebug());
            // Reads the stored start id from SDK preferences, defaulting to empty.
            requestBuilder.setBootUid((String) SdkConfigPrefs.getValue(appContext, "BLUE_X_ADS_START_ID", ""));
            requestBuilder.setRequestId(requestId);
            requestBuilder.setDevice(PlatformSdk.device().getDeviceInfo());
            requestBuilder.setApp(PlatformSdk.getAppInfo(appContext));
            requestBuilder.setConfigEffectiveInfo(PlatformSdk.buildConfigEffectiveInfo(appContext));
            requestBuilder.setRequestTime(requestTime);
            requestBuilder.setRequestTimeTs(requestTimeTs);

            AdLogger.logDebug("配置请求参数 : " + requestBuilder);
            Configuration.ConfigurationRequest request = requestBuilder.build();

            // The body is the serialized protobuf; both outcomes are handled in the callback
            // below, and nothing is retried here.
            HttpClient.InstanceHolder.getInstance().postBytes(NetworkConstants.configurationUrl, request.toByteArray(), new HttpCallback() {
                @Override
                public void onSuccess(byte[] responseBytes) {
                    Configuration.ConfigurationResponse response;
                    try {
                        response = Configuration.ConfigurationResponse.parseFrom(responseBytes);
                        AdLogger.logInfo("配置请求完成 : " + response.toString());

                        Status.StatusCode statusCode = response.getCode();
                        if (statusCode == Status.StatusCode.OK) {
                            Config.Configuration configuration = response.getConfiguration();
                            // Overwritten even when the server sends an empty version.
                            configVersion = configuration.getVersion();
                            if (TextUtils.isEmpty(configVersion)) {
                                AdLogger.logError("=======服务器配置版本号获取为空======");
                                String versionStr = (String) SdkConfigPrefs.getValue(appContext, "BLUE_X_ADS_CONFIG_VERSION", "");
                                // With no version now and none stored before, the config time is
                                // reset to 0; an earlier stored version keeps its stored time.
                                if (TextUtils.isEmpty(versionStr)) {
                                    SdkConfigPrefs.putValue(appContext, "BLUE_X_ADS_CONFIG_TIME", 0L);
                                }
                            } else {
                                SdkConfigPrefs.putValue(appContext, "BLUE_X_ADS_CONFIG_VERSION", configVersion);
                                //保存配置时间
                                SdkConfigPrefs.putValue(appContext, "BLUE_X_ADS_CONFIG_TIME", System.currentTimeMillis());
                            }
                            // Applied even when the version is empty; passing true lets a
                            // non-empty install-apps map trigger device collection.
                            applyConfiguration(configuration, true);
                            // The raw response bytes go to ConfigWriteTask on the main executor
                            // after the in-memory state is already updated.
                            PlatformSdk.getMainExecutor().submit(new ConfigWriteTask(appContext, responseBytes));

                        } else {
                            AdLogger.logError("配置请求失败,StatusCode = " + statusCode);
                        }
                    } catch (Throwable throwable) {
                        // Parse or apply failures are logged without the exception, and steps
                        // after the failing one are skipped.
                        AdLogger.logError("配置请求成功,数据解析异常");
                    }
                }

                @Override
                public void onError(InnerError error) {
                    AdLogger.logError("配置请求失败 : " + error.getMessage());

                }
            });

        } catch (Throwable throwable) {
            ErrorLogger.log("配置请求异常 : ", throwable);
        }
    }

    public void init(Context context) {
        appContext = context;
        // Each init replaces adConfig with defaults, discarding values applied before.
        adConfig = new AdConfig2();

        PlatformSdk.getMainExecutor().submit(new Runnable() {
            @Override
            public void run() {
                try {
                    // Scheduled on the main executor, so adConfig may still hold defaults when
                    // init returns.
                    AdFileCache.loadLocalConfig(context);
                } catch (Throwable throwable) {
                    ErrorReporter.logThrowable(throwable,
                            new StringBuilder("ConfigRequest 初始化读取本地配置异常: "));
                }
            }
        });
    }
}
