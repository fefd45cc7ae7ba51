/*
 * Looks up app resources by name at run time through getIdentifier, using either the passed
 * context or the app's main context.
 */
package com.weltaria.common.ct;

import android.content.Context;

import com.common.UserAppEnv;

/**
 * 按名称取应用的资源
 */
public class CtUrlHelper {

    /** 名称对应的字符串资源，没有时为空 */
    public static String getAndroidResourceString(Context context, String name) {
        int id = context.getResources().getIdentifier(name, "string", context.getPackageName());
        // getIdentifier returns 0 when nothing matches, which becomes the empty string.
        return id == 0 ? "" : context.getString(id);
    }

    /** 类型与名称对应的资源 id，没有时为 0 */
    public static int getIdByName(String type, String name) {
        Context context = UserAppEnv.getAppMain();
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }
}
