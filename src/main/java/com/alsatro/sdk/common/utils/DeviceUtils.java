/*
 * Gathers device, network and location details into static fields shared across the SDK, and
 * packages a subset of them into a BXDevice.Device message. init records brand, model and OS
 * version on the calling thread. It then uses the SDK executor to load cached identifiers, request
 * IP and city data when privacy allows, obtain GAID or AppSetId if they are missing, read boot and
 * data-directory markers, and request configuration. It also queues installed-app detection
 * against a whitelist taken from that configuration. The IP lookup falls back from a JSON service
 * to IpFetchTask and its two plain-text services, and the country falls back to the system locale.
 * Background threads and callbacks write these fields, so getDeviceInfo can still see empty values
 * if it is called soon after init.
 */
package com.alsatro.sdk.common.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.os.Build;
import android.system.Os;
import android.system.StructStat;
import android.system.StructTimespec;
import android.text.TextUtils;

import com.alsatro.sdk.config4.ConfigImpl;
import com.alsatro.sdk.config4.ConfigRequest;
import com.alsatro.sdk.config4.AdConfig2;
import com.alsatro.sdk.device.AdFileCache;
import com.alsatro.sdk.device.AdLogger;
import com.alsatro.sdk.device.DeviceEnvironmentDetector;
import com.alsatro.sdk.device.DeviceInfo2;
import com.alsatro.sdk.device.DeviceInfoBuilder;
import com.alsatro.sdk.device.GaidFetcher;
import com.alsatro.sdk.device.Md5Utils;
import com.alsatro.sdk.device.SdkConfigPrefs;
import com.alsatro.sdk.device.UiUtils;
import com.alsatro.sdk.http.HttpClients;
import com.alsatro.sdk.log.ErrorLogger;
import com.alsatro.sdk.privacy.PrivacyManager;
import com.alsatro.sdk.common.core.PlatformSdk;
import com.alsatro.sdk.common.proto.BXDevice;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;
import com.google.android.gms.appset.AppSet;
import com.google.android.gms.appset.AppSetIdClient;
import com.google.android.gms.appset.AppSetIdInfo;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.URL;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

/**
 * 设备信息获取工具类
 * 获取设备的GAID、AppSetId、品牌、型号等信息
 */
public class DeviceUtils {

    // 单例持有者模式
    public static class SingletonHolder {
        /**
         * Created when SingletonHolder is first loaded, which happens on the first getInstance
         * call rather than when DeviceUtils itself loads.
         */
        public static final DeviceUtils instance = new DeviceUtils();

        public static DeviceUtils getInstance() {
            return instance;
        }
    }

    // 应用上下文
    public static Context context;

    // 联网获取到的 ip地址
    public static String ipAddress = "";
    // ipv6地址
    public static String ipv6Address = "";
    // AppSetId
    public static String appSetId = "";
    // 广告标识符 (GAID)
    public static String advertisingId = "";
    // MD5加密后的广告标识符
    public static String hashedAdvertisingId = "";
    // 品牌（HUAWEI等）/制造商 品牌
    public static String brand = "";
    // 型号 如 Google Pixel等
    public static String model = "";
    // 系统版本，例如"Android 14"
    public static String osVersion = "";
    // 系统启动标识
    public static String bootMark = "";
    // 系统更新标识
    public static String updateMark = "";
    // 设备经度
    public static double longitude;
    // 设备纬度
    public static double latitude;
    // 地区代码，格式：国家码-地区
    public static String regionCode = "";
    // 设备城市 如 "上海"
    public static String city = "";
    // 国家ISO3代码 如 "USA"
    public static String countryIso3 = "";
    /**
     * Default "0" until the background part of init replaces both values with the results of
     * DeviceEnvironmentDetector.detectEnvironment and getVpnStatus.
     */
    public static String appVersionCode = "0";
    public static String appVersionName = "0";
    // 用户安装的应用列表
    public static StringBuilder installedAppList = new StringBuilder();

    /**
     * Every data field is static, so any instance, including one built with this public
     * constructor, reads and writes the same shared state.
     */
    public DeviceUtils() {
    }

    public static DeviceUtils getInstance() {
        return SingletonHolder.getInstance();
    }

    /**
     * 初始化设备信息
     *
     * @param context Android应用上下文
     */
    public void init(Context context) {
        try {
            // The context is stored first because every later step, in the executor task and in
            // callbacks, reads it from the static field instead of the parameter.
            DeviceUtils.context = context;
            brand = DeviceInfo2.getBrand();
            model = DeviceInfo2.getModel();
            osVersion = "Android " + Build.VERSION.RELEASE;
            // The remaining work does disk, network and IPC calls, so it runs on the SDK executor;
            // init returns before any of it finishes.
            PlatformSdk.getMainExecutor().submit(new Runnable() {
                @Override
                public void run() {
                    try {
                        try {
                            // Cached values are loaded before the emptiness checks below, so a
                            // stored GAID or AppSetId skips the fresh fetch.
                            advertisingId = SdkConfigPrefs.getGaid(DeviceUtils.context);
                            appSetId = SdkConfigPrefs.getAppSetId(DeviceUtils.context);
                        } catch (Throwable e) {
                            AdLogger.logError("读取本地GAID/AppSetId异常: " + e.getMessage());
                        }
                        try {
                            // 设置启动ID
                            SdkConfigPrefs.refreshStartId(DeviceUtils.context);
                        } catch (Throwable e) {
                            AdLogger.logError("设置启动ID异常: " + e.getMessage());
                        }
                        // 检查隐私合规限制
                        PrivacyManager privacyManager = PrivacyManager.getInstance();
                        if (privacyManager.isDataCollectionAllowed()) {
                            requestCityInfo();
                        }
                        // The MD5 hash is computed only from a cached GAID; when GaidFetcher is
                        // used instead, this block leaves hashedAdvertisingId unchanged.
                        if (!TextUtils.isEmpty(advertisingId)) {
                            hashedAdvertisingId = Md5Utils.md5(advertisingId);
                        } else if (PrivacyManager.getInstance().isGaidAllowed()) {
                            GaidFetcher.fetchGaid(DeviceUtils.context);
                        } else {
                            AdLogger.logError("DeviceUtils 隐私合规限制 - 不允许获取GAID");
                        }
                        if (TextUtils.isEmpty(appSetId)) {
                            // The result arrives later through onAppSetIdReceived, so appSetId can
                            // still be empty when the lines below run.
                            fetchAppSetId();
                        }
                        DeviceInfoBuilder.getInstance().init(DeviceUtils.context);
                        ipv6Address = getIpv6Address();
                        bootMark = readBootId();
                        updateMark = getDataDirTimestamp();
                        appVersionCode = DeviceEnvironmentDetector.detectEnvironment(DeviceUtils.context);
                        appVersionName = DeviceEnvironmentDetector.getVpnStatus(DeviceUtils.context);
                        // Configuration is requested near the end of the background task, so
                        // collectInstalledApps below, which runs synchronously on the calling
                        // thread, may find no AdConfig2 and return early.
                        ConfigRequest.ConfigRequestHolder.getInstance().requestConfig();

                        AdFileCache.clearLocalCache(DeviceUtils.context);
                    } catch (Throwable error) {
                        ErrorLogger.log("DeviceUtils 初始化子线程获取设备信息异常: ", error);

                    }
                }
            });


            // Runs on the caller's thread right after the executor task is queued; whether it
            // collects anything depends on config already being available at that moment.
            collectInstalledApps("设备信息初始化");
        } catch (Throwable error) {
            ErrorLogger.log("DeviceUtils 初始化异常 : ", error);
        }
    }

    /**
     * 获取AppSetId
     * 通过AppSetIdClient异步获取AppSetId
     */
    public final void fetchAppSetId() {
        try {
            Context appContext = DeviceUtils.context;
            // Without a context no AppSet client can be created, so the call quietly does nothing;
            // this is the case when init has not run.
            if (appContext == null) {
                return;
            }

            // 获取AppSetClient
            AppSetIdClient client = AppSet.getClient(appContext);
            if (client != null) {
                // 异步获取AppSetId
                client.getAppSetIdInfo()
                        .addOnSuccessListener(DeviceUtils::onAppSetIdReceived)
                        .addOnFailureListener(e -> AdLogger.logError("AppSetId获取失败"));
            }
        } catch (Throwable error) {
            ErrorLogger.log("获取AppSetId异常: ", error);
        }
    }


    /**
     * 收集已安装应用列表
     */
    public void collectInstalledApps(String method) {
        // 检查隐私合规限制
        PrivacyManager privacyManager = PrivacyManager.getInstance();
        // The privacy gate comes before any config or PackageManager access, so refusing consent
        // leaves installedAppList with its previous content.
        if (!privacyManager.isDataCollectionAllowed()) {
            AdLogger.logDebug(method + " 隐私合规限制 - 不允许收集安装应用列表");
            return;
        }


        try {
            AdConfig2 adConfig = ConfigRequest.ConfigRequestHolder.getInstance().getAdConfig();
            if (context == null || adConfig == null) {
                AdLogger.logError(method + "->配置信息为空,暂不获取安装列表,Context是否为null: " + (context == null));
                return;
            }
            // The whitelist maps package names to integer codes; only the codes, never the package
            // names, end up in installedAppList.
            Map<String, Integer> installApps = adConfig.getInstallApp();
            final PackageManager packageManager = context.getPackageManager();

            // An empty or missing whitelist returns here without touching installedAppList.
            if (packageManager == null || installApps == null || installApps.size() <= 0) {
                AdLogger.logDebug(method + "->安装列表白名单为空,PackageManager对象是否为空: " + (packageManager == null));
                return;
            }

            // Package lookups run on the executor; the caller's method label is carried into every
            // log line of the task to show which call site triggered it.
            PlatformSdk.getMainExecutor().submit(new Runnable() {
                @Override
                public void run() {
                    StringBuilder builder = new StringBuilder();
                    Iterator<Map.Entry<String, Integer>> iterator = installApps.entrySet().iterator();

                    while (iterator.hasNext()) {
                        Map.Entry<String, Integer> entry = iterator.next();
                        String packageName = entry.getKey();

                        try {
                            if (TextUtils.isEmpty(packageName)) {
                                continue;
                            }

                            // A package counts only if it has a launchable activity that resolves,
                            // so installed packages without a launcher entry are left out.
                            Intent intent = packageManager.getLaunchIntentForPackage(packageName);
                            if (intent != null && intent.resolveActivity(packageManager) != null) {

                                // Codes are joined by commas in map iteration order; for example
                                // {"a.b"=3, "c.d"=7} with only c.d launchable gives "7", and with
                                // both launchable gives "3,7" if a.b is iterated first.
                                if (builder.length() > 0) {
                                    builder.append(",");
                                }
                                builder.append(entry.getValue());
                            }

                        } catch (Throwable error2) {
                            // One failing package is logged and skipped, and the loop goes on with
                            // the rest of the whitelist.
                            AdLogger.logError(method + "->查询 " + packageName + " 是否安装时,存在异常 :" + error2);
                        }
                    }

                    // 线程安全地更新installedAppList
                    if (installedAppList == null) {
                        // installedAppList is created at declaration and never set to null in this
                        // class, so this branch only guards against other code nulling it.
                        installedAppList = new StringBuilder();
                    }

                    // The buffer is cleared and refilled in place under its own lock, so a reader
                    // synchronizing on the same object sees either the old list or the new one,
                    // never a mix.
                    synchronized (installedAppList) {
                        installedAppList.setLength(0);
                        installedAppList.append(builder);
                    }

                    AdLogger.logDebug(method + "->安装列表获取成功 : " + installedAppList);
                }
            });
        } catch (Throwable error) {
            AdLogger.logError(method + "->获取安装列表异常 : " + error);
        }
    }

    /**
     * 联网获取IP和城市码
     */
    public final void requestCityInfo() {
        // The default User-Agent is replaced with the device WebView-style agent from DeviceInfo2
        // so the service sees the same agent as other SDK requests.
        Request request = new Request.Builder()
                .url("https://ip2city.example/json")
                .removeHeader("User-Agent")  // 移除默认的 User-Agent
                .addHeader("User-Agent", DeviceInfo2.getUserAgent(context))
                .get()
                .build();
        // Every failure path in this callback, whether a network error, non-2xx code, missing or
        // empty body, or parse error, ends in fetchIpLegacy.
        HttpClients.getDefaultClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException error) {
                fetchIpLegacy();

            }

            @Override
            public void onResponse(Call call, Response response) {
                if (response != null && response.isSuccessful()) {
                    // try-with-resources closes the body and therefore the response on the success
                    // path; the else branch closes the response explicitly instead.
                    try (ResponseBody body = response.body()) {
                        if (body == null) {
                            fetchIpLegacy();
                            return;
                        }

                        String json = UiUtils.readStreamToString(body.byteStream());

                        if (TextUtils.isEmpty(json)) {
                            fetchIpLegacy();
                            return;
                        }

                        AdLogger.logInfo("请求Acme ip信息成功 : " + json);
                        parseCityInfo(new JSONObject(json));

                    } catch (Throwable error) {
                        // parseCityInfo can throw part-way, for example from setCountryIso3 on an
                        // unknown code, after ipAddress is already set; fetchIpLegacy then
                        // refetches only the fields that are still empty.
                        ErrorLogger.log("请求Acme ip信息成功,但解析异常 : ", error);
                        fetchIpLegacy();
                    }
                } else {
                    AdLogger.logError("请求Acme ip信息失败,code=" + (response != null ? response.code() : -1));
                    if (response != null) {
                        response.close();
                    }
                    fetchIpLegacy();
                }
            }
        });
    }

    /**
     * 解析城市信息
     *
     * @param jsonObject JSON响应对象
     */
    public final void parseCityInfo(JSONObject jsonObject) {

        // 获取 IP
        ipAddress = jsonObject.optString("ip");
        // optString returns "" for a missing key, so a response without "ip" starts the
        // two-service lookup in IpFetchTask on the executor.
        if (TextUtils.isEmpty(ipAddress)) {
            PlatformSdk.getMainExecutor().submit(new IpFetchTask(this));
        }

        // 获取国家码并转为 ISO3
        String countryCode = jsonObject.optString("country_code");

        if (TextUtils.isEmpty(countryCode)) {
            detectCountryFromLocale();
        } else {
            // Region is optional; country_code "US" with region "CA" gives regionCode "US-CA", and
            // with no region regionCode keeps its previous value.
            String region = jsonObject.optString("region");
            if (!TextUtils.isEmpty(region)) {
                regionCode = countryCode + "-" + region;
            }
            // Converts the two-letter code, for example "US" becomes "USA"; an empty country_code
            // instead falls back to the device locale.
            setCountryIso3(countryCode);
        }

        // 获取城市
        city = jsonObject.optString("city");

        // 获取经纬度
        longitude = jsonObject.optDouble("lon", 0.0);
        latitude = jsonObject.optDouble("lat", 0.0);

        // 如果城市名为空但经纬度有效，尝试通过Geocoder获取
        if (TextUtils.isEmpty(city) && !(latitude == 0 && longitude == 0)) {
            // Coordinates of exactly (0, 0) are treated as absent because optDouble returns 0.0
            // for missing keys, so only real coordinates reach the Geocoder.
            resolveCityFromLocation();
        }
    }

    /**
     * 根据经纬度通过Geocoder获取城市
     */
    public static void resolveCityFromLocation() {
        try {
            // Geocoder.getFromLocation does a blocking lookup; here it runs on the OkHttp callback
            // thread. Any failure, including the lack of a geocoder backend, is caught and leaves
            // city empty.
            List<Address> addresses = new Geocoder(context, Locale.US).getFromLocation(latitude, longitude, 1);
            if (addresses != null && addresses.size() > 0) {
                city = addresses.get(0).getLocality();
                AdLogger.logInfo("根据经纬度获取到的city = " + city);
            }
        } catch (Throwable error) {
            ErrorLogger.log("根据经纬度获取city信息异常 : ", error);
        }
    }


    /**
     * 根据系统语言检测国家
     */
    public final void detectCountryFromLocale() {
        Locale locale = Locale.getDefault();
        if (locale != null) {
            // getCountry can return "" for a locale without a region, in which case setCountryIso3
            // leaves countryIso3 unchanged.
            String languageCountry = locale.getCountry();
            AdLogger.logInfo("DeviceUtils 获取的两位国家代码 : " + languageCountry);
            setCountryIso3(languageCountry);
        }
    }

    /**
     * 备用方案：通过其他API获取IP地址
     */
    public final void fetchIpLegacy() {
        try {
            AdLogger.logError("DeviceUtils 新的ip地址请求失败,使用旧版获取");
            // Only missing values are refilled, so an IP or country already obtained by an earlier
            // call is kept.
            if (TextUtils.isEmpty(ipAddress)) {
                PlatformSdk.getMainExecutor().submit(new IpFetchTask(DeviceUtils.this));
            }

            if (TextUtils.isEmpty(countryIso3)) {
                detectCountryFromLocale();
            }
        } catch (Throwable error) {
            ErrorLogger.log("DeviceUtils 旧版本获取ip信息异常: ", error);
        }
    }

    /**
     * 异步执行IP地址获取任务
     */
    public final void startIpFetch() {
        PlatformSdk.getMainExecutor().submit(new IpFetchTask(this));
    }

    /**
     * 使用 ipify.org 作为备用IP获取服务
     */
    public final void fetchIpFromIpify() {
        try {
            // Blocking network read meant for background threads; IpFetchTask calls it from the
            // executor as the second service, and only the first line of the reply is used.
            URL ipifyUrl = new URL("https://api.ipify.org");
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(ipifyUrl.openStream()))) {
                String ip = reader.readLine();
                if (!TextUtils.isEmpty(ip)) {
                    AdLogger.logDebug("请求链路二得到的ip地址: " + ip);
                    // An empty reply leaves ipAddress as it was, so it can stay "" after both
                    // services fail.
                    ipAddress = ip;
                } else {
                    AdLogger.logError("请求ip链路二获取失败");
                }
            } catch (Throwable error) {
                AdLogger.logError("读取ip链路二异常: " + error);
            }
        } catch (Throwable error) {
            ErrorLogger.log("请求ip链路二异常: ", error);
        }
    }


    /**
     * 读取系统启动标识
     *
     * @return 启动标识字符串
     */
    public final String readBootId() {
        // Returns "" if the file is missing or its first line is null; a line shorter than 36
        // characters makes substring throw, which the inner catch absorbs, leaving the trimmed
        // line in result.
        String result = "";
        try {
            File file = new File("/proc/sys/kernel/random/boot_id");
            if (!file.exists()) {
                return result;
            }

            FileInputStream stream = null;
            try {
                stream = new FileInputStream(file);
                BufferedReader reader = new BufferedReader(new InputStreamReader(stream));
                String line = reader.readLine();
                result = line.trim();
                // 取前36个字符（UUID长度）
                result = result.substring(0, 36);
            } catch (Throwable error) {
                // 忽略读取异常
            } finally {
                // A failing close is not caught by the inner try, so it reaches the outer catch,
                // which logs it; result still holds the value read.
                if (stream != null) {
                    stream.close();
                }
            }
        } catch (Throwable error) {
            ErrorLogger.log("获取系统启动标识异常 : ", error);
        }
        return result;
    }


    public final String getIpv6Address() {
        String result = "";
        try {
            // Returns the first matching address in interface enumeration order; any exception,
            // such as getNetworkInterfaces returning null, gives "".
            List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());

            for (NetworkInterface networkInterface : interfaces) {
                List<InetAddress> addresses = Collections.list(networkInterface.getInetAddresses());

                for (InetAddress address : addresses) {
                    if (!address.isLoopbackAddress()) { // 过滤回环地址
                        String hostAddress = address.getHostAddress();
                        // IPv6 地址包含冒号，且不是本地链路地址(fe80开头）
                        if (hostAddress.split(":").length > 1 && !hostAddress.startsWith("fe80:")) {
                            AdLogger.logDebug("获取到的ipv6地址: " + hostAddress);

                            // Loopback addresses are already filtered above, so "::1" normally
                            // does not reach this check; if it did, "" would be returned.
                            if ("::1".equals(hostAddress)) {
                                return result;
                            }

                            return hostAddress;
                        }
                    }
                }
            }

        } catch (Throwable error) {
        }
        return result;
    }

    /**
     * 获取 /data/data 目录的访问时间戳，作为系统更新标识
     *
     * @return 时间戳字符串，格式：secs.nsecs
     */
    public final String getDataDirTimestamp() {
        try {
            // Reads access-time metadata of the /data/data directory through a stat call; a denied
            // or failed stat is logged and gives "".
            StructStat stat = Os.stat("/data/data");
            String timeStamp;
            // Nanosecond fields in StructStat exist from API 27, so older devices get whole
            // seconds with ".0" appended.
            if (Build.VERSION.SDK_INT >= 27) {
                // Android 8.1+ 使用纳秒精度
                StructTimespec ts = stat.st_atim;
                // tv_nsec is appended without zero padding; tv_sec 12345 with tv_nsec 678 gives
                // "12345.678", and tv_nsec 5 gives "12345.5".
                timeStamp = ts.tv_sec + "." + ts.tv_nsec;
            } else {
                // 旧版本使用秒精度
                timeStamp = stat.st_atime + ".0";
            }

            return timeStamp;
        } catch (Throwable error) {
            ErrorLogger.log("获取系统启动更新标识异常 : ", error);
        }
        return "";
    }


    /**
     * 处理 AppSetId 获取结果
     */
    public static void onAppSetIdReceived(AppSetIdInfo info) {
        if (info != null) {
            try {
                String id = info.getId();
                if (!TextUtils.isEmpty(id)) {
                    appSetId = id;
                    // Persists the id in SdkConfigPrefs so that it can be reused on a later start.
                    SdkConfigPrefs.putValue(context, "BLUE_X_ADS_APP_SET_ID", id);
                    AdLogger.logInfo("获取到的AppSetId: " + id);
                } else {
                    AdLogger.logError("获取到的AppSetId为空");
                }
            } catch (Throwable error) {
                ErrorLogger.log("处理AppSetId异常: ", error);
            }
        }
    }


    public BXDevice.Device getDeviceInfo() {
        BXDevice.Device.Builder builder = BXDevice.Device.newBuilder();

        try {
            // Triggers a fresh init if the static context was never set; only brand, model and OS
            // version are filled synchronously, so the other fields below may still be empty on
            // this call.
            if (context == null) {
                Context appContext = ConfigImpl.getInstance().getAppContext();
                AdLogger.logError("getDeviceInfo()->Context为空,已重新获取: " + (appContext == null));
                if (appContext != null) {
                    AdLogger.logError("getDeviceInfo()->Context重新获取后不为空,开始重新初始化");
                    init(appContext);
                }
            }


            // Protobuf setters reject null, so a null value throws here; the catch then ends the
            // block, and fields after the failing setter stay at their defaults.
            builder.setIfa(advertisingId);  // 广告标识符
            builder.setIfv(appSetId);  // AppSetId
            builder.setBrand(brand);  // 品牌
            builder.setModel(model);  // 型号

            builder.setOs(1);// 操作系统类型 1-Android
            builder.setOsv(osVersion);  // 系统版本

            builder.setBootMark(bootMark);  // 启动标识
            builder.setUpdateMark(updateMark);  // 更新时间戳
            builder.setUserAgent(DeviceInfo2.getUserAgent(context));  // 用户代理
        } catch (Throwable throwable) {
            ErrorLogger.log("获取的设备信息异常 : ", throwable);
        }
        // Always returns a message, possibly partial, even when an exception occurred above.
        return builder.build();
    }

    // Getter 和 Setter 方法

    public static Context getContext() {
        return context;
    }

    public static String setBootMark(String bootMark) {
        // Assigns the shared static field and returns the new value, so any instance or caller
        // sees the change.
        return DeviceUtils.bootMark = bootMark;
    }

    public static String setUpdateMark(String updateMark) {
        return DeviceUtils.updateMark = updateMark;
    }

    /**
     * new Locale("", "DE").getISO3Country() gives "DEU"; a code with no ISO3 mapping throws
     * MissingResourceException, which this method does not catch and which propagates to the
     * caller.
     */
    public final void setCountryIso3(String langString) {
        if (!TextUtils.isEmpty(langString)) {
            Locale locale = new Locale("", langString);
            countryIso3 = locale.getISO3Country();
            AdLogger.logInfo("DeviceUtils 获取的三位国家代码 : " + countryIso3);
        }
    }
}
