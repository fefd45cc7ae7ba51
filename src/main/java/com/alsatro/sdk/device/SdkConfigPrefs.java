/*
 * Stores SDK configuration values (config time and version, stored ids, a per-start UUID, status
 * bar height) in a private SharedPreferences file of its own. Each key is paired with one value
 * type through its setter and getter. Every setter calls putValue and every getter calls getValue,
 * and these choose the SharedPreferences method from the runtime type of the value or default.
 * Writes end in EditorCompat.apply, which uses apply when it can and commit otherwise.
 */
package com.alsatro.sdk.device;

import android.content.Context;
import android.content.SharedPreferences;

import java.lang.reflect.Method;
import java.util.UUID;

public class SdkConfigPrefs {
    /**
     * The default overloads, contains and remove all use this file name; it is separate from the
     * AdPrefs file, so the two never share keys.
     */
    public static final String PREFS_NAME = "BLUE_X_SDK_ADS_NAME";

    /**
     * Holds wall-clock milliseconds, written as a long by both setConfigTime and updateConfigTime.
     */
    public static final String KEY_CONFIG_TIME = "BLUE_X_ADS_CONFIG_TIME";           // 保存广告配置的时间
    public static final String KEY_CONFIG_VERSION = "BLUE_X_ADS_CONFIG_VERSION";    // 保存广告配置的版本号
    public static final String KEY_GAID = "BLUE_X_ADS_GAID";                          // 保存谷歌广告ID
    public static final String KEY_APP_SET_ID = "BLUE_X_ADS_APP_SET_ID";             // 保存 App Set ID
    public static final String KEY_START_ID = "BLUE_X_ADS_START_ID";             // 保存startId
    public static final String KEY_STATUS_BAR_HEIGHT = "BLUE_X_ADS_STATUS_BAR_HEIGHT";                // 状态栏的高度

    /**
     * Getters return the default for a missing key, so this is the only way to tell an unset key
     * from one stored with the default value.
     */
    public static boolean contains(Context context, String key) {
        SharedPreferences sp = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        return sp.contains(key);
    }

    public static void setConfigTime(Context context, long configTime) {
        // The long argument boxes to Long, so putValue stores it with putLong, which matches the
        // 0L default in getConfigTime.
        SdkConfigPrefs.putValue(context, KEY_CONFIG_TIME, configTime);
    }

    public static long getConfigTime(Context context) {
        // A result of 0 means the key was never written, unless a caller stored 0 on purpose.
        return ((Long) getValue(context, KEY_CONFIG_TIME, 0L)).longValue();
    }

    public static void setConfigVersion(Context context, String configVersion) {
        // A null configVersion falls through to value.toString() in putValue and throws
        // NullPointerException; the same holds for setGaid and setAppSetId.
        SdkConfigPrefs.putValue(context, KEY_CONFIG_VERSION, configVersion);
    }

    public static String getConfigVersion(Context context) {
        return (String) getValue(context, KEY_CONFIG_VERSION, "");
    }

    public static void setGaid(Context context, String gaAdId) {
        SdkConfigPrefs.putValue(context, KEY_GAID, gaAdId);
    }

    public static String getGaid(Context context) {
        return (String) getValue(context, KEY_GAID, "");
    }

    public static void setAppSetId(Context context, String appSetId) {
        SdkConfigPrefs.putValue(context, KEY_APP_SET_ID, appSetId);
    }

    public static String getAppSetId(Context context) {
        return (String) getValue(context, KEY_APP_SET_ID, "");
    }

    public static void refreshStartId(Context context) {
        // Each call replaces the stored id with a new random UUID; getStartId returns that same id
        // until the next refresh, and returns the empty default before the first one.
        SdkConfigPrefs.putValue(context, KEY_START_ID, UUID.randomUUID().toString());
    }
    //返回 唯一id  uuid
    public static String getStartId(Context context) {
        return (String) getValue(context, KEY_START_ID, "");
    }
    public static void setStatusBarHeight(Context context, int statusBarHeight) {
        // The int boxes to Integer and is stored with putInt, matching the Integer default in
        // getStatusBarHeight.
        SdkConfigPrefs.putValue(context, KEY_STATUS_BAR_HEIGHT, statusBarHeight);
    }
    public static int getStatusBarHeight(Context context) {
        return ((Integer) getValue(context, KEY_STATUS_BAR_HEIGHT, 0)).intValue();
    }

    /**
     * 将配置更新时间置为当前时间
     *
     * @param context
     */
    public static void updateConfigTime(Context context) {
        // Writes the same key and type as setConfigTime, so getConfigTime reads the value back
        // whichever method wrote it.
        SdkConfigPrefs.putValue(context, KEY_CONFIG_TIME, System.currentTimeMillis());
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
        // The stored value is returned only when the key exists and the default is one of five
        // boxed types; otherwise the default itself comes back. The default's type must match the
        // stored type: a key stored as long and read with a String default makes getString throw
        // ClassCastException.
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
     * 存放value到sharepreferences
     *
     * @param context
     * @param key
     * @param value
     */
    public static void putValue(Context context, String key, Object value) {
        // Types other than the five listed are stored as their toString text and must be read back
        // with a String default.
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
     * Same lookup and type-matching rules as the three-argument getValue, but against the dataName
     * file.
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
     * Same type dispatch and null behaviour as the three-argument putValue, written to the
     * dataName file.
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
     * After removal, the matching getter returns its default until the key is written again.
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
         * Works like AdPrefs.EditorCompat: apply is looked up once per class, and a null result
         * sends every write to commit.
         */
        public static final Method APPLY_METHOD = getApplyMethod();

        public EditorCompat() {
        }

        public static void apply(SharedPreferences.Editor prefsEditor) {
            try {
                if (APPLY_METHOD != null) {
                    // The empty argument array matches the no-argument apply method.
                    APPLY_METHOD.invoke(prefsEditor, new Object[0]);
                    return;
                }
            } catch (Throwable ignored) {
            }

            // Reached when apply was not found or the reflective call threw; commit writes
            // synchronously.
            prefsEditor.commit();
        }

        public static Method getApplyMethod() {
            try {
                Class cls = SharedPreferences.Editor.class;
                return cls.getMethod("apply", new Class[0]);
            } catch (NoSuchMethodException ignored) {
                return null;
            }
        }
    }
}
