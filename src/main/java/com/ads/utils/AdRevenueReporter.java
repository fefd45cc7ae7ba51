/*
 * Builds and sends one "ads_revenue" analytics event per ad impression, for several ad sources,
 * through one shared property-building path. A caller fills an AdsRevenueBean and calls the report
 * method for its source. Each report method swaps the bean's adzCode for a resolved show code,
 * adds the revenue to RevenueRecordHolder, maps the source's precision value to an int, and builds
 * the property map through getProperties. Revenue that passes the caller's flag or the price
 * filter goes to RevenueReporter and GdprAdsHelper. Otherwise the event reports revenue 0 and puts
 * the amount under "outlier".
 */
package com.ads.utils;

import tracking.RevenueRecordHolder;
import tracking.RevenueRecorder;
import lorveno.PriceFilterConfig;
import app.ads.bridge.StatisticFilter;
import app.ads.bridge.StatisticHelper;
import com.common.common.utils.DevicesUtils;
import com.common.common.utils.VideoPromotionChecker;
import com.jh.adquality.HighestAdContext;
import com.jh.sdk.AdzManager;
import com.jh.sdk.DauShowAdsManager;
import com.jh.sdk.GameParamProvider;
import sdk.bridge.RevenueReporter;

import android.text.TextUtils;

import java.util.HashMap;

/**
 * 广告性能数据上报
 *
 */
public class AdRevenueReporter {
    /**
     * Shared reporter created lazily by getInstance; volatile so the double-checked lock there
     * publishes a fully built object to other threads.
     */
    static volatile AdRevenueReporter instance;

    /**
     * Event name passed to StatisticHelper by every report method.
     */
    private static String EVENT_ID = "ads_revenue";

    /**
     * Carries one impression's revenue and context into a report method, which reads these
     * package-private fields directly. Report methods overwrite adzCode with the resolved show
     * code, so a second report call on the same bean starts from the replaced code.
     */
    public static class AdsRevenueBean {

        String adzCode;
        String className;
        /**
         * Copied as is to "is_invalid_revenue"; it plays no part in deciding whether revenue is
         * reported.
         */
        boolean invalidRevenue = false;
        /**
         * Read only by the in-house and admob paths; the other paths derive the precision int from
         * precisionTypeStr.
         */
        int precisionType;
        int platId;
        double revenue;
        double rate;
        /**
         * -1 means "not set". The in-house and irs paths leave out "show_type" when it is -1, the
         * max path always sends it, and pangle and tradplus never send it.
         */
        int showType = -1;
        /**
         * Stays 0 unless setRotaMessage is called, and is always reported.
         */
        int setId = 0;
        int flowGroupId = 0;
        int rotaId = 0;
        /**
         * Both second prices default to 0 and are always put in the map.
         */
        private double second_price_max = 0;
        private double second_price_backup = 0;
        String admobKey;
        /**
         * Creative ids start empty, so their three keys are always present, holding "" when no id
         * was given.
         */
        String creativeId = "";

        String creativeIdThird = "";

        String creativeIdSdk = "";

        /**
         * Read only by reportMaxAppPurchase, where a non-empty value is used instead of looking up
         * the show code.
         */
        String jhAdzCode;

        HighestAdContext adQualityReportContext;

        /**
         * Raw precision text from the ad source, mapped to an int by the irs, max, pangle and
         * tradplus paths.
         */
        String precisionTypeStr;

        /**
         * Only these four values are required; the rest come from setters called before the report
         * method.
         */
        public AdsRevenueBean(double revenue, int platId, String adzCode, String className) {
            this.revenue = revenue;
            this.platId = platId;
            this.adzCode = adzCode;
            this.className = className;
        }

        public void setInvalidRevenue(boolean invalidRevenue) {
            this.invalidRevenue = invalidRevenue;
        }

        public void setPrecisionType(int precisionType) {
            this.precisionType = precisionType;
        }

        /**
         * 设置上报预计流水的实例，避免后面逻辑调用的上下文变化导致的上报指标误差较大
         */
        public void setAdQualityReportContext(HighestAdContext bean) {
            // A null context is ignored, so any context set earlier is kept.
            if (bean == null) {
                return;
            }
            // Stores a new HighestAdContext built from the argument rather than the caller's
            // reference.
            adQualityReportContext = new HighestAdContext(bean);
        }

        public void setAdmobKey(String admobKey) {
            // An empty key is ignored; the admob path adds "admob_key" only when this field is
            // non-empty.
            if (!TextUtils.isEmpty(admobKey)) {
                this.admobKey = admobKey;
            }
        }

        public void setCreativeId(String creativeId) {
            // Empty ids are ignored, so an earlier id, or the default "", stays in place.
            if (TextUtils.isEmpty(creativeId)) {
                return;
            }
            this.creativeId = creativeId;
        }

        public void setCreativeIdPrimary(String creativeIdPrimary) {
            if (TextUtils.isEmpty(creativeIdPrimary)) {
                return;
            }
            // Stored in creativeIdThird and reported under "creative_id_third".
            this.creativeIdThird = creativeIdPrimary;
        }

        public void setCreativeIdSdk(String creativeIdSdk) {
            if (TextUtils.isEmpty(creativeIdSdk)) {
                return;
            }
            this.creativeIdSdk = creativeIdSdk;
        }

        public boolean isInvalidRevenue() {
            return invalidRevenue;
        }

        public void setJhAdzCode(String jhAdzCode) {
            this.jhAdzCode = jhAdzCode;
        }

        public void setPrecisionTypeStr(String precisionType) {
            this.precisionTypeStr = precisionType;
        }

        public void setRate(double rate) {
            this.rate = rate;
        }

        public void setRotaMessage(int set_id, int flow_group_id, int rota_id) {
            this.setId = set_id;
            this.flowGroupId = flow_group_id;
            this.rotaId = rota_id;
        }

        public void setShowType(int showType) {
            this.showType = showType;
        }

        public void setSecond_price_max(double second_price_max) {
            this.second_price_max = second_price_max;
        }

        public void setSecond_price_backup(double second_price_backup) {
            this.second_price_backup = second_price_backup;
        }

        @Override
        public String toString() {
            final StringBuilder sb = new StringBuilder("AdsRevenueBean{");
            sb.append("adzCode='").append(adzCode).append('\'');
            sb.append(", className='").append(className).append('\'');
            sb.append(", isInvalidRevenue=").append(invalidRevenue);
            sb.append(", precisionType=").append(precisionType);
            sb.append(", platId=").append(platId);
            sb.append(", revenut=").append(revenue);
            sb.append('}');
            return sb.toString();
        }
    }

    private static String KEY_SPECIAL_ADZCODE = "special_adzcode";

    private static String KEY_SPECIAL_VALUE = "special_value";

    private static String KEY_PLATID = "platId";

    private static String KEY_ADZCODE = "adzCode";

    private static String KEY_CLASSNAME = "ad_class_name";

    private static String KEY_PRECISION = "precision_type";

    private static String KEY_REVENUT = "revenue";

    private static String KEY_IS_INVALID_REVENUE = "is_invalid_revenue";

    private static String KEY_SETID = "setId";
    private static String KEY_FLOWGROUPID = "flowGroupId";
    private static String KEY_ROTAID = "rotaId";

    /**
     * Used by the max, pangle and tradplus paths: "exact" maps to 3, "estimated" to 1 and
     * "publisher_defined" to 2, while "undefined" and any other text map to 0.
     */
    private static final String TYPE_EXACT = "exact";

    private static final String TYPE_ESTIMATED = "estimated";

    private static final String TYPE_DEFINED = "publisher_defined";

    private static final String TYPE_UNDEFINED = "undefined";

    /**
     * The highest_* and show_weight keys are added only when the bean carries a quality context.
     */
    private static final String KEY_HIGHEST_PLATFORM = "highest_platform";

    private static final String KEY_HIGHEST_ADZCODE = "highest_adzcode";

    private static final String KEY_HIGHEST_VALUE = "highest_value";

    private static final String KEY_HIGHEST_WEIGHT = "highest_weight";

    private static final String KEY_SHOW_WEIGHT = "show_weight";
    private static final String KEY_SECOND_PRICE_MAX = "second_price_max";
    private static final String KEY_SECOND_PRICE_BACKUP = "second_price_backup";

    // ringer mode:当前的声音模式(0:SILENT无声模式;1:VIBRATE震动模式;2:NORMAL正常模式)
    private static final String KEY_RINGER_MODE = "ringer_mode";
    // 当前媒体(音乐)音量
    private static final String KEY_MEDIA_VALUME = "media_volume";

    private static final String KEY_ADMOB_KEY = "admob_key";
    private static String KEY_CREATIVEID = "creative_id";

    private static String KEY_CREATIVEID_THIRD = "creative_id_third";
    private static final String KEY_CREATIVEID_SDK = "creative_id_sdk";

    private static final String KEY_SHOW_TYPE = "show_type";

    public static AdRevenueReporter getInstance() {
        if (instance == null) {
            synchronized (AdRevenueReporter.class) {
                if (instance == null)
                    instance = new AdRevenueReporter();
            }
        }

        return instance;
    }

    /**
     * Carries revenue rejected by the filter, while "revenue" is then reported as 0.
     */
    private static String KEY_OUTLIER = "outlier";

    private void log(String content) {
    }

    /**
     * jhAdzcode is the code before resolution. Example: the bean's code "A" resolves to "B" and
     * "A" is passed in. Then special_adzcode is "A", adzCode is "B" and special_value is the best
     * real price for "B". When the two codes match, no special_value is added.
     */
    private HashMap<String, Object> getProperties(AdsRevenueBean adsRevenueBean, int precisionType, String jhAdzcode) {
        HashMap<String, Object> properties = getProperties(adsRevenueBean, precisionType);
        properties.put(KEY_SPECIAL_ADZCODE, jhAdzcode);
        if (!TextUtils.equals(adsRevenueBean.adzCode, jhAdzcode)) { // 如果交叉展示了，则保证上报当前广告位的竞胜价
            properties.put(KEY_SPECIAL_VALUE, AdzManager.getInstance().getAdzCodeBestRealPrice(adsRevenueBean.adzCode));
        }
        return properties;
    }

    /**
     * Puts the base keys first, then merges in game params, creative ids and quality context. A
     * later put replaces an earlier key of the same name, so the order decides which value wins.
     */
    private HashMap<String, Object> getProperties(AdsRevenueBean adsRevenueBean, int precisionType) {
        HashMap<String, Object> properties = new HashMap<>(32);
        properties.put(KEY_PLATID, adsRevenueBean.platId);
        properties.put(KEY_ADZCODE, adsRevenueBean.adzCode);
        properties.put(KEY_CLASSNAME, adsRevenueBean.className);
        properties.put(KEY_PRECISION, precisionType);
        properties.put(KEY_IS_INVALID_REVENUE, adsRevenueBean.invalidRevenue);
        properties.put(KEY_SETID, adsRevenueBean.setId);
        properties.put(KEY_FLOWGROUPID, adsRevenueBean.flowGroupId);
        properties.put(KEY_ROTAID, adsRevenueBean.rotaId);
        properties.put(KEY_SECOND_PRICE_MAX, adsRevenueBean.second_price_max);
        properties.put(KEY_SECOND_PRICE_BACKUP, adsRevenueBean.second_price_backup);
        // Ringer mode and media volume are read when the event is built, not when the ad was
        // shown.
        properties.put(KEY_RINGER_MODE, DevicesUtils.getRingerMode());
        properties.put(KEY_MEDIA_VALUME, DevicesUtils.getMediaVolume());
        AdSensitivityManager.getInstance().attachReportProps(properties, adsRevenueBean.adzCode);

        /**
         * 附加游戏参数
         */
        properties.putAll(GameParamProvider.getInstance().getGameValueParam(adsRevenueBean.adzCode));

        String name = StatisticFilter.getInstance().getVideoName();
        // "video_name" is added only if a name is set and the ad code is a video promotion
        // position.
        if (!TextUtils.isEmpty(name) && VideoPromotionChecker.isVideoPromotionPosition(adsRevenueBean.adzCode)) {
            properties.put("video_name", name);
        }

        // 拼接上创意id
        addCreativeId(adsRevenueBean, properties);
        addAdQualityReportContext(adsRevenueBean, properties);

        return properties;
    }

    private void addCreativeId(AdsRevenueBean adsRevenueBean, HashMap<String, Object> properties) {
        properties.put(KEY_CREATIVEID, adsRevenueBean.creativeId);
        properties.put(KEY_CREATIVEID_THIRD, adsRevenueBean.creativeIdThird);
        properties.put(KEY_CREATIVEID_SDK, adsRevenueBean.creativeIdSdk);
    }

    private void addAdQualityReportContext(AdsRevenueBean adsRevenueBean, HashMap<String, Object> properties) {
        HighestAdContext adQualityReportContext = adsRevenueBean.adQualityReportContext;
        if (adQualityReportContext == null) {
            return;
        }
        properties.put(KEY_HIGHEST_PLATFORM, adQualityReportContext.highestPlatform);
        properties.put(KEY_HIGHEST_ADZCODE, adQualityReportContext.highestAdzCode);
        properties.put(KEY_HIGHEST_VALUE, adQualityReportContext.highestValue);
        properties.put(KEY_HIGHEST_WEIGHT, adQualityReportContext.highestWeight);
        properties.put(KEY_SHOW_WEIGHT, adQualityReportContext.showWeight);
    }

    /**
     * Uses the text after the last dot of className as the short name, so className must be
     * non-null. Example: "com.x.AdmobVideo" gives "AdmobVideo". That short name is used to look up
     * the platform for the price filter.
     */
    public boolean canReportAdmobPurchase(AdsRevenueBean adsRevenueBean, HashMap<String, PriceFilterConfig> priceFilterConfigHashMap) {
        String className = adsRevenueBean.className;
        String[] split = className.split("\\.");
        String adClassname = split[split.length - 1];

        boolean canReport = true;
        // An empty filter map skips the lookup, leaving canReport true.
        if (!priceFilterConfigHashMap.isEmpty()) {
            String temp_PlatId = AdsUtil.getAdzPlatByName(adClassname);
            canReport = AdsUtil.canReportPurchase(adsRevenueBean.revenue, temp_PlatId, priceFilterConfigHashMap);
        }
        // The event is sent either way; the return value only tells the caller whether the revenue
        // passed.
        reportAdmobPurchase(adsRevenueBean, canReport, adClassname);
        return canReport;
    }

    /**
     * In-house path: the caller decides can_report. It adds "rate" and a fixed "USD" currency, and
     * passes an empty class name to RevenueReporter.
     */
    public void reportAdvAppPurchaseIfCan(AdsRevenueBean adsRevenueBean, boolean can_report) {
        // Keeps the pre-resolution code for special_adzcode before the field is overwritten.
        String adzCode = adsRevenueBean.adzCode;
        adsRevenueBean.adzCode = DauShowAdsManager.getInstance().getCurrentShowAdsCode(adzCode);

        // Added before the can_report check, so filtered revenue is still counted here.
        RevenueRecordHolder.getInstance().addRevenue(adsRevenueBean.revenue);
        int precisionType = adsRevenueBean.precisionType;
        HashMap<String, Object> properties = getProperties(adsRevenueBean, precisionType, adzCode);
        properties.put("rate", adsRevenueBean.rate);
        properties.put("currency", "USD");
        int showType = adsRevenueBean.showType;
        if (showType != -1)
            properties.put(KEY_SHOW_TYPE, showType);
        if (can_report) {
            properties.put(KEY_REVENUT, adsRevenueBean.revenue);
            // The cast to float keeps about 7 significant digits, so 0.00123456789 arrives as
            // roughly 0.001234568.
            RevenueReporter.getInstance().reportRevenue((float)adsRevenueBean.revenue, adsRevenueBean.platId, adsRevenueBean.adzCode, "", precisionType);
            GdprAdsHelper.getInstance().reportAdsRevenueToGame(adsRevenueBean.adzCode, adsRevenueBean.revenue);
        } else {
            properties.put(KEY_REVENUT, 0);
            properties.put(KEY_OUTLIER, adsRevenueBean.revenue);
        }
        printAdsRevenue(adsRevenueBean, "inHouse");
        StatisticHelper.trackEventWithMap(EVENT_ID, properties, 1);
    }

    /**
     * Reached only through canReportAdmobPurchase. It also feeds RevenueRecorder when the revenue
     * passes.
     */
    private void reportAdmobPurchase(AdsRevenueBean adsRevenueBean, boolean canReport, String adClassname) {
        String adzCode = adsRevenueBean.adzCode;
        adsRevenueBean.adzCode = DauShowAdsManager.getInstance().getCurrentShowAdsCode(adzCode);

        RevenueRecordHolder.getInstance().addRevenue(adsRevenueBean.revenue);
        double revenue = adsRevenueBean.revenue;
        HashMap<String, Object> properties = getProperties(adsRevenueBean, adsRevenueBean.precisionType, adzCode);
        // Replaces the full class name with the short name in the event, while RevenueReporter
        // still gets the full className.
        properties.put(KEY_CLASSNAME, adClassname);
        if (!TextUtils.isEmpty(adsRevenueBean.admobKey)) {
            properties.put(KEY_ADMOB_KEY, adsRevenueBean.admobKey);
        }
        if (canReport) {
            properties.put(KEY_REVENUT, revenue);
            RevenueReporter.getInstance().reportRevenue((float)revenue, adsRevenueBean.platId, adsRevenueBean.adzCode, adsRevenueBean.className,
                    adsRevenueBean.precisionType);
            GdprAdsHelper.getInstance().reportAdsRevenueToGame(adsRevenueBean.adzCode, revenue);
            RevenueRecorder.getInstance().trackAdmobRevenue(revenue, adsRevenueBean.adzCode);
        } else {
            properties.put(KEY_REVENUT, 0);
            properties.put(KEY_OUTLIER, revenue);
        }
        printAdsRevenue(adsRevenueBean, "admob");
        StatisticHelper.trackEventWithMap(EVENT_ID, properties, 1);
    }

    public void reportIrsAppPurchase(AdsRevenueBean adsRevenueBean) {
        String adzCode = adsRevenueBean.adzCode;
        adsRevenueBean.adzCode = DauShowAdsManager.getInstance().getCurrentShowAdsCode(adzCode);

        RevenueRecordHolder.getInstance().addRevenue(adsRevenueBean.revenue);
        double revenue = adsRevenueBean.revenue;
        String precisionTypeStr = adsRevenueBean.precisionTypeStr;
        // Irs mapping: empty text gives 0, "BID" gives 3 and any other text gives 2. This path has
        // no filter, so revenue is always reported.
        int precisionType = 0;
        if (!TextUtils.isEmpty(precisionTypeStr)) {
            switch (precisionTypeStr) {
                case "BID":
                    precisionType = 3;
                    break;
                default:
                    precisionType = 2;
                    break;
            }
        }
        HashMap<String, Object> properties = getProperties(adsRevenueBean, precisionType, adzCode);
        properties.put(KEY_REVENUT, revenue);
        int showType = adsRevenueBean.showType;
        if (showType != -1)
            properties.put(KEY_SHOW_TYPE, showType);
        // The event is tracked before the external reporters, unlike the filtered paths.
        printAdsRevenue(adsRevenueBean, "irs");
        StatisticHelper.trackEventWithMap(EVENT_ID, properties, 1);
        RevenueReporter.getInstance().reportRevenue((float)revenue, adsRevenueBean.platId, adsRevenueBean.adzCode, adsRevenueBean.className, precisionType);
        GdprAdsHelper.getInstance().reportAdsRevenueToGame(adsRevenueBean.adzCode, revenue);
    }

    /**
     * Max path: the caller decides canReport, and passing revenue is also sent to RevenueRecorder.
     */
    public void reportMaxAppPurchase(AdsRevenueBean adsRevenueBean, boolean canReport) {
        String originAdzCode = adsRevenueBean.adzCode;
        String adzcode;
        // A non-empty jhAdzCode takes priority over the show-code lookup.
        if (!TextUtils.isEmpty(adsRevenueBean.jhAdzCode)) {
            adzcode = adsRevenueBean.jhAdzCode;
        } else {
            adzcode = DauShowAdsManager.getInstance().getCurrentShowAdsCode(originAdzCode);
        }
        adsRevenueBean.adzCode = adzcode;

        RevenueRecordHolder.getInstance().addRevenue(adsRevenueBean.revenue);
        String precisionTypeStr = adsRevenueBean.precisionTypeStr;
        int precisionTypeByStr;
        if (!TextUtils.isEmpty(precisionTypeStr)) {
            switch (precisionTypeStr) {
                case TYPE_EXACT:
                    precisionTypeByStr = 3;
                    break;
                case TYPE_ESTIMATED:
                    precisionTypeByStr = 1;
                    break;
                case TYPE_DEFINED:
                    precisionTypeByStr = 2;
                    break;
                case TYPE_UNDEFINED:
                default:
                    precisionTypeByStr = 0;
                    break;
            }
        } else {
            precisionTypeByStr = 0;
        }
        // The original code is passed as jhAdzcode. If jhAdzCode differed from it, special_value
        // carries the best price of the new code.
        HashMap<String, Object> properties = getProperties(adsRevenueBean, precisionTypeByStr, originAdzCode);
        double revenue = adsRevenueBean.revenue;
        // Put even when it is -1, unlike the in-house and irs paths.
        properties.put(KEY_SHOW_TYPE, adsRevenueBean.showType);
        if (canReport) {
            properties.put(KEY_REVENUT, revenue);
            RevenueReporter.getInstance().reportRevenue((float)revenue, adsRevenueBean.platId, adsRevenueBean.adzCode, adsRevenueBean.className,
                    precisionTypeByStr);
            GdprAdsHelper.getInstance().reportAdsRevenueToGame(adsRevenueBean.adzCode, revenue);
            RevenueRecorder.getInstance().trackMaxRevenue(revenue, adsRevenueBean.adzCode);
        } else {
            properties.put(KEY_REVENUT, 0);
            properties.put(KEY_OUTLIER, revenue);
        }
        printAdsRevenue(adsRevenueBean, "max");
        StatisticHelper.trackEventWithMap(EVENT_ID, properties, 1);
    }

    /**
     * Pangle path: no filter, so revenue is always reported. Unknown or empty precision text stays
     * 0.
     */
    public void reportPangleAppPurchase(AdsRevenueBean adsRevenueBean) {
        String adzcode = adsRevenueBean.adzCode;
        adsRevenueBean.adzCode = DauShowAdsManager.getInstance().getCurrentShowAdsCode(adzcode);

        RevenueRecordHolder.getInstance().addRevenue(adsRevenueBean.revenue);
        String precisionTypeStr = adsRevenueBean.precisionTypeStr;
        int precisionType = 0;
        if (!TextUtils.isEmpty(precisionTypeStr)) {
            switch (precisionTypeStr) {
                case TYPE_EXACT:
                    precisionType = 3;
                    break;
                case TYPE_ESTIMATED:
                    precisionType = 1;
                    break;
                case TYPE_DEFINED:
                    precisionType = 2;
                    break;
                case TYPE_UNDEFINED:
                default:
                    break;
            }
        }

        HashMap<String, Object> properties = getProperties(adsRevenueBean, precisionType, adzcode);
        double revenue = adsRevenueBean.revenue;
        properties.put(KEY_REVENUT, revenue);
        printAdsRevenue(adsRevenueBean, "pangle");
        StatisticHelper.trackEventWithMap(EVENT_ID, properties, 1);
        RevenueReporter.getInstance().reportRevenue((float)revenue, adsRevenueBean.platId, adsRevenueBean.adzCode, adsRevenueBean.className, precisionType);
        GdprAdsHelper.getInstance().reportAdsRevenueToGame(adsRevenueBean.adzCode, revenue);
    }

    /**
     * Same flow and precision mapping as the pangle path, with a different label passed to
     * printAdsRevenue.
     */
    public void reportTradplusAppPurchase(AdsRevenueBean adsRevenueBean) {
        String adzcode = adsRevenueBean.adzCode;
        adsRevenueBean.adzCode = DauShowAdsManager.getInstance().getCurrentShowAdsCode(adzcode);

        RevenueRecordHolder.getInstance().addRevenue(adsRevenueBean.revenue);
        String precisionTypeStr = adsRevenueBean.precisionTypeStr;
        int precisionType = 0;
        if (!TextUtils.isEmpty(precisionTypeStr)) {
            switch (precisionTypeStr) {
                case TYPE_EXACT:
                    precisionType = 3;
                    break;
                case TYPE_ESTIMATED:
                    precisionType = 1;
                    break;
                case TYPE_DEFINED:
                    precisionType = 2;
                    break;
                case TYPE_UNDEFINED:
                default:
                    break;
            }
        }

        HashMap<String, Object> properties = getProperties(adsRevenueBean, precisionType, adzcode);
        double revenue = adsRevenueBean.revenue;
        properties.put(KEY_REVENUT, revenue);
        printAdsRevenue(adsRevenueBean, "tradplus");
        StatisticHelper.trackEventWithMap(EVENT_ID, properties, 1);
        RevenueReporter.getInstance().reportRevenue((float)revenue, adsRevenueBean.platId, adsRevenueBean.adzCode, adsRevenueBean.className, precisionType);
        GdprAdsHelper.getInstance().reportAdsRevenueToGame(adsRevenueBean.adzCode, revenue);
    }

    private void printAdsRevenue(AdsRevenueBean adsRevenueBean, String adPlatName) {
    }
}
