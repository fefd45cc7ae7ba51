/*
 * Recovers ad-reporting fields for a MAX ad by reading SafeDK's in-memory brand-safety event queue
 * through reflection. fetch(MaxAd) reads the StatsCollector singleton and picks its events map. It
 * keeps the BrandSafetyEvent entries that match the ad's unit and network placement, takes the
 * newest by timestamp, and extractFields turns that entry into a BseBusinessFields. The upType
 * overloads flatten the result into a HashMap through buildReportMap, with per-key defaults when
 * lookup fails, or hand off to MaxCreativeInfoFetcher when asked. Lookup failures are caught and
 * become null instead of propagating.
 */
package com.synovan.adapters;

import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.applovin.mediation.MaxAd;
import com.ads.utils.LogUtil;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

/**
 * MAX 平台 BrandSafetyEvent 业务字段读取器。
 *
 * <p>调用入口：{@link #fetch(MaxAd)} → 返回 {@link BseBusinessFields}。</p>
 *
 * <ol>
 *   <li>反射 {@code StatsCollector.e} 拿到单例，再在其类树上找 events Map（优先字段 {@code f}）。</li>
 *   <li>按 {@code bse.S == maxAd.getAdUnitId()} &amp;&amp; ({@code bse.U == maxAd.getNetworkPlacement()} || 网络名兜底) 过滤，按 {@code G} 取最新。</li>
 *   <li>从匹配上的 BSE 读出业务字段：{@code M}(clickUrl) / {@code aC}(dsp) / {@code bj}(impressionLog)，并从 {@code O} Bundle 读扩展字段。</li>
 *   <li>产出 {@link BseBusinessFields}，供 {@link #fetch(MaxAd, int, boolean)} 使用。</li>
 * </ol>
 *
 */
public final class MaxBseFetcher {

    private static final String TAG = "MaxBseFetcher";

    // ==================== BSE 反射常量 ====================
    /** BrandSafetyEvent 类名。 */
    private static final String BSE_CLASS = "com.safedk.android.analytics.events.BrandSafetyEvent";
    /** StatsCollector 类名。 */
    private static final String SC_CLASS  = "com.safedk.android.analytics.StatsCollector";

    // 字段名短名（与 BrandSafetyEvent 类对齐）
    private static final String FIELD_IMPRESSION_LOG = "bj";   // || 分隔，含 mck 点击计数
    private static final String FIELD_REDIRECT_REQ   = "n";
    private static final String FIELD_REDIRECT_URL   = "m";
    private static final String FIELD_REDIRECT_TYPE  = "o";
    private static final String FIELD_MAX_CREATIVE_ID = "aB";
    private static final String FIELD_NETWORK_NAME   = "aA";
    private static final String FIELD_DSP_NAME       = "aC";
    private static final String FIELD_CLICK_URL      = "M";
    // 更多取字段
    private static final String FIELD_AD_UNIT_ID        = "S";   // AdUnitId
    private static final String FIELD_SLOT_NUMBER       = "L";   // SlotNumber
    private static final String FIELD_THIRD_PARTY_PID   = "U";   // ThirdPartyPid
    private static final String FIELD_TIMESTAMP         = "G";   // Timestamp
    private static final String FIELD_REDIRECT_DATA     = "bm";  // RedirectData
    private static final String FIELD_CI_BUNDLE         = "O";   // CiBundle (android.os.Bundle)

    private MaxBseFetcher() { /* utility */ }

    // =======================================================================
    // 公开入口 1：按 unitId 查 MaxAd
    // =======================================================================

    @SuppressWarnings("unused")
    @NonNull public static HashMap<String, Object> fetch(@Nullable String unitId, int upType) {
        // When no MaxAd is registered for the unit id, the result is the default map for this
        // upType rather than null; otherwise the ad-based overload runs with fallback enabled.
        MaxAd ad = BseFieldUtils.getMaxAd(unitId);
        if (ad == null) {
            log(">>> [BSE fetch(unitId, upType)] 聚合ID=" + unitId
                    + " 未注册 MaxAd，回传默认值");
            return buildReportMap(null, upType);
        }
        return fetch(ad, upType, true);
    }

    // =======================================================================
    // 公开入口 2：直接传 MaxAd 对象（fallbackToUnit 为 true 时失败转交 MaxCreativeInfoFetcher）
    // =======================================================================

    @NonNull static HashMap<String, Object> fetch(@NonNull MaxAd srcMaxAd, int upType, boolean fallbackToUnit) {
        log(">>> >>> >>> [BSE fetch(ad, upType)] upType = " + upType + " <<< <<< <<<");
        BseBusinessFields fields = null;
        // fetch(MaxAd) already catches Throwable itself; this guard keeps the outer method from
        // throwing even so, leaving fields null.
        try {
            fields = fetch(srcMaxAd);
        } catch (Throwable e) {
            /* fields 保持 null */
        }
        // With no fields, fallbackToUnit chooses between MaxCreativeInfoFetcher (called with false
        // as its own fallback flag) and the default map.
        if (fields != null) {
            return buildReportMap(fields, upType);
        }
        // 兜底：交给 MaxCreativeInfoFetcher
        return fallbackToUnit
                ? com.synovan.adapters.MaxCreativeInfoFetcher.fetch(srcMaxAd, upType, false)
                : buildReportMap(null, upType);
    }

    /** 给一个 MaxAd，从 SafeDK 内存 BSE 队列读出业务字段；任一步失败返回 null。 */
    @Nullable public static BseBusinessFields fetch(@NonNull MaxAd ad) {
        try {
            log("\u2554\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550 [fetch BSE for MaxAd | phase="
                    + ad
                    + "] \u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550");
            log("║  ad_unit_id      = " + ad.getAdUnitId());
            log("║  creative_id     = " + ad.getCreativeId() + "  (MAX 级)");
            log("║  network         = " + ad.getNetworkName());
            log("║  network_pid     = " + ad.getNetworkPlacement());
            log("║  MaxAdFormat     = " + ad.getFormat());
            log("\u255a\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550");

            // Each stage returns null at its first miss (no singleton, empty map, no matching
            // event), so null only means the event data is unavailable for this ad.
            Object statsCollector = getStatsCollector();
            log("║  ▶ Step 1: StatsCollector = "
                    + (statsCollector == null ? "null" : statsCollector.getClass().getSimpleName()));
            if (statsCollector == null) {
                log("║  ✗ SafeDK 未启动或单例拿不到");
                return null;
            }

            Map<?, ?> events = findEventsMap(statsCollector);
            log("║  ▶ Step 2: events Map size = " + (events == null ? "(null)" : events.size()));
            // An empty map is treated like a missing one, since a queue that has been flushed
            // holds nothing to match.
            if (events == null || events.isEmpty()) {
                log("║  ✗ 队列为空(BSE 未入队或已 flush)");
                return null;
            }

            BseHookEntity hook = filterAndMatch(events, ad);
            if (hook == null) {
                log("║  ✗ 未匹配到当前 MaxAd 对应的 BSE ");
                return null;
            }
            return extractFields(hook, ad);
        } catch (Throwable t) {
            log("✗ fetch FAILED: " + t.getClass().getSimpleName() + ": " + t.getMessage());
            return null;
        }
    }


    // upType 为 13 时额外上报 ads_click_cnt / backend_count。
    @NonNull private static HashMap<String, Object> buildReportMap(@Nullable BseBusinessFields fields, int upType) {
        // The six string keys are always present, each passed through nullSafeStr; with null
        // fields every value comes from nullSafeStr(null).
        HashMap<String, Object> map = new HashMap<>();
        map.put("click_url", BseFieldUtils.nullSafeStr(fields == null ? null : fields.clickUrl));
        map.put("creative_url", BseFieldUtils.nullSafeStr(fields == null ? null : fields.creativeUrl));
        map.put("creative_type", BseFieldUtils.nullSafeStr(fields == null ? null : fields.creativeType));
        map.put("redirect_appid", BseFieldUtils.nullSafeStr(fields == null ? null : fields.redirectAppid));
        map.put("dsp", BseFieldUtils.nullSafeStr(fields == null ? null : fields.dsp));
        map.put("redirect_type", BseFieldUtils.nullSafeStr(fields == null ? null : fields.redirectType));
        // The two count keys exist only for upType 13; for example upType 13 with null fields adds
        // ads_click_cnt=0 and backend_count=0, while any other upType leaves them out.
        if (upType == 13) {
            map.put("ads_click_cnt", (fields == null ? 0 : fields.adsClickCnt));
            map.put("backend_count", fields == null ? 0 : fields.backendCount);
        }

        log(map.toString());
        return map;
    }


    /** 把匹配到的 BSE 条目转成业务字段，供 {@link #fetch(MaxAd)} 使用。
     *
     * @param srcMaxAd 由 {@link #fetch} 内部通过 {@link #filterAndMatch} 从 BSE 队列反查得到的 hook 条目。
     * @param ad       当前 MaxAd。 */
    @NonNull private static BseBusinessFields extractFields(@NonNull BseHookEntity srcMaxAd, @NonNull MaxAd ad) {
        // ===== 反射取 BSE 字段 =====
        String clickUrl    = BseFieldUtils.readStringFieldChain(srcMaxAd.getBse(), FIELD_CLICK_URL);
        // The impression log is parsed below only to count mck and bgr events.
        String impressionLog = BseFieldUtils.readStringFieldChain(srcMaxAd.getBse(), FIELD_IMPRESSION_LOG);

        // ===== 从 hookBundle (BSE.O#CiBundle) 读扩展字段 downstream_struct/video_url/app_package_name =====
        String dspName        = BseFieldUtils.readStringFieldChain(srcMaxAd.getBse(), FIELD_DSP_NAME);
        // getBundle() is not null here because filterAndMatch only builds an entity after
        // confirming the O bundle exists.
        String videoUrl       = srcMaxAd.getBundle().getString("video_url");
        String appPackageName = srcMaxAd.getBundle().getString("app_package_name");
        String downstreamStruct = srcMaxAd.getBundle().getString("downstream_struct");

        int impressionMckCnt = 0;
        int impressionBgrCount = 0;
        if (!TextUtils.isEmpty(impressionLog)) {
            // The log is split on "||" with limit -1, and each fragment's event name is the text
            // between its first and second single '|' or up to the end. For example
            // "1|mck|x||2|bgr||3|mck" gives mck 2 and bgr 1, and fragments without '|' are
            // skipped.
            String[] frags = impressionLog.split("\\|\\|", -1);
            for (String f : frags) {
                int a = f.indexOf('|');
                if (a < 0) { continue; }
                int b = f.indexOf('|', a + 1);
                String evt = b >= 0 ? f.substring(a + 1, b) : f.substring(a + 1);
                if ("mck".equals(evt)) { impressionMckCnt++; }
                else if ("bgr".equals(evt)) { impressionBgrCount++;}
            }
        }
        // ===== 读取并映射字段 =====

        log("║");
        log("║  ── 原始字段(BSE 反射 + Bundle 读取) ──");
        log("║    M  (clickUrl)            = " + clickUrl);
        log("║    aC (dspName)             = " + dspName);
        log("║    bj (impressionLog)       = " + impressionLog);
        log("║    Bundle.video_url         = " + videoUrl);
        log("║    Bundle.app_package_name  = " + appPackageName);
        log("║    Bundle.downstream_struct = " + downstreamStruct);
        log("║    impressionLog.mck count  = " + impressionMckCnt);
        log("║    impressionLog.bgr count  = " + impressionBgrCount);


        BseBusinessFields r = new BseBusinessFields();
        r.clickUrl = clickUrl;
        // The MaxAd's own DSP name wins; the event's aC value is used only when that is empty, and
        // dsp stays null if both are empty.
        if (!TextUtils.isEmpty(ad.getDspName())) { r.dsp = ad.getDspName();
        } else if (!TextUtils.isEmpty(dspName)) { r.dsp = dspName; }

        // redirect_appid 两级兜底:
        //   ① clickUrl 是 Play Store url → 从 URL 提 package（优先）
        //   ② 否则取 Bundle.app_package_name
        String redirectAppidFromUrl = BseFieldUtils.extractPlayStorePackage(clickUrl);
        // A package taken from a Play Store clickUrl takes priority over the bundle's
        // app_package_name.
        r.redirectAppid = !TextUtils.isEmpty(redirectAppidFromUrl)
                ? redirectAppidFromUrl
                : appPackageName;

        r.creativeType = downstreamStruct;
        r.creativeUrl = videoUrl;
        r.adsClickCnt = impressionMckCnt;
        r.backendCount = impressionBgrCount;

        // The mapped type is computed first and kept only when no package is found; whenever
        // redirectAppid is non-empty it is overwritten with "1" below, and otherwise redirectAppid
        // falls back to the clickUrl host while the mapped type stays.
        r.redirectType = BseFieldUtils.mapRedirectType(clickUrl) ;

        if (TextUtils.isEmpty(r.redirectAppid)) {
            // 没有 packageName 时取 clickUrl 的 http 域名；有 packageName 时 redirect_type 固定为 "1"
            r.redirectAppid = BseFieldUtils.getHttpHost(clickUrl);
        }else {
            r.redirectType = "1";
        }
        //creative_id_third 取 maxAd 原始值
        r.creativeIdThird = ad.getCreativeId();

        // 截断处理
        r.clickUrl = BseFieldUtils.clip(r.clickUrl);
        // Clipping runs after every fallback, so derived values such as the host also pass through
        // clip; the two counts are left as they are.
        r.creativeIdThird = BseFieldUtils.clip(r.creativeIdThird);
        r.dsp = BseFieldUtils.clip(r.dsp);
        r.redirectAppid = BseFieldUtils.clip(r.redirectAppid);
        r.creativeUrl = BseFieldUtils.clip(r.creativeUrl);
        r.redirectType = BseFieldUtils.clip(r.redirectType);
        r.creativeType = BseFieldUtils.clip(r.creativeType);


        log("║");
        log("║  ── 业务字段(最终输出) ──");
        log("║    click_url        = " + r.clickUrl);
        log("║    dsp              = " + r.dsp);
        log("║    redirect_appid   = " + r.redirectAppid);
        log("║    creative_type    = " + r.creativeType);
        log("║    creative_url     = " + r.creativeUrl);
        log("║    ads_click_cnt    = " + r.adsClickCnt);
        log("║    backend_count    = " + r.backendCount);
        log("║    redirect_type    = " + r.redirectType);

        return r;
    }

    /** BSE 反射 hook 条目。 */
    public static final class BseHookEntity {
        /**
         * Pairs a matched event (bse) with its O bundle and the MaxAd it was matched against.
         * filterAndMatch always constructs it with a non-null bundle and event, although the
         * setters accept null.
         */
        @Nullable private MaxAd maxAd;
        @Nullable private Bundle bundle;
        @Nullable private Object bse;

        private BseHookEntity() {
        }

        /** 把 queue 里的 BSE 条目直接包成一个 BseHookEntity。 */
        public BseHookEntity(@Nullable MaxAd maxAd, @Nullable Bundle bundle, @Nullable Object bse) {
            this.maxAd = maxAd;
            this.bundle = bundle;
            this.bse = bse;
        }


        @Nullable public Object getBse() {
            return bse;
        }

        public void setBse(@Nullable Object bse) {
            this.bse = bse;
        }

        @Nullable public Bundle getBundle() {
            return bundle;
        }

        public void setBundle(@Nullable Bundle bundle) {
            this.bundle = bundle;
        }

        @Nullable public MaxAd getMaxAd() {
            return maxAd;
        }

        public void setMaxAd(@Nullable MaxAd maxAd) {
            this.maxAd = maxAd;
        }

        @NonNull
        @Override public String toString() {
            // The event is shown as its class name plus identity hash rather than its contents,
            // which is enough to tell entries apart in logs.
            return "BseHookEntity{"
                    + "maxAd=" + (maxAd == null ? "null"
                        : "{unit=" + maxAd.getAdUnitId()
                        + ", net=" + maxAd.getNetworkName()
                        + ", pid=" + maxAd.getNetworkPlacement()
                        + ", cid=" + maxAd.getCreativeId() + "}")
                    + ", bundle=" + (bundle == null ? "null" : ("size=" + bundle.size() + ":" + bundle))
                    + ", bse=" + (bse == null ? "null"
                        : bse.getClass().getSimpleName() + "@" + Integer.toHexString(System.identityHashCode(bse)))
                    + '}';
        }
    }

    /** 业务字段结构体。 */
    public static final class BseBusinessFields {
        @Nullable public String clickUrl;        // 点击跳转目标 URL（来自 BSE.M）
        /** 第三方创意 ID（取 MaxAd.getCreativeId() 原值）。 */
        @Nullable public String creativeIdThird;
        @Nullable public String dsp;             // DSP 名称（优先 MaxAd.getDspName()，否则来自 BSE.aC）
        /** redirect_appid 优先级：
         * ① clickUrl 命中 Play Store URL → 从 URL 提 package；
         * ② 否则取 Bundle.app_package_name；
         * ③ 都为空 → clickUrl 的 http 域名。 */
        @Nullable public String redirectAppid;
        /** Bundle.downstream_struct 原值。 */
        public String creativeType;
        /** Bundle.video_url。 */
        @Nullable public String creativeUrl;
        /** impressionLog 中 mck 事件累计计数。 */
        public int adsClickCnt;
        /** impressionLog 中 bgr 事件累计计数。 */
        public int backendCount;
        /** 由 clickUrl 映射得到；有 packageName 时为 "1"。 */
        public String redirectType;



        @Override public String toString() {
            return "BseBusinessFields{"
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


    // =======================================================================
    // 内部 helpers
    // =======================================================================

    /** 反射读取 {@code StatsCollector} 的静态单例字段 {@code e}。 */
    @Nullable private static Object getStatsCollector() {
        try {
            // The static field e is read with a null receiver; any failure, such as the class or
            // field not being found, yields null, which fetch logs as SafeDK not started.
            Class<?> scClass = Class.forName(SC_CLASS);
            Field eField = scClass.getDeclaredField("e");
            eField.setAccessible(true);
            return eField.get(null);
        } catch (Throwable t) {
            return null;
        }
    }

    /** 在 obj 类树上找 {@code Map} 类型字段：优先 {@code "f"}，回落到首个 Map 类型字段。
     *
     */
    @Nullable private static Map<?, ?> findEventsMap(@NonNull Object obj) {
        Map<?, ?> firstFallback = null;
        // Walks from the runtime class up to, but not including, Object. A field named f is
        // returned at once even if a fallback was already recorded lower in the hierarchy;
        // otherwise the first non-null Map field met wins, and the reflection API does not fix the
        // order in which fields are listed.
        for (Class<?> c = obj.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                if (!Map.class.isAssignableFrom(f.getType())) { continue; }
                try {
                    f.setAccessible(true);
                    Object val = f.get(obj);
                    // A null value fails instanceof and is skipped, so the fallback is never a
                    // null map.
                    if (!(val instanceof Map)) { continue; }
                    Map<?, ?> m = (Map<?, ?>) val;
                    if ("f".equals(f.getName())) { return m; }
                    if (firstFallback == null) { firstFallback = m; }
                } catch (Throwable ignore) { }
            }
        }
        return firstFallback;
    }

    /** 强匹配 + 取最新。
     * <p>规则：BSE.S == MaxAd.getAdUnitId() && (BSE.U == MaxAd.getNetworkPlacement() || isNoThirdPartyPidNetwork(ma))。
     * 收集所有命中且 BSE.O 不为空的条目，按 BSE.G 时间戳最大取最新。
     */
    @Nullable
    private static BseHookEntity filterAndMatch(@NonNull Map<?, ?> map, @NonNull MaxAd ma) {
        try {
            Class<?> bseClass = Class.forName(BSE_CLASS);
            String targetS = ma.getAdUnitId();
            String targetU = ma.getNetworkPlacement();
            // The ad unit id is always required, while the network placement may be empty only for
            // networks exempted by isNoThirdPartyPidNetwork.
            if (TextUtils.isEmpty(targetS) || (TextUtils.isEmpty(targetU) && !isNoThirdPartyPidNetwork(ma))) {
                log("║   ✗ 跳过匹配: MaxAd.adUnitId(" + targetS + ") / networkPlacement(" + targetU + ") 任一未配置");
                return null;
            }
            log("║   ──── Step 3: 遍历 " + map.size() + " 条事件 ────");
            log("║   ──── 强匹配规则: BSE.S==[" + targetS + "] AND BSE.U==[" + targetU + "] ────");

            Object bestEvt = null;
            // Starting at Long.MIN_VALUE lets the first qualifying event replace the initial
            // state; the strict comparison below keeps the event met first in map iteration when
            // timestamps tie.
            long bestG = Long.MIN_VALUE;
            Bundle bestO = null;
            for (Map.Entry<?, ?> e : map.entrySet()) {
                Object v = e.getValue();
                // Values that are not BrandSafetyEvent instances, null included, never take part
                // in matching.
                if (!bseClass.isInstance(v)) {
                    log("║     · skip non-BSE: " + (v == null ? "null" : v.getClass().getSimpleName()));
                    continue;
                }
                String evS = BseFieldUtils.readStringFieldChain(v, FIELD_AD_UNIT_ID);
                String evU = BseFieldUtils.readStringFieldChain(v, FIELD_THIRD_PARTY_PID);
                long evG = BseFieldUtils.readLongFieldChain(v, FIELD_TIMESTAMP);
                boolean matchS = targetS.equals(evS);
                // For exempted networks the U field is ignored, so the newest event for the unit
                // wins whatever its placement; otherwise, for example, target "p1" against event
                // "p2" fails, while TextUtils.equals counts two nulls as equal.
                boolean matchU = isNoThirdPartyPidNetwork(ma) || TextUtils.equals(targetU, evU);


                if (matchS && matchU) {
                    Bundle bseO = BseFieldUtils.readBundleField(v, FIELD_CI_BUNDLE);
                    // An event without the O bundle is dropped rather than chosen, which is what
                    // guarantees extractFields a non-null bundle.
                    if (bseO == null) {
                        log("║     ⚠ S/U 命中但 BSE.O 为空, 视为 hook 失败, 跳过本条"
                                + " evUnitId " + evS + " evNetPid " + evU + " evTs " + evG);
                        continue;
                    }

                    if (evG > bestG) {
                        bestEvt = v;
                        bestG = evG;
                        bestO = bseO;
                    }
                }
            }
            if (bestEvt != null) {
                BseHookEntity r = new BseHookEntity(ma, bestO, bestEvt);
                log("║   ──── ✓ 按 G 取最新 ts=" + bestG + ") ──── " + r);
                return r;
            }
            log("║   ──── ✗ 无 BSE 满足强匹配规则 ────");
        } catch (Throwable t) {
            log("║   ✗ filterAndMatch FAILED: " + t.getMessage());
        }
        return null;
    }

    /**
     * BidMachine 及 Amazon 网络不比对 BSE.U，只用 S 精确匹配。
     */

    private static boolean isNoThirdPartyPidNetwork(@NonNull MaxAd ma) {
        // One network is matched by exact name, the other by a case-insensitive "amazon"
        // substring, using the default locale for lowercasing.
        String targetNet = ma.getNetworkName();
        return TextUtils.equals(targetNet,"BidMachine") || (targetNet != null && targetNet.toLowerCase().contains("amazon"));
    }


    // =======================================================================
    // 内部 log helper — LogDByDebug + 统一 TAG
    // =======================================================================
    private static void log(String msg)              { LogUtil.LogDByDebug(TAG + " | " + msg); }

}
