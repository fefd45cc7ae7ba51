/*
 * Wraps Android SharedPreferences behind one shared instance with typed get and set pairs.
 * Overloads without a Context pass null, which prefs turns into UserAppEnv.getAppMain(). The
 * WithTag methods always use the app main context and a file named by the tag. Every getter
 * returns the given default when the key is missing or holds another type, and every setter saves
 * with apply.
 */
package com.common.common.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.common.UserAppEnv;

/**
 * 应用偏好存储：默认文件为应用的默认偏好文件，带 Tag 的方法使用以 Tag 命名的文件。
 */
public class SharedPreferencesUtil {

    private static final SharedPreferencesUtil instance = new SharedPreferencesUtil();

    public static SharedPreferencesUtil getInstance() {
        return instance;
    }

    /**
     * Package-private so other classes in the utils package can open the default file directly; a
     * null context means the app main context.
     */
    static SharedPreferences prefs(Context context) {
        Context ctx = context != null ? context : UserAppEnv.getAppMain();
        // The file is named packageName_preferences in private mode, which is the file
        // PreferenceManager.getDefaultSharedPreferences opens, so values are shared with code that
        // uses that API.
        return ctx.getSharedPreferences(ctx.getPackageName() + "_preferences", Context.MODE_PRIVATE);
    }

    private static SharedPreferences prefs(String tag) {
        // The tag is the file name itself, so two tags are two separate files, and the same key
        // under two tags holds two independent values.
        return UserAppEnv.getAppMain().getSharedPreferences(tag, Context.MODE_PRIVATE);
    }

    public int getInt(Context context, String key, int def) {
        try {
            // Example: after setString("n", "5"), getInt("n", 0) returns 0, not 5.
            return prefs(context).getInt(key, def);
        } catch (ClassCastException e) {
            return def; // 同名的键存着别的类型
        }
    }

    public int getInt(String key, int def) {
        return getInt(null, key, def);
    }

    public void setInt(Context context, String key, int value) {
        // apply writes to disk in the background but updates the in-memory map at once, so a get
        // right after sees the new value.
        prefs(context).edit().putInt(key, value).apply();
    }

    public void setInt(String key, int value) {
        setInt(null, key, value);
    }

    public long getLong(Context context, String key, long def) {
        try {
            return prefs(context).getLong(key, def);
        } catch (ClassCastException e) {
            return def; // 同名的键存着别的类型
        }
    }

    public long getLong(String key, long def) {
        return getLong(null, key, def);
    }

    public void setLong(Context context, String key, long value) {
        prefs(context).edit().putLong(key, value).apply();
    }

    public void setLong(String key, long value) {
        setLong(null, key, value);
    }

    public String getString(Context context, String key, String def) {
        try {
            return prefs(context).getString(key, def);
        } catch (ClassCastException e) {
            return def; // 同名的键存着别的类型
        }
    }

    public String getString(String key, String def) {
        return getString(null, key, def);
    }

    public void setString(Context context, String key, String value) {
        prefs(context).edit().putString(key, value).apply();
    }

    public void setString(String key, String value) {
        setString(null, key, value);
    }

    public boolean getBoolean(Context context, String key, boolean def) {
        try {
            return prefs(context).getBoolean(key, def);
        } catch (ClassCastException e) {
            return def; // 同名的键存着别的类型
        }
    }

    public boolean getBoolean(String key, boolean def) {
        return getBoolean(null, key, def);
    }

    public void setBoolean(Context context, String key, boolean value) {
        prefs(context).edit().putBoolean(key, value).apply();
    }

    public void setBoolean(String key, boolean value) {
        setBoolean(null, key, value);
    }

    public void removeSharePrefParam(String key) {
        // Works only on the default file; a key stored under a tag is not removed by this call.
        prefs((Context) null).edit().remove(key).apply();
    }

    public int getIntWithTag(String tag, String key, int def) {
        try {
            return prefs(tag).getInt(key, def);
        } catch (ClassCastException e) {
            return def; // 同名的键存着别的类型
        }
    }

    public void setIntWithTag(String tag, String key, int value) {
        prefs(tag).edit().putInt(key, value).apply();
    }

    public String getStringWithTag(String tag, String key, String def) {
        try {
            return prefs(tag).getString(key, def);
        } catch (ClassCastException e) {
            return def; // 同名的键存着别的类型
        }
    }

    public void setStringWithTag(String tag, String key, String value) {
        prefs(tag).edit().putString(key, value).apply();
    }

    public boolean getBooleanWithTag(String tag, String key, boolean def) {
        try {
            return prefs(tag).getBoolean(key, def);
        } catch (ClassCastException e) {
            return def; // 同名的键存着别的类型
        }
    }

    public void setBooleanWithTag(String tag, String key, boolean value) {
        prefs(tag).edit().putBoolean(key, value).apply();
    }
}
