/*
 * Gson deserializer that turns any JSON tree into plain Java values. Objects become LinkedHashMap,
 * arrays become ArrayList, JSON null becomes null, and numbers become Long or Double depending on
 * their decimal scale. deserialize ignores the target type and context and recurses through read.
 */
package com.common.pay;

import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.lang.reflect.Type;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 把 JSON 读成 Map/List 时保留数字原样（整数不变成 1.0）
 */
public class PayJsonTypeAdapter implements JsonDeserializer<Object> {

    @Override
    public Object deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
        return read(json);
    }

    /**
     * Recurses once per nesting level, so stack depth grows with how deeply the JSON is nested.
     */
    private Object read(JsonElement json) {
        if (json == null || json.isJsonNull()) {
            return null;
        }
        if (json.isJsonObject()) {
            // LinkedHashMap keeps keys in document order.
            Map<String, Object> map = new LinkedHashMap<>();
            for (Map.Entry<String, JsonElement> e : ((JsonObject) json).entrySet()) {
                map.put(e.getKey(), read(e.getValue()));
            }
            return map;
        }
        if (json.isJsonArray()) {
            List<Object> list = new ArrayList<>();
            for (JsonElement e : (JsonArray) json) {
                list.add(read(e));
            }
            return list;
        }
        // Only primitives remain here: boolean, number or string.
        JsonPrimitive p = json.getAsJsonPrimitive();
        if (p.isBoolean()) {
            return p.getAsBoolean();
        }
        if (p.isNumber()) {
            // Scale picks the type. For example, 5 has scale 0 and gives 5L, 1E+3 has scale -3 and
            // gives 1000L, 2.50 has scale 2 and gives 2.5, and 1.0 has scale 1 so it stays the
            // double 1.0.
            BigDecimal n = p.getAsBigDecimal();
            return n.scale() <= 0 ? (Object) n.longValue() : n.doubleValue();
        }
        // Every remaining primitive is a JSON string, returned as is.
        return p.getAsString();
    }
}
