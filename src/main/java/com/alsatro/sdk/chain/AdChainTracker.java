/*
 * Holds the identifying attributes of one ad request chain and turns each tracked event into a
 * report map. Setters normalize input, mostly turning null into an empty string or a default.
 * track stores a start-time span for the event, merges the caller's data with the tracker's fields
 * through buildReportData, and hands the result to MetricsManager.trackEvent. getDuration later
 * measures elapsed milliseconds from a stored span. The attribute fields are plain public fields;
 * only the span map is a concurrent collection.
 */
package com.alsatro.sdk.chain;

import com.alsatro.sdk.config.EventCodes;
import com.alsatro.sdk.config.MetricsConfig;
import com.alsatro.sdk.device.AesUtils;
import com.alsatro.sdk.metrics3.MetricsLogger;
import com.alsatro.sdk.metrics3.MetricsUtils;
import com.alsatro.sdk.monitor.ErrorReporter;
import com.alsatro.sdk.monitor.MetricsManager;
import com.alsatro.sdk.provider.TimedEvent;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 广告链路追踪器
 */
public class AdChainTracker {
    public static final String TAG = "AdChainTracker";

    /**
     * setAdInfo falls back to this same "UNKNOWN" value when given null or empty.
     */
    public String adType = "UNKNOWN";
    public String tagId = "";
    /**
     * setAdInfo restores this default when given null or empty, so the field normally stays
     * non-empty.
     */
    public String adapterSource = "sampleads";

    /**
     * Never null, because the constructor maps null to "". It is reported only when non-empty.
     */
    public final String chainKey;
    public String mediaType = "";
    public String isMraid = "";
    public String loadArch = "";
    /**
     * bidId and rid have no default and their setters store null as given; buildReportData skips
     * them while null or empty.
     */
    public String bidId;
    public String rid;
    /**
     * Replaced in the constructor by a generated value, so the "" initializer is only briefly
     * visible.
     */
    public String lrid = "";
    /**
     * setGpidAndTid clears gpid and tid when they exceed 128 characters. buildReportData checks
     * the length again because the fields can also be assigned directly.
     */
    public String gpid = "";
    public String tid = "";

    /**
     * buildReportData always writes isBid and bidToken, even when they are false or empty.
     */
    public boolean isBid = false;
    public String bidToken = "";
    public String auctionId = "";
    /**
     * price is reported only after setPrice sets hasPrice, so a real 0.0 price is told apart from
     * no price.
     */
    public double price = 0.0;
    public boolean hasPrice = false;

    /**
     * The key is the event key, or key + "_" + exTag. A later track with the same key replaces the
     * span, so durations run from the latest start.
     */
    public final ConcurrentHashMap<String, TimedEvent> spans = new ConcurrentHashMap<>();

    public AdChainTracker(String chainKey) {
        this.chainKey = chainKey == null ? "" : chainKey;
        // Each tracker gets its own lrid, which buildReportData adds to every report.
        this.lrid = MetricsUtils.generateLrid();
    }

    /**
     * Does nothing; spans and fields are left as they are.
     */
    public void release() {}

    /** 获取有效的广告类型 */
    public String getAdType() {
        return adType;
    }

    /** 获取竞价令牌 */
    public String getBidToken() {
        return bidToken == null ? "" : bidToken;
    }

    /** 获取竞价ID */
    public String getAuctionId() {
        return auctionId == null ? "" : auctionId;
    }

    /** 获取请求ID */
    public String getLrid() {
        return lrid;
    }

    /** 获取媒体类型 */
    public String getMediaType() {
        return mediaType;
    }

    /** 获取MRAID标识 */
    public String getIsMraid() {
        return isMraid;
    }

    /** 获取广告位ID */
    public String getTagId() {
        return tagId;
    }

    /** 计算事件毫秒耗时
     * @param eventKey 事件Key
     * @return 耗时毫秒数，如果事件不存在返回-1
     */
    public long getDuration(String eventKey) {
        // A null or empty key returns -1 without touching the map.
        if (android.text.TextUtils.isEmpty(eventKey)) {
            return -1;
        }
        
        try {
            // The lookup uses the exact map key, so tagged events need the combined form. Example:
            // after track("load", {exTag: "v2"}), getDuration("load") returns -1 and
            // getDuration("load_v2") returns the elapsed time.
            if (spans.containsKey(eventKey)) {
                TimedEvent event = spans.get(eventKey);
                return System.currentTimeMillis() - event.getStartTimeMs();
            }
        } catch (Throwable e) {
            // Any failure is logged, and the method then falls through to -1.
            ErrorReporter.report(e, new StringBuilder(TAG + " 计算duration 异常: "));
        }
        return -1;
    }

    /** 记录指标 */
    public boolean track(String key, Map<String, Object> data) {
        try {
            // A blank key is rejected before any span is stored.
            if (key == null || key.trim().isEmpty()) {
                return false;
            }

            String exTag = "";
            // String.valueOf turns a null exTag value into the text "null", which then becomes
            // part of the map key.
            if (data != null && data.containsKey("exTag")) {
                exTag = String.valueOf(data.get("exTag"));
            }

            // The span is stored before reporting, so the duration can be measured even when the
            // report is dropped.
            TimedEvent span = new TimedEvent(key, exTag);
            String mapKey = android.text.TextUtils.isEmpty(exTag) ? key : key + "_" + exTag;
            spans.put(mapKey, span);

            // 构建完整 meta 数据
            Map<String, Object> mergedData = buildReportData(key, data);
            // mergedData is null only when buildReportData caught an exception.
            if (mergedData != null) {
                // The result is the network reporter's result; it is false when the manager is
                // destroyed or has no reporter.
                return MetricsManager.getInstance().trackEvent(key, mergedData);
            } else {
                MetricsLogger.logWarning(TAG + " 上报数据准备失败，跳过事件记录: " + key);
                return false;
            }
        } catch (Throwable e) {
            ErrorReporter.report(e, new StringBuilder(TAG + " 记录事件异常: "));
        }
        return false;
    }

    /** 设置bidId */
    public void setBidId(String bidId) {
        this.bidId = bidId;
    }

    /** 设置竞价ID */
    public void setAuctionId(String auctionId) {
        this.auctionId = auctionId == null ? "" : auctionId;
    }

    /** 设置加载架构 */
    public void setLoadArch(String loadArch) {
        this.loadArch = loadArch == null ? "" : loadArch;
    }

    /** 设置媒体类型 */
    public void setMediaType(String mediaType) {
        // Null or empty becomes lowercase "unknown", so once this setter runs, mediaType is always
        // reported.
        this.mediaType = (mediaType == null || mediaType.isEmpty()) ? "unknown" : mediaType;
    }

    /** 设置请求ID */
    public void setRid(String requestId) {
        // A null request ID is stored as is and is then left out of reports.
        this.rid = requestId;
    }

    /** 设置广告位ID */
    public void setTagId(String tagId) {
        this.tagId = tagId == null ? "" : tagId;
    }

    /**
     * Caller entries take priority: tracker fields only fill keys the caller left out. code,
     * logRate and sessionId are put unconditionally and overwrite caller values. Returns null on
     * any failure.
     */
    public final Map<String, Object> buildReportData(String key, Map<String, Object> data) {
        try {
            ConcurrentHashMap<String, Object> mergedData = new ConcurrentHashMap<>();

            if (data != null) {
                for (Map.Entry<String, Object> entry : data.entrySet()) {
                    // ConcurrentHashMap rejects null keys and values, so null entries from the
                    // caller are dropped here instead of throwing.
                    if (entry.getKey() != null && entry.getValue() != null) {
                        mergedData.put(entry.getKey(), entry.getValue());
                    }
                }
            }

            // Unlike most of the following fields, adType and adapterSource are added without an
            // emptiness check.
            if (!mergedData.containsKey("adType")) {
                mergedData.put("adType", adType);
            }
            // The report key is lowercase "tagid", while the field is tagId.
            if (!mergedData.containsKey("tagid") && !android.text.TextUtils.isEmpty(tagId)) {
                mergedData.put("tagid", tagId);
            }
            if (!mergedData.containsKey("adapterSource")) {
                mergedData.put("adapterSource", adapterSource);
            }
            
            if (!mergedData.containsKey("chainKey") && !android.text.TextUtils.isEmpty(chainKey)) {
                mergedData.put("chainKey", chainKey);
            }
            
            if (!mergedData.containsKey("mediaType") && !android.text.TextUtils.isEmpty(mediaType)) {
                mergedData.put("mediaType", mediaType);
            }
            
            if (!mergedData.containsKey("isMraid") && !android.text.TextUtils.isEmpty(isMraid)) {
                mergedData.put("isMraid", isMraid);
            }
            
            if (!mergedData.containsKey("loadArch") && !android.text.TextUtils.isEmpty(loadArch)) {
                mergedData.put("loadArch", loadArch);
            }
            
            if (!mergedData.containsKey("bidId") && !android.text.TextUtils.isEmpty(bidId)) {
                mergedData.put("bidId", bidId);
            }
            
            if (!mergedData.containsKey("rid") && !android.text.TextUtils.isEmpty(rid)) {
                mergedData.put("rid", rid);
            }
            
            if (!mergedData.containsKey("lrid") && !android.text.TextUtils.isEmpty(lrid)) {
                mergedData.put("lrid", lrid);
            }
            
            // The 128-character limit is checked again here. A longer value set directly on the
            // field is omitted, not truncated.
            if (!mergedData.containsKey("gpid") && !android.text.TextUtils.isEmpty(gpid) && gpid.length() <= 128) {
                mergedData.put("gpid", gpid);
            }
            
            if (!mergedData.containsKey("tid") && !android.text.TextUtils.isEmpty(tid) && tid.length() <= 128) {
                mergedData.put("tid", tid);
            }
            
            // isbid and bidtoken use lowercase keys and are always present, with bidtoken
            // defaulting to "".
            if (!mergedData.containsKey("isbid")) {
                mergedData.put("isbid", isBid);
            }
            if (!mergedData.containsKey("bidtoken")) {
                mergedData.put("bidtoken", bidToken == null ? "" : bidToken);
            }
            
            // -1 means the key has no known code, and then no "code" entry is added.
            int eventCode = EventCodes.getEventCode(key);
            if (eventCode != -1) {
                mergedData.put("code", eventCode);
            }
            
            // logRate is always written, replacing any caller value.
            mergedData.put("logRate", MetricsConfig.getInstance().getRawSampleRate());

            // 添加 sessionId 到所有事件数据中
            String sessionId = MetricsManager.getInstance().getSessionId();
            // The session ID stays null until MetricsManager.init runs; until then it is omitted.
            if (sessionId != null && !sessionId.isEmpty()) {
                mergedData.put("sessionId", sessionId);
            }

            // The price is sent only in encrypted form. An encryption failure only logs and drops
            // m_price; the rest of the report is still returned.
            if (hasPrice) {
                try {
                    String encryptedPrice = AesUtils.encrypt(String.valueOf(price));
                    if (!android.text.TextUtils.isEmpty(encryptedPrice)) {
                        mergedData.put("m_price", encryptedPrice);
                    }
                } catch (Throwable e) {
                    MetricsLogger.logError(TAG + " m_price 加密失败: " + e.getMessage());
                }
            }

            return mergedData;
        } catch (Throwable e) {
            ErrorReporter.report(e, new StringBuilder(TAG + " 准备上报数据失败: "));
            return null;
        }
    }

    /** 设置是否MRAID */
    public void setIsMraid(String isMraid) {
        // This String overload ignores null and keeps the previous value.
        if (isMraid != null) {
            this.isMraid = isMraid;
        }
    }

    /** 设置竞价标志 */
    public void setBidFlags(boolean isBid, String bidToken) {
        this.isBid = isBid;
        this.bidToken = bidToken == null ? "" : bidToken;
    }

    /** 设置广告信息 */
    public void setAdInfo(String adType, String tagId, String adapterSource) {
        this.adType = (adType == null || adType.isEmpty()) ? "UNKNOWN" : adType;
        this.tagId = tagId == null ? "" : tagId;
        this.adapterSource = (adapterSource == null || adapterSource.isEmpty()) ? "sampleads" : adapterSource;
    }

    /** 设置是否MRAID */
    public void setIsMraid(boolean isMraid) {
        // This boolean overload stores the text "true" or "false" in the same field.
        this.isMraid = isMraid ? "true" : "false";
    }

    /** 设置GPID和TID */
    public void setGpidAndTid(String gpid, String tid) {
        // Values over 128 characters are cleared to "", not truncated.
        this.gpid = (gpid == null || gpid.length() > 128) ? "" : gpid;
        this.tid = (tid == null || tid.length() > 128) ? "" : tid;
    }

    public void setPrice(double price) {
        this.price = price;
        // Nothing in this class resets hasPrice, so once set, every later report carries m_price.
        this.hasPrice = true;
    }

}
