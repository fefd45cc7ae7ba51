/*
 * Immutable rectangle in dp that turns into the x, y, width and height JSON object mraid.js reads,
 * or into a short text for logs.
 */
package com.alsatro.sdk.mraid;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Position and size in dp (x / y / width / height), as mraid.js reads it.
 */
public final class MraidRect {

    public final int x;

    public final int y;

    public final int width;

    public final int height;

    public MraidRect(int x, int y, int width, int height) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }

    public JSONObject toJson() throws JSONException {
        JSONObject o = new JSONObject();
        o.put("x", x);
        o.put("y", y);
        o.put("width", width);
        o.put("height", height);
        return o;
    }

    public String toJsonString() {
        try {
            return toJson().toString();
        } catch (JSONException e) {
            // If building the JSON throws, the same four keys come back as zeros, so callers still
            // get a parseable object.
            return "{\"x\":0,\"y\":0,\"width\":0,\"height\":0}";
        }
    }

    public String toLogString() {
        // For x 10, y 20, width 320, height 50 this gives "(10,20 320x50)".
        return "(" + x + "," + y + " " + width + "x" + height + ")";
    }
}
