package com.alsatro.sdk.mraid;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Width / height.
 */
public final class Size2 {

    /**
     * There is no validation; negative values pass to JS unchanged.
     */
    public final int width;

    public final int height;

    /**
     * 构造尺寸。
     *
     * @param width  宽度
     * @param height 高度
     */
    public Size2(int width, int height) {
        this.width = width;
        this.height = height;
    }

    /**
     * 序列化为 JSONObject (width / height)
     *
     * @return JSONObject
     */
    public JSONObject toJson() throws JSONException {
        JSONObject o = new JSONObject();
        o.put("width", width);
        o.put("height", height);
        return o;
    }

    /**
     * JSON 序列化为字符串
     *
     * @return JSON 字符串
     */
    public String toJsonString() {
        try {
            return toJson().toString();
        } catch (JSONException e) {
            // A zero size keeps the output parseable if serialization fails.
            return "{\"width\":0,\"height\":0}";
        }
    }

    public String toLogString() {
        return width + "x" + height;
    }
}
