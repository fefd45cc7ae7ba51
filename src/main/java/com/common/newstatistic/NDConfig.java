/*
 * A process-wide switch, on by default, for the statistics module; the Context given to
 * getInstance is not used, and the flag is volatile so a change made on one thread is seen on
 * others.
 */
package com.common.newstatistic;

import android.content.Context;

/**
 * 统计模块的设置：是否上报用户信息（用户注册）
 */
public class NDConfig {

    private static NDConfig instance;
    private volatile boolean enabled = true;

    public static synchronized NDConfig getInstance(Context context) {
        if (instance == null) {
            instance = new NDConfig();
        }
        return instance;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }
}
