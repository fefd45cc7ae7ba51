/*
 * Collects per-request network statistics and sends them as "req_statistic_info" events through
 * StatisticHelper. Interceptor callbacks store a generated uuid and start time per URL, so a
 * request's start and its outcome share one id and a measured duration; both entries are removed
 * when the outcome is reported. The report methods check required fields, add status, duration,
 * error details and, for "remotecfg", a running start counter. For "remotecfg" they also fire a
 * config_net_status_* event marked for attribution. The sampling decision and the business
 * whitelist are computed once and cached.
 */
package app.ads.bridge;

import android.net.Uri;
import android.os.SystemClock;
import android.text.TextUtils;

import com.common.common.AppConfig2;
import com.common.common.HostConstants;
import com.common.common.utils.DebugFlags;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public class RequestStatisticHelper {
    static String tag = "RequestStatisticHelper";
    /**
     * Fallback whitelist for getBizIdWhiteList when the online "net_status_biz_filter" value is
     * empty: two biz names joined by a comma.
     */
    public static final String statisticBizIds = HostConstants.REMOTECFG.getBizName()
            + "," + HostConstants.ATTRIBUTION.getBizName();
    private static List<String> bizIdWhiteList;

    private static final RequestStatisticHelper INSTANCE = new RequestStatisticHelper();
    /**
     * Maps a remotecfg request's uuid to the counter value taken at its start, so its success or
     * failure reports the same count; the entry is dropped on that outcome.
     */
    private final ConcurrentHashMap<String, Integer> requestCounts = new ConcurrentHashMap<>();
    private AtomicInteger counter = new AtomicInteger();

    private RequestStatisticHelper() {}

    public static RequestStatisticHelper getInstance() {
        return INSTANCE;
    }

    /**
     * "count" is added only for "remotecfg": a start takes the next counter value and stores it
     * under the uuid, while any other status reads and removes that entry, falling back to 0. For
     * example the third remotecfg start reports count 3 and its later success also reports 3.
     * Start events carry no duration and only failures carry error fields; flag 1 limits the
     * analytics channel to StatisticHelper2.
     */
    private void reportRequestInfo(String host, String bizId, String errorType, String errorMsg, String uuid,String request_status, int duration){
        HashMap<String, Object> param = new HashMap<>();
        param.put("host", truncateMsg(host));
        param.put("bizid", bizId);
        if("remotecfg".equals(bizId)){
            param.put("relation_id", uuid);

            if("start".equals(request_status)) {
                // AtomicInteger 达到最大值后，下一次自增会溢出到最小值 -2^31。重置为0，避免负数。
                if(counter.get() == Integer.MAX_VALUE){
                    counter.set(0);
                }
                int currentCount = counter.incrementAndGet();
                requestCounts.put(uuid, currentCount);
                param.put("count", currentCount);
            }else {
                int currentCount = requestCounts.get(uuid) != null ? requestCounts.get(uuid) : 0;
                param.put("count", currentCount);
                requestCounts.remove(uuid);
            }
        }
        param.put("uuid", uuid);
        param.put("request_status", request_status);
        if(!"start".equals(request_status)) {
            param.put("_duration_ms", duration);
        }
        if("fail".equals(request_status)){
            param.put("errortype", errorType);
            param.put("errormsg", truncateMsg(errorMsg));
        }

        StatisticHelper.trackEventWithMap("req_statistic_info", param, 1);
    }

    private String truncateMsg(String msg) {
        // Caps host and error text at 200 characters; shorter strings pass unchanged and null
        // stays null.
        return msg == null? null: msg.substring(0, Math.min(msg.length(), 200));
    }

    /**
     * Built once and kept in a static field, so later config changes are not read. Entries come
     * from splitting on "," without trimming, so "a, b" yields "a" and " b", and " b" never equals
     * "b".
     */
    public List<String> getBizIdWhiteList(){
        if(bizIdWhiteList == null) {
            String statisticBizId = AppConfig2.getOnlineConfigParams("net_status_biz_filter");
            if(TextUtils.isEmpty(statisticBizId)){
                statisticBizId = statisticBizIds;
            }
            DebugFlags.logDebug(tag, "Current Fetch statisticBizId = " + statisticBizId);
            if(TextUtils.isEmpty(statisticBizId)){
                bizIdWhiteList = new ArrayList<>();
            }else {
                String[] split = statisticBizId.split(",");
                bizIdWhiteList = new ArrayList<>(Arrays.asList(split));
            }

            if(DebugFlags.isVerbose()){
                StringBuilder sb = new StringBuilder();
                for (String s : bizIdWhiteList) {
                    sb.append(s).append(", ");
                }
                DebugFlags.logDebug(tag, "Current Fetch bizIdWhiteList = " + sb.toString());
            }
        }
        return bizIdWhiteList;
    }

    /**
     * False when sampling disables statistics, for a null bizId, or for an id missing from the
     * whitelist.
     */
    public boolean isBizIdAllowed(String bizId){
        if(isStatisticEnabled()){
            List<String> bizIdWhiteList = RequestStatisticHelper.getInstance().getBizIdWhiteList();
            return bizId != null && bizIdWhiteList.contains(bizId);
        }
        return false;
    }

    public void reportFailDefault(String host, String bizId, String errorMsg, String uuid, int duration){
        reportFail(host, bizId, "default", errorMsg, uuid, duration);
    }

    public void reportRaw(HashMap<String, Object> param){
        StatisticHelper.trackEventWithMap("req_statistic_info", param, 1);
    }

    public void reportTimeout(String host, String bizId, String uuid, int duration){
        reportFail(host, bizId, "timeout", "request timeout", uuid, duration);
    }

    private Boolean statisticFilter;
    /**
     * Decided once per process from StatisticFilter's user ratio: values up to 20 enable
     * statistics and higher ones disable them, e.g. 20 gives true and 21 gives false.
     */
    public boolean isStatisticEnabled() {
        if(statisticFilter == null) {
            int defaultValue = 20;
            int ratio = StatisticFilter.getInstance().getUserRatio();
            DebugFlags.logVerbose("statisticRatio,mRatio:" + ratio + ",statisticRatio:" + defaultValue);

            if (ratio > defaultValue) {
                statisticFilter = Boolean.FALSE;
            } else {
                statisticFilter = Boolean.TRUE;
            }
            if(statisticFilter){
                DebugFlags.logDebug(tag, "statisticFilter = TRUE");
            }else {
                DebugFlags.logDebug(tag, "statisticFilter = FALSE");
            }
        }
        return statisticFilter;
    }
    // Volley 拦截器（UserAppHelper）的回调：按地址记下请求的 uuid 与开始时间，结束时一并上报
    private final ConcurrentHashMap<String, String> startedUuids = new ConcurrentHashMap<>();
    private final ConcurrentHashMap<String, Long> startedTimes = new ConcurrentHashMap<>();

    /**
     * Entries are keyed by URL, so a second start for the same URL before the first finishes
     * overwrites the first uuid and start time.
     */
    public void onStart(String url, String params, String busName) {
        String uuid = UUID.randomUUID().toString();
        startedUuids.put(url, uuid);
        startedTimes.put(url, SystemClock.elapsedRealtime());
        onRequestStart(hostOf(url), busName, uuid);
    }

    public void onSuccess(String url, String domain, String busName, int state) {
        int duration = durationOf(url);
        reportSuccess(domain, busName, uuidOf(url), duration);
    }

    public void onFail(String serviceName, String errorType, String interType, String errorCode, int errorNum) {
        // interType is the URL key here; serviceName becomes the business id, errorCode the error
        // type and errorType the error message passed to reportFail.
        int duration = durationOf(interType);
        reportFail(hostOf(interType), serviceName, errorCode, errorType, uuidOf(interType), duration);
    }

    public void onCodeFail(String url, String msg, String tag, String domain, String errorCode, int code) {
        int duration = durationOf(url);
        reportStatusCodeFail(domain, tag, errorCode, msg, uuidOf(url), duration);
    }

    public void onTimeoutFail(String url, String msg, String tag, int time) {
        // Called only to drop the stored start time; the reported duration is the caller's time
        // argument.
        durationOf(url);
        reportTimeout(hostOf(url), tag, uuidOf(url), time);
    }

    private String uuidOf(String url) {
        // Removing the entry gives each start exactly one outcome uuid; an unknown or null URL
        // yields "", which makes reportSuccess skip its detailed event.
        String uuid = url == null ? null : startedUuids.remove(url);
        return uuid == null ? "" : uuid;
    }

    private int durationOf(String url) {
        Long start = url == null ? null : startedTimes.remove(url);
        // elapsedRealtime is monotonic, so wall-clock changes do not affect the difference; an
        // unknown URL reports 0 ms.
        return start == null ? 0 : (int) (SystemClock.elapsedRealtime() - start);
    }

    private static String hostOf(String url) {
        // URLs without a host, such as relative paths, yield "".
        String host = url == null ? null : Uri.parse(url).getHost();
        return host == null ? "" : host;
    }

    public void onRequestStart(String host, String bizId, String uuid){
        // The detailed start event needs host, business and uuid; the remotecfg event below fires
        // regardless of them.
        if (!TextUtils.isEmpty(host) && !TextUtils.isEmpty(bizId) && !TextUtils.isEmpty(uuid)) {
            reportRequestInfo(host, bizId, "", "", uuid, "start", 0);
        }
        if ( "remotecfg".equals(bizId)) {
            HashMap<String, Object> properties = new HashMap<>();
            properties.put("att", true);
            // StatisticHelper strips "att" and treats the event as an attribution event; flag 4
            // then sends it to Firebase only, if the filters let it through.
            StatisticHelper.trackEventWithMap("config_net_status_start", properties, 4);
        }
    }

    public void reportStatusCodeFail(String host, String bizId, String statusCode, String errorMsg, String uuid, int duration){
        // For example status code "404" becomes error type "status_code_404".
        reportFail(host, bizId, "status_code_" + statusCode, errorMsg, uuid, duration);
    }

    /**
     * 对请求失败，上传错误信息
     * @param host  host
     * @param bizId biz id
     * @param errorType err type
     * @param errorMsg  err msg
     * @param uuid      request id
     * @param duration
     */
    public void reportFail(String host, String bizId, String errorType, String errorMsg, String uuid, int duration){
        // Unlike start and success, uuid is not required, so a failure with no recorded start is
        // still reported with an empty uuid.
        if (!TextUtils.isEmpty(host) && !TextUtils.isEmpty(bizId) && !TextUtils.isEmpty(errorType) && !TextUtils.isEmpty(errorMsg)) {
            reportRequestInfo(host, bizId, errorType, errorMsg, uuid, "fail", duration);
        }
        if ("remotecfg".equals(bizId)) {
            HashMap<String, Object> properties = new HashMap<>();
            properties.put("att", true);
            StatisticHelper.trackEventWithMap("config_net_status_fail", properties, 4);
        }
    }

    /**
     * 对请求成功状态，上传 host、request id 与耗时
     * @param host
     * @param bizId
     * @param uuid
     * @param duration
     */
    public void reportSuccess(String host, String bizId, String uuid, int duration){
        if (!TextUtils.isEmpty(host) && !TextUtils.isEmpty(bizId) && !TextUtils.isEmpty(uuid)) {
            reportRequestInfo(host, bizId, "", "", uuid, "success", duration);
        }
        if ( "remotecfg".equals(bizId) ) {
            HashMap<String, Object> properties = new HashMap<>();
            properties.put("att", true);
            StatisticHelper.trackEventWithMap("config_net_status_success", properties, 4);
        }
    }
}
