/*
 * Carries the exposure values handed to the creative's onExposureChange and turns them into JSON.
 * toJson builds the object, putting a zero rectangle and JSON null in place of absent parts.
 * toJsonString wraps it and returns a fixed all-zero JSON text if building fails, so callers
 * always get a string.
 */
package com.alsatro.sdk.mraid;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 曝光信息对象 —— 给 mraid.js 的 {@code onExposureChange(exposure)} 使用
 *
 * <p>字段：</p>
 * <ul>
 *   <li>exposedPercentage—可见比例</li>
 *   <li>visibleRectangle —可见矩形</li>
 *   <li>occlusionRectangles—遮挡矩形列表（可为 null）</li>
 * </ul>
 */
public final class ExposureInfo {

    public final double exposedPercentage;

    public final MraidRect visibleRectangle;

    /**
     * Stores the caller's array reference as given; null and empty both serialize to JSON null.
     */
    public final MraidRect[] occlusionRectangles;

    public ExposureInfo(double exposedPercentage, MraidRect visibleRectangle,
            MraidRect[] occlusionRectangles) {
        this.exposedPercentage = exposedPercentage;
        this.visibleRectangle = visibleRectangle;
        this.occlusionRectangles = occlusionRectangles;
    }

    /**
     * 兜底：全 0 + visibleRect 全 0
     */
    public static ExposureInfo empty() {
        return new ExposureInfo(0.0d, new MraidRect(0, 0, 0, 0), null);
    }

    /**
     * 转为 JSONObject；遮挡矩形为空时写入 JSON null。
     */
    public JSONObject toJson() throws JSONException {
        JSONObject o = new JSONObject();
        o.put("exposedPercentage", exposedPercentage);
        MraidRect vr = (visibleRectangle == null) ? new MraidRect(0, 0, 0, 0)
                : visibleRectangle;
        o.put("visibleRectangle", vr.toJson());
        if (occlusionRectangles == null || occlusionRectangles.length == 0) {
            o.put("occlusionRectangles", JSONObject.NULL);
        } else {
            JSONArray arr = new JSONArray();
            // Null entries are skipped, so an array holding only nulls serializes as [] rather
            // than null.
            for (MraidRect r : occlusionRectangles) {
                if (r != null) {
                    arr.put(r.toJson());
                }
            }
            o.put("occlusionRectangles", arr);
        }
        return o;
    }

    /**
     * JSON 序列化为字符串
     */
    public String toJsonString() {
        try {
            return toJson().toString();
        } catch (JSONException e) {
            // Has the same shape that empty() serializes to, so a failure still yields parsable
            // JSON.
            return "{\"exposedPercentage\":0,"
                    + "\"visibleRectangle\":{\"x\":0,\"y\":0,\"width\":0,\"height\":0},"
                    + "\"occlusionRectangles\":null}";
        }
    }
}
