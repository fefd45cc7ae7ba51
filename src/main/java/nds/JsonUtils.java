/*
 * Copies the top-level keys of one JSONObject into another; nested values are put as the same
 * objects, so a nested object replaces rather than merges.
 */
package nds;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;

/**
 * JSON 工具
 */
public class JsonUtils {

    /** 把 source 的每个键值写入 target（同名时覆盖） */
    public static void merge(JSONObject source, JSONObject target) throws JSONException {
        if (source == null || target == null) {
            return;
        }
        for (Iterator<String> it = source.keys(); it.hasNext(); ) {
            String key = it.next();
            target.put(key, source.get(key));
        }
    }
}
