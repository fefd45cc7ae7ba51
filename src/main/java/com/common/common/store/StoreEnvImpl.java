/*
 * Default environment that MmkvStore builds when no env was given before its first store. It takes
 * the app context from UserAppHelper and debug from AppConfig, and logs only while DebugFlags
 * enables logging.
 */
package com.common.common.store;

import android.content.Context;

import com.common.common.UserAppHelper;
import com.common.common.utils.DebugFlags;

import config.AppConfig;

class StoreEnvImpl implements StoreEnv {
    @Override
    public Context getContext() {
        return UserAppHelper.getApplication();
    }

    @Override
    public boolean isDebug() {
        return AppConfig.debug;
    }

    @Override
    public void log(String tag, String msg) {
        if (DebugFlags.isEnabled())
            DebugFlags.logDebug(tag,msg);
    }
}
