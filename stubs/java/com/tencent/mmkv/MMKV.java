/*
 * Stand-in for MMKV (com.tencent:mmkv), whose native library loads on Android only: a key-value
 * store per ID, kept in memory for the life of the process, with the members the project calls.
 */
package com.tencent.mmkv;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class MMKV {

    private static final Map<String, MMKV> stores = new HashMap<>();
    private static String rootDir;

    private final Map<String, Object> values = new ConcurrentHashMap<>();

    public static String initialize(Context context, String root, Object libLoader, MMKVLogLevel level, MMKVHandler handler) {
        rootDir = root;
        return root;
    }

    public static synchronized MMKV mmkvWithID(String mmapID) {
        if (rootDir == null) {
            throw new IllegalStateException("You should Call MMKV.initialize() first.");
        }
        MMKV kv = stores.get(mmapID);
        if (kv == null) {
            kv = new MMKV();
            stores.put(mmapID, kv);
        }
        return kv;
    }

    public boolean encode(String key, boolean value) {
        return put(key, value);
    }

    public boolean encode(String key, int value) {
        return put(key, value);
    }

    public boolean encode(String key, long value) {
        return put(key, value);
    }

    public boolean encode(String key, float value) {
        return put(key, value);
    }

    public boolean encode(String key, double value) {
        return put(key, value);
    }

    public boolean encode(String key, String value) {
        return put(key, value);
    }

    public boolean encode(String key, Set<String> value) {
        return put(key, value == null ? null : new HashSet<>(value));
    }

    /** 按 Parcel 的字节保存，取出时重建 */
    public boolean encode(String key, Parcelable value) {
        if (value == null) {
            return put(key, null);
        }
        Parcel p = Parcel.obtain();
        value.writeToParcel(p, 0);
        byte[] bytes = p.marshall();
        p.recycle();
        return put(key, bytes);
    }

    public boolean decodeBool(String key, boolean def) {
        Object v = values.get(key);
        // Only a value stored as the same Java type is returned, else def; MMKV keeps untyped
        // bytes and decodes them as asked.
        return v instanceof Boolean ? (Boolean) v : def;
    }

    public int decodeInt(String key, int def) {
        Object v = values.get(key);
        return v instanceof Integer ? (Integer) v : def;
    }

    public String decodeString(String key, String def) {
        Object v = values.get(key);
        return v instanceof String ? (String) v : def;
    }

    @SuppressWarnings("unchecked")
    public <T extends Parcelable> T decodeParcelable(String key, Class<T> type) {
        Object v = values.get(key);
        if (!(v instanceof byte[])) {
            return null;
        }
        try {
            Parcelable.Creator<T> creator = (Parcelable.Creator<T>) type.getField("CREATOR").get(null);
            Parcel p = Parcel.obtain();
            byte[] bytes = (byte[]) v;
            p.unmarshall(bytes, 0, bytes.length);
            p.setDataPosition(0);
            T out = creator.createFromParcel(p);
            p.recycle();
            return out;
        } catch (ReflectiveOperationException e) {
            return null;
        }
    }

    public boolean getBoolean(String key, boolean def) {
        return decodeBool(key, def);
    }

    public int getInt(String key, int def) {
        return decodeInt(key, def);
    }

    public long getLong(String key, long def) {
        Object v = values.get(key);
        return v instanceof Long ? (Long) v : def;
    }

    public float getFloat(String key, float def) {
        Object v = values.get(key);
        return v instanceof Float ? (Float) v : def;
    }

    @SuppressWarnings("unchecked")
    public Set<String> getStringSet(String key, Set<String> def) {
        Object v = values.get(key);
        return v instanceof Set ? new HashSet<>((Set<String>) v) : def;
    }

    public MMKV putBoolean(String key, boolean value) {
        put(key, value);
        return this;
    }

    public boolean containsKey(String key) {
        return values.containsKey(key);
    }

    public String[] allKeys() {
        return values.isEmpty() ? null : values.keySet().toArray(new String[0]);
    }

    public void removeValueForKey(String key) {
        values.remove(key);
    }

    private boolean put(String key, Object value) {
        if (value == null) {
            values.remove(key);
        } else {
            values.put(key, value);
        }
        // Always true, since a write to the map cannot fail here, unlike MMKV, whose encode
        // returns false when writing fails.
        return true;
    }
}
