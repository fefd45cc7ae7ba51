/*
 * Reads creative details for a shown AppLovin MAX ad out of SafeDK's in-memory creative cache by
 * reflection and turns them into a flat report map. fetch(MaxAd) runs four lookups in order: the
 * ad's SafeDK network name from MaxAd method c(), that name's SDK package from the static map q,
 * the discovery object for that package, and the CreativeInfo entries in that discovery's map J.
 * collectAndMatch filters and ranks those entries against the ad's unit id, placement, creative id
 * and format, and extractFields derives the business fields from the top-ranked entry. The
 * map-returning fetch overloads wrap this and can hand off to MaxBseFetcher when nothing is found.
 */
package com.synovan.adapters;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.applovin.mediation.MaxAd;
import com.ads.utils.LogUtil;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Static-only utility; the private constructor blocks instances, and the only mutable state is the
 * cached CreativeInfo class.
 */
public final class MaxCreativeInfoFetcher {

    private static final String TAG = "MaxCIFetcher";

    private static final String CIM_CLASS = "com.safedk.android.analytics.brandsafety.creatives.CreativeInfoManager";
    private static final String CI_CLASS = "com.safedk.android.analytics.brandsafety.creatives.infos.CreativeInfo";

    /**
     * Field names declared on the CreativeInfo base class, read through ciStr or ciLong;
     * extraction, matching and sorting all depend on them matching that class exactly.
     */
    private static final String CI_FIELD_CLICK_URL = "ad";
    private static final String CI_FIELD_VIDEO_URL = "J";
    private static final String CI_FIELD_DOWNSTREAM = "F";
    private static final String CI_FIELD_BUYER_ID = "ar";
    private static final String CI_FIELD_PACKAGE = "M";
    private static final String CI_FIELD_CREATIVE_ID = "ac";
    private static final String CI_FIELD_AD_UNIT_ID = "aU";
    private static final String CI_FIELD_NETWORK = "aa";
    private static final String CI_FIELD_AD_FORMAT = "aE";
    private static final String CI_FIELD_AD_DOMAIN = "aX";
    private static final String CI_FIELD_PREFETCH_TS = "ab";
    private static final String CI_FIELD_ZONE_ID = "K";
    /**
     * Package values compared with a CreativeInfo's network field; entries from these two networks
     * are matched by format alone in matchReason.
     */
    private static final String NETWORK_BIDMACHINE = "io.bidmachine";
    private static final String NETWORK_AMAZON = "com.amazon.device.ads";

    /**
     * Cached result of loading CI_CLASS; volatile so a value stored by one thread is seen by
     * others, and a concurrent double load just stores the same class twice.
     */
    private static volatile Class<?> sCiBaseClass;

    private MaxCreativeInfoFetcher() {
    }

    /**
     * Result holder for one matched CreativeInfo; extractFields fills it, clips its strings, and
     * always sets both counters to 0.
     */
    public static final class CiBusinessFields {

        @Nullable
        public String clickUrl;

        @Nullable
        public String creativeIdThird;

        @Nullable
        public String dsp;

        @Nullable
        public String redirectAppid;

        @Nullable
        public String creativeType;

        @Nullable
        public String creativeUrl;

        public int adsClickCnt;

        public int backendCount;

        @Nullable
        public String redirectType;

        @Override
        public String toString() {
            // Uses the same snake_case names as the report keys in buildReportMap, so log lines
            // can be compared with the uploaded map.
            return "CiBusinessFields{"
                    + "click_url=" + clickUrl
                    + ", creative_id_third=" + creativeIdThird
                    + ", dsp=" + dsp
                    + ", redirect_appid=" + redirectAppid
                    + ", creative_type=" + creativeType
                    + ", creative_url=" + creativeUrl
                    + ", ads_click_cnt=" + adsClickCnt
                    + ", backend_count=" + backendCount
                    + ", redirect_type=" + redirectType
                    + '}';
        }
    }

    @Nullable
    public static CiBusinessFields fetch(@NonNull MaxAd ad) {
        // Each step that finds nothing logs the step and returns null, so a null result means any
        // of the four lookups failed or no entry matched.
        try {
            log("\u2554\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550 [fetch CIM for MaxAd | phase="
                    + ad
                    + "] \u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550");
            log("║  ad_unit_id      = " + ad.getAdUnitId());
            log("║  creative_id     = " + ad.getCreativeId() + "  (MAX 级)");
            log("║  network         = " + ad.getNetworkName());
            log("║  network_pid     = " + ad.getNetworkPlacement());
            log("║  MaxAdFormat     = " + ad.getFormat());
            long dumpTs = System.currentTimeMillis();
            log("║  dump_ts         = " + dumpTs
                    + "   ← dump 结构日志 TAG=MaxCIDumpSimple-" + dumpTs
                    + "，原始字段 TAG=MaxCIDump-" + dumpTs);
            log("\u255a\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550");

            // A null here covers a MaxAd class without a public no-arg c(), a failed invoke, or a
            // non-String result.
            String safedkInternal = getSafedkInternalName(ad);
            log("║  ▶ Step 1: ad.c() = " + safedkInternal);
            if (safedkInternal == null) {
                log("║  ✗ Step 1 失败(不是 mediation 路径或 MAX SDK 版本不兼容)");
                return null;
            }
            // For this generic name the real network is derived from getNetworkName() by
            // BseFieldUtils, since q is keyed by specific network names.
            if (TextUtils.equals("CUSTOM_NETWORK_SDK", safedkInternal)) {
                safedkInternal = BseFieldUtils.networkNameToSafedkEnum(ad.getNetworkName());
                log("║  ▶ Step 1: CUSTOM_NETWORK_SDK = " + safedkInternal);
            }
            String pkg = translateToPackage(safedkInternal);
            log("║  ▶ Step 2: q.get(\"" + safedkInternal + "\") = " + pkg);
            if (pkg == null) {
                log("║  ✗ Step 2 失败(CIM.q 未注册此网络类型)");
                return null;
            }

            // Discoveries are keyed by SDK package, which is why step 2 translates the network
            // name first.
            Object discovery = getDiscovery(pkg);
            log("║  ▶ Step 3: CIM.i(\"" + pkg + "\") = " + (discovery == null ? "null" : discovery.getClass().getName()));
            if (discovery == null) {
                log("║  ✗ Step 3 失败(SafeDK 未 init 或此 SDK 未装)");
                return null;
            }

            List<Object> matches = collectAndMatch(discovery, ad);
            log("║  ▶ Step 4: 命中 CI = " + matches.size() + " 条(按 prefetchTimestamp 降序)");
            if (matches.isEmpty()) {
                log("║  ✗ 无 CI 命中(cid / zone_id+format 都不匹配)");
                return null;
            }
            // The list is already ranked with creative-id matches first and then newest prefetch,
            // so index 0 is the best candidate.
            Object chosen = matches.get(0);
            log("║  ★ 最佳 CI = " + chosen.getClass().getSimpleName() + "@" + Integer.toHexString(System.identityHashCode(chosen)));
            return extractFields(chosen, ad);
        } catch (Throwable t) {
            log("✗ fetch FAILED: " + t.getClass().getSimpleName() + ": " + t.getMessage());
            return null;
        }
    }

    @NonNull
    static HashMap<String, Object> fetch(@NonNull MaxAd ad, int upType, boolean fallbackToBse) {
        log(">>> >>> >>> [CI fetch(ad, upType)] upType = " + upType + " <<< <<< <<<");
        CiBusinessFields fields = null;
        try {
            fields = fetch(ad);
        } catch (Throwable t) {
        }
        // A null from fetch(ad) falls through here; the BSE fetcher is called with false as its
        // own last argument.
        if (fields == null) {
            if (fallbackToBse) {
                return MaxBseFetcher.fetch(ad, upType, false);
            }
            return buildReportMap(null, upType);
        }
        return buildReportMap(fields, upType);
    }

    @NonNull
    public static HashMap<String, Object> fetch(@Nullable String unitIdOrPh, int upType) {
        MaxAd ad = BseFieldUtils.getMaxAd(unitIdOrPh);
        // With no MaxAd on record, a map of default values is returned rather than null, so
        // callers always get all keys.
        if (ad == null) {
            log(">>> [CI fetch(unitId, upType)] 聚合ID=" + unitIdOrPh + " 未注册 MaxAd，回传默认值");
            return buildReportMap(null, upType);
        }
        return fetch(ad, upType, true);
    }

    @NonNull
    private static HashMap<String, Object> buildReportMap(@Nullable CiBusinessFields fields, int upType) {
        // The six string keys are always present, each passed through nullSafeStr, so a null
        // fields object still yields a complete map.
        HashMap<String, Object> map = new HashMap<>();
        map.put("click_url", BseFieldUtils.nullSafeStr(fields == null ? null : fields.clickUrl));
        map.put("creative_url", BseFieldUtils.nullSafeStr(fields == null ? null : fields.creativeUrl));
        map.put("creative_type", BseFieldUtils.nullSafeStr(fields == null ? null : fields.creativeType));
        map.put("redirect_appid", BseFieldUtils.nullSafeStr(fields == null ? null : fields.redirectAppid));
        map.put("dsp", BseFieldUtils.nullSafeStr(fields == null ? null : fields.dsp));
        map.put("redirect_type", BseFieldUtils.nullSafeStr(fields == null ? null : fields.redirectType));
        // Only upType 13 gets the two counters; for example upType 13 with null fields gives eight
        // entries with both counts 0, while any other upType gives six.
        if (upType == 13) {
            map.put("ads_click_cnt", fields == null ? 0 : fields.adsClickCnt);
            map.put("backend_count", fields == null ? 0 : fields.backendCount);
        }
        log(TAG, map.toString());
        return map;
    }

    private static void log(String msg) {
        log(TAG, msg);
    }

    private static void log(String tag, String msg) {
        // Every message is prefixed with its tag and passed to LogUtil.LogDByDebug.
        LogUtil.LogDByDebug(tag + " | " + msg);
    }

    // Reads the SafeDK network enum name through MaxAd's hidden method c()
    @Nullable
    private static String getSafedkInternalName(@NonNull MaxAd ad) {
        try {
            // getMethod only finds public methods, so a non-public c() lands in the catch and
            // yields null.
            java.lang.reflect.Method m = ad.getClass().getMethod("c");
            return (String) m.invoke(ad);
        } catch (Throwable t) {
            return null;
        }
    }

    @Nullable
    private static String translateToPackage(String internalName) {
        // Empty or null names return null before any reflection.
        if (TextUtils.isEmpty(internalName)) {
            return null;
        }
        try {
            // q is read as a static field (null receiver); anything other than a Map, or a missing
            // key, gives null.
            Class<?> cim = Class.forName(CIM_CLASS);
            Field qField = cim.getDeclaredField("q");
            qField.setAccessible(true);
            Object q = qField.get(null);
            if (!(q instanceof Map)) {
                return null;
            }
            Object pkg = ((Map<?, ?>) q).get(internalName);
            return pkg == null ? null : pkg.toString();
        } catch (Throwable t) {
            return null;
        }
    }

    @Nullable
    private static Object getDiscovery(@NonNull String pkg) {
        try {
            Class<?> cim = Class.forName(CIM_CLASS);
            // adNetworkDiscoveries is a static map keyed by SDK package; a missing key or non-Map
            // value returns null.
            Field dField = cim.getDeclaredField("adNetworkDiscoveries");
            dField.setAccessible(true);
            Object d = dField.get(null);
            if (!(d instanceof Map)) {
                return null;
            }
            Map<?, ?> map = (Map<?, ?>) d;
            return map.get(pkg);
        } catch (Throwable t) {
            return null;
        }
    }

    @NonNull
    private static List<Object> collectAndMatch(@NonNull Object discovery, @NonNull MaxAd ad) {
        // Declared final so the anonymous comparator below can capture it.
        final String cid;
        Class<?> ci;
        try {
            // Without the CreativeInfo class no entry can be recognised, so an empty list is
            // returned and fetch treats it as no match.
            ci = Class.forName(CI_CLASS);
        } catch (Throwable t) {
            return new ArrayList<>();
        }

        log("║   ──── Step 4a: 只取基类 d.J (protected Map<String, CreativeInfo> J) ────");
        Map<Object, Object> all = collectFromBaseEMap(discovery, ci, discovery.getClass().getSimpleName(), TAG);
        // Keyed by identity hash so the same CreativeInfo object stored under several keys is
        // checked and returned only once, keeping J's order.
        Map<Integer, Object> unique = new LinkedHashMap<>();
        for (Object v : all.values()) {
            unique.put(System.identityHashCode(v), v);
        }
        log("║   ──── 候选 CI (来自 d.J) 总数 = " + unique.size() + " ────");

        final String adUnitId = ad.getAdUnitId();
        cid = ad.getCreativeId();
        final String adPid = ad.getNetworkPlacement();
        // The ad's format label is compared later through formatEquals; a null format makes every
        // format comparison fail.
        final String adFormat = ad.getFormat() != null ? ad.getFormat().getLabel() : null;
        log("║   ──── Step 4b: join 过滤 (adUnitId=" + adUnitId + " adCid=" + cid + " adPid=" + adPid + " adFormat=" + adFormat + ") ────");

        List<Object> matched = new ArrayList<>();
        for (Object v : unique.values()) {
            String matchedBy = matchReason(v, adUnitId, cid, adPid, adFormat);
            if (matchedBy != null) {
                matched.add(v);
                log("║     ✓ HIT    by=" + matchedBy);
            } else {
                log("║     ✗ SKIP ");
            }
        }

        // Entries whose creative id equals the ad's come first, then newest prefetch first
        Collections.sort(matched, new Comparator<Object>() {
            @Override
            public int compare(Object a, Object b) {
                boolean aCid = !TextUtils.isEmpty(cid) && cid.equals(ciStr(a, CI_FIELD_CREATIVE_ID));
                boolean bCid = !TextUtils.isEmpty(cid) && cid.equals(ciStr(b, CI_FIELD_CREATIVE_ID));
                if (aCid != bCid) {
                    return aCid ? -1 : 1;
                }
                // Arguments are swapped for descending order; entries whose timestamp cannot be
                // read count as 0 and sort last within their group.
                return Long.compare(prefetchTimestampOf(b), prefetchTimestampOf(a));
            }
        });
        return matched;
    }

    @Nullable
    private static String matchReason(Object ci, String adUnitId, String adCid, String adPid, String adFormat) {
        try {
            String ciUnitId = ciStr(ci, CI_FIELD_AD_UNIT_ID);
            String ciPid = ciStr(ci, CI_FIELD_ZONE_ID);
            String ciNetwork = ciStr(ci, CI_FIELD_NETWORK);

            // An entry carrying a unit id must match both the ad's unit id and its placement
            // (zone_id); it never falls through to the looser rules below.
            if (!TextUtils.isEmpty(ciUnitId)) {
                if (TextUtils.isEmpty(adUnitId) || !adUnitId.equals(ciUnitId)) {
                    return null;
                }
                if (TextUtils.isEmpty(adPid) || !adPid.equals(ciPid)) {
                    return null;
                }
                return "tier0 adUnitId+zone_id";
            }
            // Entries from these two networks are matched by format alone, ignoring placement and
            // creative id.
            if (NETWORK_BIDMACHINE.equals(ciNetwork) || NETWORK_AMAZON.equals(ciNetwork)) {
                if (formatEquals(ciStr(ci, CI_FIELD_AD_FORMAT), adFormat)) {
                    return (NETWORK_AMAZON.equals(ciNetwork) ? "amazon" : "bidmachine") + " aE+format";
                }
                return null;
            }
            // All remaining entries must share the ad's placement; an empty ad placement rejects
            // them all.
            if (TextUtils.isEmpty(adPid) || !adPid.equals(ciPid)) {
                return null;
            }
            String ciFormat = ciStr(ci, CI_FIELD_AD_FORMAT);
            // An entry with no format matches on placement alone.
            if (TextUtils.isEmpty(ciFormat)) {
                return "zone_id (CI无format)";
            }
            String ciCid = ciStr(ci, CI_FIELD_CREATIVE_ID);
            boolean cidEq = !TextUtils.isEmpty(adCid) && adCid.equals(ciCid);
            // Otherwise creative id or format must agree; for example placement 123 on both,
            // formats REWARDED and REWARD, and different creative ids give "zone_id+format".
            boolean fmtEq = formatEquals(ciFormat, adFormat);
            if (cidEq && fmtEq) {
                return "zone_id+cid+format";
            }
            if (cidEq) {
                return "zone_id+cid";
            }
            if (fmtEq) {
                return "zone_id+format";
            }
            return null;
        } catch (Throwable t) {
            return null;
        }
    }

    /**
     * Null on either side is never equal; otherwise compares canonical forms ignoring case, so
     * "rewarded" equals "Reward" and "LEADER" equals "banner".
     */
    private static boolean formatEquals(String a, String b) {
        if (a == null || b == null) {
            return false;
        }
        return canonFormat(a).equalsIgnoreCase(canonFormat(b));
    }

    private static String canonFormat(String raw) {
        // Case-insensitive aliasing, so the mapped value is upper case while unmapped values keep
        // their original case for the final equalsIgnoreCase.
        if ("REWARDED".equalsIgnoreCase(raw)) {
            return "REWARD";
        }
        if ("LEADER".equalsIgnoreCase(raw)) {
            return "BANNER";
        }
        return raw;
    }

    @NonNull
    private static String ciBaseFieldLabel(@NonNull String name) {
        switch (name) {
            case CI_FIELD_CLICK_URL:
                return "click_url 点击链接 ★提取";
            case CI_FIELD_VIDEO_URL:
                return "video_url 素材视频直链 → creative_url ★提取";
            case CI_FIELD_DOWNSTREAM:
                return "downstream_struct 素材结构 → creative_type ★提取";
            case CI_FIELD_BUYER_ID:
                return "buyer_id 买方ID → dsp 兜底 ★提取";
            case CI_FIELD_PACKAGE:
                return "app_package_name 被导量包名 → redirect_appid 兜底 ★提取";
            case CI_FIELD_CREATIVE_ID:
                return "网络级 creative_id → creative_id_third ★提取+匹配";
            case CI_FIELD_AD_UNIT_ID:
                return "adUnitId 聚合ID(仅 AppLovin 自家写) ★匹配 tier0";
            case CI_FIELD_NETWORK:
                return "network/SDK 包名 ★匹配(BidMachine/Amazon 判定)";
            case CI_FIELD_AD_FORMAT:
                return "ad_format_type 广告格式 ★匹配";
            case CI_FIELD_AD_DOMAIN:
                return "ad_domain 广告主域名 ☆隐性映射(当前未启用)";
            case CI_FIELD_PREFETCH_TS:
                return "prefetchTimestamp 预取时间戳(long) ★排序";
            case "R":
                return "过期时间 expirationTimestamp(java.sql.Timestamp，getter ab())";
            case "Y":
                return "ad_id SafeDK内部素材ID = 本条在 J 表的 key(getter L())";
            case "Q":
                return "投放 SDK 版本号";
            case "P":
                return "素材资源/资产集合(图片/JS/CSS URL + native 文本资产 text:标题/副标题/CTA，HashSet)";
            case "N":
                return "追踪/上报事件URL集合(VAST: impression/click/complete/quartile 等；或 rtb iurl)";
            case "ai":
                return "匹配/调试串(记录匹配来源、时间、渲染对象)";
            case "ah":
                return "匹配方式(exact_resource/exact_ad_object 等)";
            case "az":
                return "关联的广告 View(transient，预取期为 null)";
            case "aD":
                return "event_id 本次曝光事件ID";
            case "ae":
                return "contentHashCode 内容哈希(getter S())";
            case "aZ":
                return "lastAccessTime 最近访问时间(long，getter ac())";
            case "K":
                return "zone_id 子平台广告位ID ★匹配";
            case "E":
                return "广告类型 AdType(BANNER/INTERSTITIAL/REWARD…)";
            case "aW":
                return "渲染对象类名(com.inmobi.media.Ya/J7 等)";
            case "aV":
                return "渲染对象短 hash(与 ai 里 o=…;hash 一致)";
            case "bf":
                return "预取标记+时间(尾部 |pre 表示预取)";
            case "aB":
                return "视频贴片类型/位置(如 preroll；仅视频素材)";
            case "bb":
                return "内部 bool(6.12.8 起；6.8.0 这里曾是 ad_domain String)";
            case "aY":
                return "HashSet(6.12.8 起；6.8.0 这里曾是 adUnitId)";
            default:
                return "";
        }
    }

    /**
     * Prefers reading the field as declared on the CreativeInfo base class; if that class cannot
     * be loaded it uses BseFieldUtils' chain reader on the object instead.
     */
    private static String ciStr(Object ci, String fieldName) {
        Class<?> base = ciBaseClass();
        return base != null
                ? BseFieldUtils.readStringFieldFromBase(ci, base, fieldName)
                : BseFieldUtils.readStringFieldChain(ci, fieldName);
    }

    private static long ciLong(Object ci, String fieldName) {
        Class<?> base = ciBaseClass();
        return base != null
                ? BseFieldUtils.readLongFieldFromBase(ci, base, fieldName)
                : BseFieldUtils.readLongFieldChain(ci, fieldName);
    }

    /**
     * Failures map to 0 so a bad entry cannot break the sort comparator.
     */
    private static long prefetchTimestampOf(Object ci) {
        try {
            return ciLong(ci, CI_FIELD_PREFETCH_TS);
        } catch (Throwable t) {
            return 0L;
        }
    }

    private static Class<?> ciBaseClass() {
        Class<?> c = sCiBaseClass;
        // A failed load stores null, so the next call tries Class.forName again rather than
        // keeping the failure.
        if (c == null) {
            try {
                c = Class.forName(CI_CLASS);
            } catch (Throwable t) {
                c = null;
            }
            sCiBaseClass = c;
        }
        return c;
    }

    // Copies the CreativeInfo entries of the discovery's base-class map field "J"
    @NonNull
    private static LinkedHashMap<Object, Object> collectFromBaseEMap(
            @NonNull Object discovery, @NonNull Class<?> ci, @Nullable Object disKey, @NonNull String tag) {
        LinkedHashMap<Object, Object> out = new LinkedHashMap<>();

        Class<?> d;
        try {
            // J is declared on the discoveries base class d, so the field must be looked up on d;
            // getDeclaredField on a subclass would not find it.
            d = Class.forName("com.safedk.android.analytics.brandsafety.creatives.discoveries.d");
        } catch (Throwable t) {
            log(tag, "║   ┃    · 反射 " + disKey + " @ d.J 跳过：基类 d 未加载(" + t.getClass().getSimpleName() + ")");
            return out;
        }
        // Subclasses of d inherit J; any other discovery type has no such map and yields nothing.
        if (!d.isInstance(discovery)) {
            log(tag, "║   ┃    · 反射 " + disKey + " @ d.J 跳过：" + discovery.getClass().getSimpleName() + " 非 d 子类(无 J)");
            return out;
        }
        try {
            java.lang.reflect.Field f = d.getDeclaredField("J");
            f.setAccessible(true);
            Object j = f.get(discovery);
            if (!(j instanceof Map)) {
                log(tag, "║   ┃    · 反射 " + disKey + " @ d.J：J 非 Map(实际 "
                        + (j == null ? "null" : j.getClass().getSimpleName()) + ")");
                return out;
            }
            Map<?, ?> m = (Map<?, ?>) j;
            int ciHit = 0;
            for (Map.Entry<?, ?> en : m.entrySet()) {
                // Only values that are CreativeInfo instances are copied, with their original keys
                // and in J's iteration order.
                if (ci.isInstance(en.getValue())) {
                    out.put(en.getKey(), en.getValue());
                    ciHit++;
                }
            }
            log(tag, "║   ┃    · 反射 " + disKey + " @ d.J (getDeclaredField(\"J\")→get(discovery))"
                    + "  size=" + m.size() + "  ci_in_map=" + ciHit
                    + "  (key=ad_id, 已按 ad_id 去重+最新覆盖)");
        } catch (NoSuchFieldException e) {
            log(tag, "║   ┃    · 反射 " + disKey + " @ d.J 失败：字段 J 不存在(R8 可能改名)");
        } catch (Throwable t) {
            log(tag, "║   ┃    · 反射 " + disKey + " @ d.J 失败：" + t.getClass().getSimpleName() + ": " + t.getMessage());
        }
        return out;
    }

    @NonNull
    private static CiBusinessFields extractFields(@NonNull Object chosen, @NonNull MaxAd ad) {
        String clickUrl = ciStr(chosen, CI_FIELD_CLICK_URL);
        String videoUrl = ciStr(chosen, CI_FIELD_VIDEO_URL);
        String downstream = ciStr(chosen, CI_FIELD_DOWNSTREAM);
        String buyerId = ciStr(chosen, CI_FIELD_BUYER_ID);
        String androidPackage = ciStr(chosen, CI_FIELD_PACKAGE);
        String creativeIdThird = ciStr(chosen, CI_FIELD_CREATIVE_ID);

        log("║");
        log("║  ── 原始字段(CI 字段反射) ──");
        log("║    ad  (click_url)         = " + clickUrl);
        log("║    J   (video_url)         = " + videoUrl);
        log("║    F   (downstream_struct) = " + downstream);
        log("║    ar  (buyer_id)          = " + buyerId);
        log("║    M   (app_package_name)  = " + androidPackage);
        log("║    ac  (creative_id)       = " + creativeIdThird);

        CiBusinessFields out = new CiBusinessFields();
        out.clickUrl = clickUrl;
        out.creativeIdThird = creativeIdThird;

        // The MAX ad's own DSP name wins; the entry's buyer id is used only when that is empty,
        // and dsp stays null when both are.
        if (!TextUtils.isEmpty(ad.getDspName())) {
            out.dsp = ad.getDspName();
        } else if (!TextUtils.isEmpty(buyerId)) {
            out.dsp = buyerId;
        }

        // A Play Store package found in the click URL takes priority over the entry's package
        // field.
        String clickPkg = BseFieldUtils.extractPlayStorePackage(clickUrl);
        out.redirectAppid = !TextUtils.isEmpty(clickPkg) ? clickPkg : androidPackage;

        out.creativeType = downstream;
        out.creativeUrl = videoUrl;

        out.adsClickCnt = 0;
        out.backendCount = 0;
        // The type derived from the click URL is kept only when no app id was found, in which case
        // the click URL's host becomes the app id; any non-empty app id forces type "1".
        out.redirectType = BseFieldUtils.mapRedirectType(clickUrl);
        if (TextUtils.isEmpty(out.redirectAppid)) {
            out.redirectAppid = BseFieldUtils.getHttpHost(clickUrl);
        } else {
            out.redirectType = "1";
        }

        // Clipping runs last so the package, host and type derivations above see the full,
        // unclipped strings.
        out.clickUrl = BseFieldUtils.clip(out.clickUrl);
        out.creativeIdThird = BseFieldUtils.clip(out.creativeIdThird);
        out.dsp = BseFieldUtils.clip(out.dsp);
        out.redirectAppid = BseFieldUtils.clip(out.redirectAppid);
        out.creativeUrl = BseFieldUtils.clip(out.creativeUrl);
        out.redirectType = BseFieldUtils.clip(out.redirectType);
        out.creativeType = BseFieldUtils.clip(out.creativeType);
        return out;
    }

    @NonNull
    private static String networkOfCi(@NonNull Object ci) {
        String simple = ci.getClass().getSimpleName();
        if (simple.endsWith("CreativeInfo") && simple.length() > "CreativeInfo".length()) {
            return simple.substring(0, simple.length() - "CreativeInfo".length());
        }
        String f = ciStr(ci, CI_FIELD_NETWORK);
        return TextUtils.isEmpty(f) ? "未知(基类CreativeInfo)" : f;
    }

    /**
     * Logs every instance field of a CreativeInfo and its superclasses, up to Object, as a single
     * message; a null entry logs just its key.
     */
    private static void dumpCreativeInfoAllFields(@Nullable Object disKey, @Nullable Object ci,
                                                 @NonNull String tag) {
        try {
            if (ci == null) {
                log(tag, "║   ┃    · [字段DUMP] key(ad_id)=" + disKey + "  ci=null");
                return;
            }
            StringBuilder sb = new StringBuilder();
            sb.append("║   ┃    · [字段DUMP] key(ad_id)=").append(disKey)
                    .append("  网络=").append(networkOfCi(ci))
                    .append("  类=").append(ci.getClass().getSimpleName());

            Class<?> c = ci.getClass();
            while (c != null && c != Object.class) {
                for (java.lang.reflect.Field f : c.getDeclaredFields()) {
                    int mod = f.getModifiers();
                    // Static and synthetic fields are skipped so only per-instance data appears.
                    if (java.lang.reflect.Modifier.isStatic(mod) || f.isSynthetic()) continue;
                    String val;
                    try {
                        f.setAccessible(true);
                        Object x = f.get(ci);
                        val = x == null ? "null" : String.valueOf(x);
                        // Long values are cut to 300 characters with the original length appended,
                        // e.g. a 1200-character URL shows its first 300 characters and len=1200.
                        if (val.length() > 300) {
                            val = val.substring(0, 300) + "…(len=" + val.length() + ")";
                        }
                    } catch (Throwable t) {
                        val = "<读取失败:" + t.getClass().getSimpleName() + ">";
                    }
                    String cls = c.getSimpleName();
                    String so;
                    // Base-class fields get labels from ciBaseFieldLabel, fields declared on
                    // subclasses ending in CreativeInfo get a fixed note, and fields from other
                    // classes get none.
                    if ("CreativeInfo".equals(cls)) {
                        so = ciBaseFieldLabel(f.getName());
                    } else if (cls.endsWith("CreativeInfo")) {
                        so = "子类自有字段(我们读基类,不读此)";
                    } else {
                        so = "";
                    }
                    sb.append("\n║   ┃        ").append(cls).append('.').append(f.getName());
                    if (!so.isEmpty()) {
                        sb.append('（').append(so).append('）');
                    }
                    sb.append(" = ").append(val);
                }
                c = c.getSuperclass();
            }
            log(tag, sb.toString());
        } catch (Throwable t) {
            log(tag, "║   ┃    · [字段DUMP] 失败：" + t.getClass().getSimpleName() + ": " + t.getMessage());
        }
    }
}
