/*
 * Keeps ad statistics counters (clicks, shows, requests, successful requests, fill delay) in one
 * private SharedPreferences file and reads them back through typed getters. Each getter calls
 * getValue, which picks the SharedPreferences getter from the runtime type of the default it is
 * given. resetStatistics writes through putValue, which picks the putter from the runtime type of
 * the value. putValue and remove both finish by passing their editor to EditorCompat.apply. A key
 * that was never written reads back as its default, so after a reset a counter looks the same as
 * one that was never set. The overloads that take dataName do the same work against a preferences
 * file the caller names.
 */
package com.alsatro.sdk.device;

import android.content.Context;
import android.content.SharedPreferences;

import java.lang.reflect.Method;

public class AdPrefs {
    /**
     * The getValue, putValue, contains and remove overloads without dataName all use this file
     * name, so changing it hides every value stored under the old name.
     */
    public static final String PREFS_NAME = "BLUE_X_ADS_NAME";

    // key
    public static final String KEY_CLICK_COUNT = "BLUE_X_AD_CLICK_COUNT";            // 广告点击次数
    public static final String KEY_SHOW_COUNT = "BLUE_X_AD_SHOW_COUNT";              // 广告展示次数
    public static final String KEY_REQUEST_COUNT = "BLUE_X_REQUEST_AD_COUNT";//请求 次数
    public static final String KEY_REQUEST_SUCCESS_COUNT = "BLUE_X_REQUEST_AD_SUCCESS_COUNT";//请求成功次数
    /**
     * This value is stored as a long, so it must be read with a Long default; SharedPreferences
     * throws ClassCastException when a stored long is read through getInt.
     */
    public static final String KEY_FILL_DELAY_TIME = "BLUE_X_FILL_DELAY_TIME";       //广告填充耗时时长

    public synchronized static void sync(Context context) {
    }

    public synchronized static void flush(Context context) {
    }

    public synchronized static void clear(Context context) {
    }

    /**
     * 获取广告点击次数
     *
     * @param context
     */
    public static int getClickCount(Context context) {

        // The cast holds because the Integer default makes getValue return an Integer whether or
        // not the key exists.
        return ((Integer) getValue(context, KEY_CLICK_COUNT, 0)).intValue();
    }

    public static long getFillDelayTime(final Context context) {
        // The 0L literal matters: a plain 0 would box to Integer, select getInt, and the cast to
        // Long would then fail.
        return ((Long) getValue(context, KEY_FILL_DELAY_TIME, 0L)).longValue();
    }


    public static int getRequestCount(Context context) {

        return ((Integer) getValue(context, KEY_REQUEST_COUNT, 0)).intValue();
    }

    public static int getShowCount(Context context) {

        return ((Integer) getValue(context, KEY_SHOW_COUNT, 0)).intValue();
    }

    public static int getRequestSuccessCount(Context context) {

        return ((Integer) getValue(context, KEY_REQUEST_SUCCESS_COUNT, 0)).intValue();
    }
    /**
     * Each putValue below opens its own editor and applies it, so this runs as five separate
     * writes and not one batch; a read in between can see some counters reset and others not.
     */
    public static void resetStatistics(Context context) {
        AdLogger.logError("开始重置统计数据");

        // The (long) cast keeps the value boxed as Long, so it is stored with putLong and matches
        // the Long default in getFillDelayTime.
        AdPrefs.putValue(context, KEY_FILL_DELAY_TIME, (long)0);
        AdPrefs.putValue(context, KEY_SHOW_COUNT, 0);
        AdPrefs.putValue(context, KEY_CLICK_COUNT, 0);
        AdPrefs.putValue(context, KEY_REQUEST_SUCCESS_COUNT, 0);
        AdPrefs.putValue(context, KEY_REQUEST_COUNT, 0);
    }
    public synchronized static void setFillDelayTime(Context context,long delayTime) {
    }

    /**
     * 存放value到sharepreferences
     *
     * @param context
     * @param key
     * @param value
     */
    public static void putValue(Context context, String key, Object value) {
        // The instanceof chain picks the putter; any other type, such as Double, is stored as its
        // toString text and must be read back with a String default. A null value fails every test
        // and reaches value.toString(), which throws NullPointerException.
        SharedPreferences sp = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = sp.edit();
        if (value instanceof String) {
            edit.putString(key, (String) value);
        } else if (value instanceof Integer) {
            edit.putInt(key, ((Integer) value).intValue());
        } else if (value instanceof Float) {
            edit.putFloat(key, ((Float) value).floatValue());
        } else if (value instanceof Long) {
            edit.putLong(key, ((Long) value).longValue());
        } else if (value instanceof Boolean) {
            edit.putBoolean(key, ((Boolean) value).booleanValue());
        } else {
            edit.putString(key, value.toString());
        }

        EditorCompat.apply(edit);
    }
    /**
     * Only checks the PREFS_NAME file, and it is the only way to tell an unset key from one stored
     * with the default value.
     */
    public static boolean contains(Context context, String key) {
        SharedPreferences sp = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        return sp.contains(key);
    }

    /**
     * Same type dispatch and null rule as the two-key putValue, applied to the file named by
     * dataName.
     */
    public static void putValue(Context context, String dataName, String key, Object value) {
        SharedPreferences sp = context.getSharedPreferences(dataName, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = sp.edit();
        if (value instanceof String) {
            edit.putString(key, (String) value);
        } else if (value instanceof Integer) {
            edit.putInt(key, ((Integer) value).intValue());
        } else if (value instanceof Float) {
            edit.putFloat(key, ((Float) value).floatValue());
        } else if (value instanceof Long) {
            edit.putLong(key, ((Long) value).longValue());
        } else if (value instanceof Boolean) {
            edit.putBoolean(key, ((Boolean) value).booleanValue());
        } else {
            edit.putString(key, value.toString());
        }
        EditorCompat.apply(edit);
    }

    /**
     * 获取保存在sharepreferences的值
     *
     * @param context
     * @param key
     * @param defaultValue
     * @return
     */
    public static Object getValue(Context context, String key, Object defaultValue) {
        // Returns the stored value only when the key exists and the default is a String, Integer,
        // Boolean, Float or Long; otherwise the default comes back unchanged. For example, an
        // absent click count with default 0 returns Integer 0, and a null or Double default is
        // returned even when the key exists.
        SharedPreferences sp = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        //存在则为true
        if (context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).contains(key)) {
            if (defaultValue instanceof String) {
                return sp.getString(key, (String) defaultValue);
            } else if (defaultValue instanceof Integer) {
                return Integer.valueOf(sp.getInt(key, ((Integer) defaultValue).intValue()));
            } else if (defaultValue instanceof Boolean) {
                return Boolean.valueOf(sp.getBoolean(key, ((Boolean) defaultValue).booleanValue()));
            } else if (defaultValue instanceof Float) {
                return Float.valueOf(sp.getFloat(key, ((Float) defaultValue).floatValue()));
            } else if (defaultValue instanceof Long) {
                return Long.valueOf(sp.getLong(key, ((Long) defaultValue).longValue()));
            }
        }


        return defaultValue;

    }

    /**
     * Same lookup rules as the three-argument getValue, but against the dataName file.
     */
    public static Object getValue(Context context, String dataName, String key, Object defaultValue) {
        SharedPreferences sp = context.getSharedPreferences(dataName, Context.MODE_PRIVATE);
        if (sp.contains(key)) {
            if (defaultValue instanceof String) {
                return sp.getString(key, (String) defaultValue);
            } else if (defaultValue instanceof Integer) {
                return Integer.valueOf(sp.getInt(key, ((Integer) defaultValue).intValue()));
            } else if (defaultValue instanceof Boolean) {
                return Boolean.valueOf(sp.getBoolean(key, ((Boolean) defaultValue).booleanValue()));
            } else if (defaultValue instanceof Float) {
                return Float.valueOf(sp.getFloat(key, ((Float) defaultValue).floatValue()));
            } else if (defaultValue instanceof Long) {
                return Long.valueOf(sp.getLong(key, ((Long) defaultValue).longValue()));
            }
        }
        return defaultValue;

    }

    /**
     * After removal, every getter for this key returns its default until it is written again.
     */
    public static void remove(Context context, String key) {
        SharedPreferences sp = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = sp.edit();
        edit.remove(key);//将该key移除
        EditorCompat.apply(edit);
    }

    /**
     * 通过反射查找 apply 方法，找不到时退回 commit。
     */
    public static class EditorCompat {
        /**
         * Resolved once when the class is initialised; it stays null when Editor has no public
         * no-argument apply method.
         */
        public static final Method APPLY_METHOD = getApplyMethod();

        /**
         * Calls apply through reflection; if the method was not found or the call throws anything,
         * the error is swallowed and commit writes the changes synchronously.
         */
        public static void apply(SharedPreferences.Editor prefsEditor) {
            try {
                if (APPLY_METHOD != null) {
                    APPLY_METHOD.invoke(prefsEditor);
                    return;
                }
            } catch (Throwable ignored) {
            }
            prefsEditor.commit();
        }

        public static Method getApplyMethod() {
            try {
                Class cls = SharedPreferences.Editor.class;
                // The empty parameter array selects the no-argument apply overload.
                return cls.getMethod("apply", new Class[0]);
            } catch (NoSuchMethodException ignored) {
            }
            return null;
        }
    }

}
