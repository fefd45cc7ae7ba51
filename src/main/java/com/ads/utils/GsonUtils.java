/*
 * Keeps two lazily built, lenient Gson instances behind static helpers. toJsonWithNulls uses the
 * one that also writes null fields, and every other helper uses the default one, which leaves null
 * fields out.
 */
package com.ads.utils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.Map;

/**
 * 基于gson做数据转换
 *
 */
public class GsonUtils {

    /**
     * Volatile so the double-checked locks publish fully built instances.
     */
    private static volatile Gson instance;

    private static volatile Gson sGsonWithNulls;

    private GsonUtils() {

    }

    public static <T> T fromJson(String json, Class<T> cls) {
        return getInstance().fromJson(json, cls);
    }

    public static <T> T fromJson(String json, Type type) {
        return getInstance().fromJson(json, type);
    }

    public static Map<String, Object> fromJsonToMap(String json) {
        // An anonymous TypeToken subclass keeps the generic map type. Gson reads JSON numbers into
        // Object as Double, so {"n":1} gives 1.0.
        Type type = new TypeToken<Map<String, Object>>() {
        }.getType();
        return getInstance().fromJson(json, type);
    }

    public static Gson getGsonWithNulls() {
        if (sGsonWithNulls == null) {
            synchronized (GsonUtils.class) {
                if (sGsonWithNulls == null) {
                    sGsonWithNulls = new GsonBuilder().setLenient().serializeNulls().create();
                }
            }
        }
        return sGsonWithNulls;
    }

    public static Gson getInstance() {
        if (instance == null) {
            synchronized (GsonUtils.class) {
                if (instance == null) {
                    instance = new GsonBuilder().setLenient().create();
                }
            }
        }
        return instance;
    }

    public static String toJson(Object source) {
        return getInstance().toJson(source);
    }

    public static String toJsonWithNulls(Object object) {
        return getGsonWithNulls().toJson(object);
    }
}
