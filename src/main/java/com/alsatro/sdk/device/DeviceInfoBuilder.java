/*
 * Builds the device section of an ad bid request from cached device facts and the current consent
 * state. init takes a Context and fills shared static fields: manufacturer, device type, carrier,
 * MCC-MNC and screen density. buildOverseasDevice reads these together with static values in
 * DeviceUtils and DeviceInfo2, so init must run first. If context is still null,
 * buildOverseasDevice asks PlatformSdk.device() to init with the app context. PrivacyManager
 * decides which fields are filled: without data-collection consent, fixed user agent, language and
 * connection values are sent, and advertising IDs also need GAID consent.
 */
package com.alsatro.sdk.device;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.alsatro.sdk.common.core.PlatformSdk;
import com.alsatro.sdk.common.proto.AdData;
import com.alsatro.sdk.common.utils.DeviceUtils;
import com.alsatro.sdk.config4.ConfigImpl;
import com.alsatro.sdk.log.ErrorLogger;
import com.alsatro.sdk.privacy.PrivacyManager;

/**
 * 功能描述: 设备工具类, 用于获取设备信息
 */
public class DeviceInfoBuilder {
    /**
     * Set by init. Every Context-based lookup here reads it, and getConnectionType returns
     * CONNECTION_UNKNOWN while it is null.
     */
    public Context context;
    /**
     * These fields are static, so values written by init are shared by every instance, including
     * any made with the public constructor. deviceType stays null, and ppi and pxRatio stay 0,
     * until init runs.
     */
    public static String make = "";
    public static AdData.DeviceType deviceType;
    public static String carrier = "";
    public static String mccmnc = "";
    public static int ppi;
    public static float pxRatio;

    /**
     * Holder idiom: INSTANCE is created when the holder class is first initialized, which the JVM
     * does once and thread-safely.
     */
    public static class InstanceHolder {
        public static final DeviceInfoBuilder INSTANCE = new DeviceInfoBuilder();

        public static DeviceInfoBuilder getInstance() {
            return INSTANCE;
        }
    }

    public DeviceInfoBuilder() {
    }

    public static DeviceInfoBuilder getInstance() {
        return InstanceHolder.getInstance();
    }


    public AdData.BidRequest.Device buildOverseasDevice() {
        AdData.BidRequest.Device.Builder deviceBuilder = AdData.BidRequest.Device.newBuilder();
        try {
            // When context is null, init is requested on PlatformSdk.device() if the app context
            // is available. Otherwise the build goes on with the cached static values.
            if (context == null) {
                Context ctx = ConfigImpl.getInstance().getAppContext();
                AdLogger.logError("getOverseasDevice()->Context为空,已重新获取: " + (ctx == null));
                if (ctx != null) {
                    AdLogger.logError("getOverseasDevice()->Context重新获取后不为空,开始重新初始化");
                    PlatformSdk.device().init(ctx);
                }
            }
            boolean isPrivacyLimited = PrivacyManager.getInstance().isDataCollectionAllowed();
            AdData.BidRequest.Geo.Builder geoBuilder = AdData.BidRequest.Geo.newBuilder();
            // With consent, the geo carries coordinates, country, region and city; without it,
            // only the country is sent. The location type is IP either way.
            if (isPrivacyLimited) {
                geoBuilder.setLat(DeviceUtils.latitude);
                geoBuilder.setLon(DeviceUtils.longitude);
                geoBuilder.setCountry(DeviceUtils.countryIso3);
                geoBuilder.setRegion(DeviceUtils.regionCode);
                geoBuilder.setCity(DeviceUtils.city);
            } else {
                geoBuilder.setCountry(DeviceUtils.countryIso3);
            }
            geoBuilder.setType(AdData.LocationType.IP);
            deviceBuilder.setGeo(geoBuilder.build());

            // 隐私合规处理：用户拒绝授权时使用通用User Agent
            if (PrivacyManager.getInstance().isDataCollectionAllowed()) {
                deviceBuilder.setUa(DeviceInfo2.getUserAgent(context));
                deviceBuilder.setHwv(make + "-" + DeviceUtils.model);         // 制造商-型号
                deviceBuilder.setW(DeviceInfo2.getScreenWidth(context));
                deviceBuilder.setH(DeviceInfo2.getScreenHeight(context));
                deviceBuilder.setPpi(ppi);
                deviceBuilder.setPxratio(pxRatio);
            } else {
                // 用户拒绝授权，使用通用User Agent
                deviceBuilder.setUa(PrivacyManager.getInstance().getUserAgent());
                AdLogger.logDebug("DeviceOverseas: 隐私合规限制 - 使用通用User Agent");
            }
            // IPv4 and IPv6 addresses are sent only with data-collection consent.
            if (PrivacyManager.getInstance().isDataCollectionAllowed()) {
                deviceBuilder.setIp(DeviceUtils.ipAddress);
                deviceBuilder.setIpv6(DeviceUtils.ipv6Address);
            }

            // 隐私合规：检查GAID授权状态，用户拒绝时不收集敏感标识符
            boolean canCollectGaid = PrivacyManager.getInstance().isGaidAllowed()
                    && PrivacyManager.getInstance().isDataCollectionAllowed();
            // dpidMd5 is sent only with GAID and data-collection consent and only when non-empty.
            if (canCollectGaid && !TextUtils.isEmpty(DeviceUtils.hashedAdvertisingId)) {
                deviceBuilder.setDpidmd5(DeviceUtils.hashedAdvertisingId);
            }
            if (PrivacyManager.getInstance().isDataCollectionAllowed()) {
                deviceBuilder.setCarrier(carrier);                            // 运营商名称
                deviceBuilder.setMccmnc(mccmnc);                              // MCC-MNC, 例如：310-260
            }
            // 隐私合规：语言和设备信息按同一授权状态收集
            boolean canCollectDeviceInfo = PrivacyManager.getInstance().isDataCollectionAllowed();
            if (canCollectDeviceInfo) {
                deviceBuilder.setLanguage(DeviceInfo2.getLanguage(context));   // eg: "en"
            } else {
                // 用户拒绝授权时使用通用语言设置
                deviceBuilder.setLanguage("en");
                AdLogger.logDebug("DeviceOverseas: 隐私合规限制 - 使用通用语言设置");
            }
            // Without consent, make and model are left unset and the connection type is fixed to
            // WIFI.
            if (canCollectDeviceInfo) {
                deviceBuilder.setMake(make);
                deviceBuilder.setModel(DeviceUtils.model);
                deviceBuilder.setConnectiontype(getConnectionType());
            } else {
                // 用户拒绝授权时使用通用网络类型
                deviceBuilder.setConnectiontype(AdData.ConnectionType.WIFI);
                AdLogger.logDebug("DeviceOverseas: 隐私合规限制 - 使用通用网络类型");
            }
            // OS name, OS version and device type are sent regardless of consent.
            deviceBuilder.setOs("Android");
            deviceBuilder.setOsv(DeviceUtils.osVersion);
            deviceBuilder.setDevicetype(deviceType);
            // 隐私合规：根据授权状态设置隐私相关参数
            deviceBuilder.setDnt(canCollectGaid ? 0 : 1);
            // dnt and lmt are both 1 unless GAID may be collected. For example, GAID allowed but
            // data collection refused makes canCollectGaid false, so both are 1.
            deviceBuilder.setLmt(canCollectGaid ? 0 : 1);

            // 只有在用户允许GAID收集时，才传递IFA、GAID等设备标识符
            if (canCollectGaid) {
                // An empty advertising ID leaves both ifa and gaid unset. A non-empty ID fills
                // both fields with the same value.
                if (!TextUtils.isEmpty(DeviceUtils.advertisingId)) {
                    deviceBuilder.setIfa(DeviceUtils.advertisingId);
                    deviceBuilder.setGaid(DeviceUtils.advertisingId);
                }
            }
            // The ext block with ifv is added whenever appSetId is non-empty, without any consent
            // check.
            if (!TextUtils.isEmpty(DeviceUtils.appSetId)) {
                // 设备IFV标识符
                AdData.BidRequest.Device.DeviceExt.Builder extBuilder = AdData.BidRequest.Device.DeviceExt.newBuilder();
                extBuilder.setIfv(DeviceUtils.appSetId);
                deviceBuilder.setExt(extBuilder.build());
            }
        } catch (Throwable e) {
            // Fields set before the failure stay in the builder, so the returned Device may be
            // partly filled rather than empty.
            ErrorLogger.log("getOverseasDevice->获取设备信息异常 : ", e);
        }
        return deviceBuilder.build();
    }

    public AdData.DeviceType getDeviceType() {
        // Checks run in this order and the first true one wins, so a device that passes isPhone is
        // MOBILE even if a later test would also pass. When none pass, the result is
        // CONNECTED_DEVICE.
        AdData.DeviceType deviceType;
        if (DeviceInfo2.isPhone(context)) {
            deviceType = AdData.DeviceType.MOBILE;
        } else if (DeviceInfo2.isTv(context)) {
            deviceType = AdData.DeviceType.CONNECTED_TV;
        } else if (DeviceInfo2.isTablet(context)) {
            deviceType = AdData.DeviceType.TABLET;
        } else if (DeviceInfo2.isTvDevice()) {
            deviceType = AdData.DeviceType.SET_TOP_BOX;
        } else if (DeviceInfo2.isNightMode(context)) {
            deviceType = AdData.DeviceType.PERSONAL_COMPUTER;
        } else {
            deviceType = AdData.DeviceType.CONNECTED_DEVICE;
        }
        return deviceType;
    }

    public AdData.ConnectionType getConnectionType() {
        try {
            if (context != null) {
                ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                if (manager != null) {
                    NetworkInfo networkInfo = manager.getActiveNetworkInfo();
                    // Only an available Wi-Fi or mobile network maps to a type. No active network,
                    // an unavailable one, or any other type such as Ethernet falls through to
                    // CONNECTION_UNKNOWN.
                    if (networkInfo != null && networkInfo.isAvailable()) {
                        if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                            return AdData.ConnectionType.WIFI;
                        } else if (networkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                            return getCellConnectionType(networkInfo);
                        }
                    }
                }
            } else {
                AdLogger.logError("mContext对象为空,无法获取设备所处的网络环境");
            }
        } catch (Throwable e) {
            ErrorLogger.log("获取设备所处的网络环境异常 : ", e);
        }
        return AdData.ConnectionType.CONNECTION_UNKNOWN;
    }

    public final AdData.ConnectionType getCellConnectionType(NetworkInfo networkInfo) {
        // Maps the mobile subtype to a generation. Any subtype not listed, including
        // NETWORK_TYPE_UNKNOWN, gives CELL_UNKNOWN. The grouped case labels rely on switch
        // expressions in the Java language level.
        return switch (networkInfo.getSubtype()) {
            case TelephonyManager.NETWORK_TYPE_GPRS,     // 1 - GPRS
                 TelephonyManager.NETWORK_TYPE_EDGE,      // 2 - EDGE
                 TelephonyManager.NETWORK_TYPE_CDMA,      // 4 - CDMA
                 TelephonyManager.NETWORK_TYPE_1xRTT,     // 7 - 1xRTT
                 TelephonyManager.NETWORK_TYPE_IDEN,      // 11 - IDEN
                 TelephonyManager.NETWORK_TYPE_GSM -> AdData.ConnectionType.CELL_2G;    // 16 - GSM

            case TelephonyManager.NETWORK_TYPE_UMTS,     // 3 - UMTS
                 TelephonyManager.NETWORK_TYPE_EVDO_0,    // 5 - EVDO_0
                 TelephonyManager.NETWORK_TYPE_EVDO_A,    // 6 - EVDO_A
                 TelephonyManager.NETWORK_TYPE_HSDPA,     // 8 - HSDPA
                 TelephonyManager.NETWORK_TYPE_HSUPA,     // 9 - HSUPA
                 TelephonyManager.NETWORK_TYPE_HSPA,      // 10 - HSPA
                 TelephonyManager.NETWORK_TYPE_EVDO_B,    // 12 - EVDO_B
                 TelephonyManager.NETWORK_TYPE_EHRPD,     // 14 - EHRPD
                 TelephonyManager.NETWORK_TYPE_HSPAP,     // 15 - HSPAP
                 TelephonyManager.NETWORK_TYPE_TD_SCDMA -> AdData.ConnectionType.CELL_3G;   // 17 - TD_SCDMA

            case TelephonyManager.NETWORK_TYPE_LTE,      // 13 - LTE
                 TelephonyManager.NETWORK_TYPE_IWLAN,     // 18 - IWLAN
                 19 -> AdData.ConnectionType.CELL_4G;     // 19 - LTE CA
            default -> AdData.ConnectionType.CELL_UNKNOWN;
        };
    }

    /**
     * 获取运营商的MCC-MNC
     */
    public String getMccMnc(TelephonyManager tm) {
        // Returns "" when tm is null or the operator string is empty. An operator of exactly three
        // characters gives a trailing dash: "310" becomes "310-".
        String mccmnc = "";
        try {
            if (tm != null) {
                String operator = tm.getNetworkOperator();
                if (!TextUtils.isEmpty(operator)) {
                    // Leading zeros are kept: "310026" becomes "310-026". An operator
                    // string shorter than three characters throws, and the exception is caught,
                    // leaving "".
                    String mcc = operator.substring(0, 3);
                    String mnc = operator.substring(3);
                    mccmnc = mcc + "-" + mnc;
                }
            }
        } catch (Throwable e) {
            ErrorLogger.log("获取运营商的MCC-MNC异常: ", e);
        }
        AdLogger.logDebug("获取运营商的MCC-MNC= " + mccmnc);
        return mccmnc;
    }

    /**
     * 获取运营商名称
     */
    public String getOperatorName(TelephonyManager tm) {
        String operatorName = "";
        // With no TelephonyManager the name stays "". Otherwise the telephony value is returned as
        // it is.
        if (tm != null)
            operatorName = tm.getNetworkOperatorName();
        AdLogger.logDebug("获取的运营商名称: " + operatorName);
        return operatorName;
    }

    public void init(Context context) {
        try {
            // context is stored first because getDeviceType and the TelephonyManager lookup read
            // this.context. A failure in any step skips the later ones and leaves those statics at
            // their previous values.
            this.context = context;
            make = DeviceInfo2.getManufacturer();
            deviceType = getDeviceType();
            TelephonyManager tm = (TelephonyManager) this.context.getSystemService(Context.TELEPHONY_SERVICE);
            carrier = getOperatorName(tm);
            mccmnc = getMccMnc(tm);
            updateDisplayMetrics(context);
        } catch (Throwable e) {
            ErrorLogger.log("DeviceReq 初始化异常 : ", e);
        }
    }

    public void updateDisplayMetrics(Context context) {
        // densityDpi equals density × 160, so a density of 2.75 gives ppi 440 and pxRatio 2.75.
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        if (metrics != null) {
            ppi = metrics.densityDpi;
            pxRatio = metrics.density;
        }
    }
}
