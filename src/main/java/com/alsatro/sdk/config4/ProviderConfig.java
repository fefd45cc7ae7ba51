/*
 * Reads debug and mode switches from a content provider at construction and writes them into
 * ConfigImpl. queryProviderBundle calls the provider method named by contextSwitchProviderKey and
 * returns null on any failure, in which case the constructor changes nothing.
 */
package com.alsatro.sdk.config4;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;

import com.alsatro.sdk.common.code.Mode;
import com.alsatro.sdk.device.AdLogger;
import com.alsatro.sdk.log.ErrorLogger;

public class ProviderConfig {

    /**
     * 内容提供者配置信息
     */
    public final static String contextSwitchProviderKey = "DM_SDK_CONTEXT_SWITCH_PROVIDER";
    public final static String logSwitchKey = "DM_SDK_PROVIDER_LOG_SWITCH";//日志开关
    public final static String modeSwitchKey = "DM_SDK_PROVIDER_MODE_SWITCH";

    public ProviderConfig(Context context) {
        try {
            //内容提供者配置信息
            Bundle bundle = queryProviderBundle(context);
            if (bundle != null) {
                boolean adPersonalized = bundle.getBoolean(ProviderConfig.logSwitchKey, false);
                // Missing keys give false and mode 0.
                int modeCode = bundle.getInt(ProviderConfig.modeSwitchKey, 0);

                ConfigImpl.getInstance().setAdPersonalized(adPersonalized);
                // Debug is on for every mode except release.
                ConfigImpl.getInstance().setDebug(!(Mode.RELEASE.getCode() == modeCode));
                ConfigImpl.getInstance().setModeCode(modeCode);

                // ConfigImpl is already updated here, so an exception from Mode.valueOf is caught
                // below without undoing those writes.
                AdLogger.logInfo("内容提供者环境 : " + Mode.valueOf(modeCode).getValue() + " " + ",日志开关 : " + adPersonalized);
            }
        } catch (Throwable throwable) {
            ErrorLogger.log("ProviderConfig初始化异常: ", throwable);
        }
    }

    public static Bundle queryProviderBundle(Context context) {
        try {
            Uri uri = Uri.parse("content://com.domob.sdk.contextswitch.provider.ContextSwitchProvider");
            // Any exception, such as when no provider answers, yields null.
            return context.getContentResolver().call(uri, contextSwitchProviderKey, null, null);
        } catch (Throwable throwable) {
            return null;
        }
    }
}
