/*
 * Builds the common parameter map attached to metric events: a timestamp plus device, user, app,
 * SDK and A/B test fields read from platform and SDK state. One shared instance holds the
 * application context. getBaseParams assembles a fresh map on each call, and mergeWithBase
 * overlays event-specific values on it. Each source is read in its own try block, so a failing
 * source drops only its own keys while the rest are still returned.
 */
package com.alsatro.sdk.provider;

import android.content.Context;
import android.text.TextUtils;

import com.alsatro.sdk.config4.AdConfig2;
import com.alsatro.sdk.config4.ConfigImpl;
import com.alsatro.sdk.config4.ConfigRequest;
import com.alsatro.sdk.common.core.PlatformSdk;
import com.alsatro.sdk.common.proto.MyApp;
import com.alsatro.sdk.common.utils.DeviceUtils;
import com.alsatro.sdk.config.MetricsConfig;
import com.alsatro.sdk.device.DeviceInfo2;
import com.alsatro.sdk.device.DeviceInfoBuilder;
import com.alsatro.sdk.monitor.ErrorReporter;
import com.alsatro.sdk.privacy.PrivacyManager;

import java.util.HashMap;
import java.util.Map;

public class BaseMetricsProvider {
    public static volatile BaseMetricsProvider instance;
    public static final String TAG = "BaseMetricsDataProvider";

    public Context appContext;

    public BaseMetricsProvider(Context context) {
        // Keeps the application context rather than the one passed in, so the shared instance does
        // not hold a shorter-lived context; a null argument throws here.
        this.appContext = context.getApplicationContext();
    }

    /**
     * Double-checked creation; the context is used only on the first call, and later arguments are
     * ignored.
     */
    public static BaseMetricsProvider getInstance(Context context) {
        if (instance == null) {
            synchronized (BaseMetricsProvider.class) {
                if (instance == null) {
                    instance = new BaseMetricsProvider(context);
                }
            }
        }
        return instance;
    }

    /**
     * Extra values are copied over the base map, so on a key clash the caller's value wins. For
     * example, an extra "ts" replaces the timestamp. A null or empty extra returns the base map as
     * built.
     */
    public Map<String, Object> mergeWithBase(Map<String, Object> extra) {
        Map<String, Object> result = getBaseParams();
        try {
            if (extra != null && !extra.isEmpty()) {
                result.putAll(extra);
            }
        } catch (Throwable e) {
            ErrorReporter.report(e, new StringBuilder(TAG + " 合并数据异常: "));
        }
        return result;
    }

    /**
     * Sections are added in a fixed order, and a later one would overwrite an earlier key, though
     * these sections' keys do not overlap. Each helper catches its own errors and returns what it
     * collected. The map is new on each call, so callers may modify it.
     */
    public Map<String, Object> getBaseParams() {
        Map<String, Object> result = new HashMap<>();
        try {
            result.put("ts", System.currentTimeMillis());
            result.putAll(getDeviceParams());
            result.putAll(getUserParams());
            result.putAll(getAppParams());
            result.putAll(getSdkParams());
            result.putAll(getAbTestParams());
        } catch (Throwable e) {
            ErrorReporter.report(e, new StringBuilder(TAG + " 获取基础数据失败: "));
        }
        return result;
    }

    public Map<String, Object> getAbTestParams() {
        Map<String, Object> params = new HashMap<>();
        // Both keys are put with empty values first so they exist even if reading the tag or
        // config throws; each is overwritten when a value is found. A tag "b" with no ad config
        // gives rspAbTest "b" and configAbTest "".
        String rspABTest = "";
        String configABTest = "";
        params.put("rspAbTest", rspABTest);
        params.put("configAbTest", configABTest);
        try {
            String tag = MetricsConfig.getInstance().getAbTestTag();
            rspABTest = tag != null ? tag : "";
            params.put("rspAbTest", rspABTest);

            AdConfig2 adConfig = ConfigRequest.ConfigRequestHolder.getInstance().getAdConfig();
            if (adConfig != null) {
                String configTag = adConfig.getConfigAbTest();
                configABTest = configTag != null ? configTag : "";
                params.put("configAbTest", configABTest);
            }
        } catch (Throwable e) {
            ErrorReporter.report(e, new StringBuilder(TAG + " 获取ABTest数据失败: "));
        }
        return params;
    }

    public Map<String, Object> getDeviceParams() {
        Map<String, Object> deviceParams = new HashMap<>();
        try {
            // The advertising id is sent as ifa only when both privacy checks pass; ifv and the
            // remaining fields are not gated.
            if (PrivacyManager.getInstance().isGaidAllowed() && PrivacyManager.getInstance().isDataCollectionAllowed()) {
                putIfNotEmpty(deviceParams, "ifa", DeviceUtils.advertisingId);
            }
            putIfNotEmpty(deviceParams, "ifv", DeviceUtils.appSetId);
            putIfNotEmpty(deviceParams, "brand", DeviceUtils.brand);
            putIfNotEmpty(deviceParams, "model", DeviceUtils.model);
            // os is always present here; the other device fields are skipped when empty or null.
            deviceParams.put("os", "Android");
            putIfNotEmpty(deviceParams, "osv", DeviceUtils.osVersion);
            putIfNotEmpty(deviceParams, "UA", DeviceInfo2.getUserAgent(appContext));
            putIfNotEmpty(deviceParams, "countryCode", DeviceUtils.countryIso3);
            putIfNotEmpty(deviceParams, "language", DeviceInfo2.getLanguage(appContext));
            putIfNotEmpty(deviceParams, "operatorName", DeviceInfoBuilder.carrier);
            putIfNotEmpty(deviceParams, "product", DeviceInfoBuilder.make);
            putIfNotNull(deviceParams, "conType", DeviceInfoBuilder.InstanceHolder.getInstance().getConnectionType());
            putIfNotNull(deviceParams, "deviceType", DeviceInfoBuilder.deviceType);
            int width = DeviceInfo2.getScreenWidth(appContext);
            int height = DeviceInfo2.getScreenHeight(appContext);
            // screenSize is written as width*height, so 1080 and 2400 give "1080*2400". It is left
            // out unless both dimensions are positive.
            if (width > 0 && height > 0) {
                deviceParams.put("screenSize", width + "*" + height);
            }
            // The installed app list is sent as its string form, only when its length is above
            // zero.
            if (DeviceUtils.installedAppList != null && DeviceUtils.installedAppList.length() > 0) {
                deviceParams.put("installList", DeviceUtils.installedAppList.toString());
            }
        } catch (Throwable e) {
            ErrorReporter.report(e, new StringBuilder(TAG + " 获取设备数据失败: "));
        }
        return deviceParams;
    }

    public Map<String, Object> getUserParams() {
        Map<String, Object> userParams = new HashMap<>();
        try {
            // userId repeats the advertising id under the same privacy and non-empty conditions as
            // ifa in getDeviceParams.
            if (PrivacyManager.getInstance().isGaidAllowed() && PrivacyManager.getInstance().isDataCollectionAllowed() && !TextUtils.isEmpty(DeviceUtils.advertisingId)) {
                putIfNotEmpty(userParams, "userId", DeviceUtils.advertisingId);
            }
        } catch (Throwable e) {
            ErrorReporter.report(e, new StringBuilder(TAG + " 获取用户数据失败: "));
        }
        return userParams;
    }

    public Map<String, Object> getAppParams() {
        Map<String, Object> params = new HashMap<>();
        try {
            MyApp.App appInfo = PlatformSdk.getAppInfo(appContext);
            if(appInfo != null){
                putIfNotEmpty(params, "packageName", appInfo.getPackageName());
                putIfNotEmpty(params, "appName", appInfo.getAppName());
                putIfNotEmpty(params, "appVersion", appInfo.getAppVersion());
            }
        } catch (Throwable e) {
            ErrorReporter.report(e, new StringBuilder(TAG + " 获取应用数据失败: "));
        }
        return params;
    }

    public Map<String, Object> getSdkParams() {
        Map<String, Object> sdkParams = new HashMap<>();
        try {
            String sdkVersion = ConfigImpl.getInstance().getSdkVersion();
            putIfNotEmpty(sdkParams, "sdkVersion", sdkVersion);
        } catch (Throwable e) {
            ErrorReporter.report(e, new StringBuilder(TAG + " 获取SDK数据失败: "));
        }
        return sdkParams;
    }

    /**
     * Enum values are stored by name() rather than as the constant; null values are skipped, and
     * any error from the map is reported, not thrown.
     */
    public final void putIfNotNull(Map<String, Object> params, String key, Object value) {
        if (value != null) {
            try {
                if (value instanceof Enum) {
                    params.put(key, ((Enum<?>) value).name());
                } else {
                    params.put(key, value);
                }
            } catch (Throwable e) {
                ErrorReporter.report(e, new StringBuilder(TAG + " 非空Map 异常: "));
            }
        }
    }

    /**
     * TextUtils.isEmpty treats null and "" as empty, so those are skipped, while a whitespace-only
     * string is still stored.
     */
    public final void putIfNotEmpty(Map<String, Object> params, String key, String value) {
        try {
            if (!TextUtils.isEmpty(value)) {
                params.put(key, value);
            }
        } catch (Throwable e) {
            ErrorReporter.report(e, new StringBuilder(TAG + " 非空Map 异常: "));
        }
    }
}
