/*
 * Singleton that looks up account-module strings by resource name and writes debug logs under one
 * tag.
 */
package com.common.account.utils;

import com.common.common.utils.DebugFlags;

import resource.ResourceUtils;

/**
 * 账号模块的文字（应用的字符串资源，按键名取）与日志
 */
public class LocaleStrings {

    private static final String TAG = "COM-Account";
    private static final LocaleStrings instance = new LocaleStrings();

    public static LocaleStrings getInstance() {
        return instance;
    }

    public static void log(String msg) {
        DebugFlags.debug(TAG, msg);
    }

    /** 键名对应的文字，没有时为键名本身 */
    public String getString(String key) {
        int id = ResourceUtils.getIdentifier("string", key);
        // A found id is resolved through UserAppEnv.getAppMain, so initStaticLibrary must have run
        // first.
        return id == 0 ? key : com.common.UserAppEnv.getAppMain().getString(id);
    }
}
