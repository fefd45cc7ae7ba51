/*
 * Builds the parameter map for config and report requests from device, app, channel, install-time
 * and user data, and caches it after the first build. Later calls return the same map instance
 * after updating only "cache_code", the user-defined properties and "user_day". Any change a
 * caller makes to the returned map stays in the cache. `clearCache` forces a full rebuild on the
 * next call.
 */
package app.onlineconfig;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.common.common.AppConfig2;
import com.common.common.AppType;
import com.common.common.UserAppHelper;
import com.common.common.utils.ChannelUtil;
import com.common.common.utils.DevicesUtils;
import com.common.common.utils.LaunchDayTracker;
import com.common.common.utils.LocaleUtils;
import com.common.common.utils.UnionIdUtils;

import app.ads.bridge.StatisticHelper2;
import m.AdIdGate;
import uatt.UattHelper;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

/**
 * 上报参数处理器
 */
class ReportParams {
    /**
     * Holds one shared, mutable map that later `buildParams` calls update in place and return.
     * Null means the next call rebuilds.
     */
    private Map<String, Object> cachedParams;
    
    private boolean isNewUser() {
        // A launch-day count of 0 or 1 counts as new, and 2 or more does not.
        return LaunchDayTracker.getInstance().getLaunchDays(UserAppHelper.getApplication()) < 2;
    }
    
    /**
     * 添加用户天数参数
     */
    private void addUserDay(Map<String, Object> params, Context context) {
        int userDays = LaunchDayTracker.getInstance().getDayCount(context);
        // -1 means the day count is unknown, so the key is skipped. On the cached path this leaves
        // any earlier "user_day" value in place.
        if (userDays != -1) {
            params.put("user_day", userDays);
        }
    }
    
    /**
     * 构建请求参数
     */
    public Map<String, Object> buildParams(Context context, String cacheCode) {
        // The cached path never removes keys: a null `cacheCode` keeps the earlier "cache_code",
        // and user properties that were dropped stay. UATT values are not merged again here.
        if (cachedParams != null) {
            // 使用缓存的参数
            Map<String, Object> params = cachedParams;
            if (cacheCode != null) {
                params.put("cache_code", cacheCode);
            }
            // 合并用户自定义属性
            Map<String, Object> userProps = StatisticHelper2.getUserDefinedProps();
            if (userProps != null) {
                params.putAll(userProps);
            }
            // 确保添加用户天数
            addUserDay(params, context);
            return params;
        }
        
        Map<String, Object> params = null;
        try {
            // 构建新的参数
            String aid = UserAppHelper.getRegionCode();
            String userAgent = UserAppHelper.getUserAgent(context);
            String channel = UserAppHelper.getChannelName();
            
            // 获取应用标识
            if (AppType.SDK.equals(UserAppHelper.getAppTypeName())) {
                // For the SDK app type, the region code is replaced by this key as "aid".
                aid = UnionIdUtils.getUmengAppKey(UserAppHelper.getApplication());
            }
            
            // 处理安装时间
            TimeZone timeZone = TimeZone.getTimeZone("Asia/Shanghai");
            DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
            long installTime = UserAppHelper.getStartTime();
            dateFormat.setTimeZone(timeZone);
            String instTime = dateFormat.format(new Date(installTime));
            
            int debugFlag = AppConfig2.getAppDebugStatic();
            // Any non-zero debug flag counts as test. "is_test" is only ever added as true and is
            // never sent as false.
            boolean isTest = debugFlag != 0;
            
            // 构建参数map
            params = new HashMap<>();
            params.put("_pkg", UserAppHelper.getAppSign(context));
            
            String manufacturer = Build.MANUFACTURER;
            // The `Build` fields fall back to "UNKNOWN" so that each of these keys always has a
            // non-null value.
            String manufacturerStr = manufacturer != null ? manufacturer : "UNKNOWN";
            params.put("_manufacturer", manufacturerStr);
            
            String brand = Build.BRAND;
            String brandStr = brand != null ? brand : "UNKNOWN";
            params.put("_brand", brandStr);
            
            params.put("zone", UserAppHelper.getDeviceModel(context));
            params.put("_ad_id", AppConfig2.getAdzConfigAppId());
            
            String model = Build.MODEL;
            String modelStr = model != null ? model : "UNKNOWN";
            params.put("_dev_model", modelStr);
            
            params.put("_inst_time", instTime);
            params.put("_inst_ver", AppConfig2.getInstallVersion(context));
            params.put("_ori_chnl", UserAppHelper.getChannelId());
            params.put("_os_version", Build.VERSION.SDK_INT);
            
            // 渠道信息
            params.put("_chnl_flag", ChannelUtil.getInstance().getCachedFirstChannel());
            params.put("_chnl2_flag", ChannelUtil.getInstance().getAppChannel());
            params.put("_chnl_country", ChannelUtil.getInstance().getRegion());
            params.put("_chnl_azb", ChannelUtil.getInstance().getCachedChannelCode());
            params.put("_chnl_ab", ChannelUtil.getInstance().getCachedChannelId());
            
            params.put("aid", aid);
            // The key is always present, but it holds an empty string unless `AdIdGate` allows
            // device info.
            params.put("_dev_id", AdIdGate.isDeviceInfoAllowed() ? UserAppHelper.getDeviceStatus(false) : "");
            params.put("_chnl", channel);
            params.put("lang", LocaleUtils.getInstance().getLanguage(context));
            params.put("_app_version", userAgent);
            params.put("is_new", isNewUser());
            params.put("_region", DevicesUtils.getRegion(context));
            
            // 添加用户天数
            addUserDay(params, context);
            
            // Sent as a constant true on every full build.
            params.put("client_callback", true);
            
            // 添加cache_code
            if (cacheCode != null) {
                params.put("cache_code", cacheCode);
            }
            
            if (isTest) {
                params.put("is_test", true);
            }
            
            // SDK 代理标识
            if (AppType.SDK.equals(UserAppHelper.getAppTypeName())) {
                // The same SDK check as for "aid". Here "proxy" is the string "1", not a boolean.
                params.put("proxy", "1");
            }
            
            // 公司名称
            if (!TextUtils.isEmpty(UnionIdUtils.getCompanyName())) {
                params.put("_company_name", UnionIdUtils.getCompanyName());
            }
            
            // API版本
            params.put("api_ver", 1.2);
            
            // 用户自定义属性
            Map<String, Object> userProps = StatisticHelper2.getUserDefinedProps();
            if (userProps == null) {
                ConfigUtils.logParams("注意，用户设置的用户属性获取不到");
            } else {
                ConfigUtils.logParams("用户设置的用户属性为 = " + userProps.toString());
                // User properties are applied after the built-in keys, so a property with the same
                // name replaces them. For example, a user property "lang" overrides the locale
                // value.
                for (String key : userProps.keySet()) {
                    params.put(key, userProps.get(key));
                }
            }
            
            // UATT配置
            Map<String, Object> uattConfig = ConfigUtils.parseToMap(UattHelper.getUattConfig());
            // UATT values are merged last, so their keys override both the built-in keys and the
            // user properties.
            if (uattConfig == null || uattConfig.isEmpty()) {
                ConfigUtils.logParams("注意，uatt属性获取不到");
            } else {
                params.putAll(uattConfig);
            }
            
        } catch (Exception e) {
            // If an exception happens before the map is created, `params` stays null. If it
            // happens later, the keys added so far are kept, and that is what gets cached.
            e.printStackTrace();
        }
        
        // 缓存参数
        cachedParams = params;
        return params;
    }
    
    /**
     * 清除缓存
     */
    public void clearCache() {
        // Only drops the reference. A map already returned to a caller is unaffected.
        cachedParams = null;
    }
}
