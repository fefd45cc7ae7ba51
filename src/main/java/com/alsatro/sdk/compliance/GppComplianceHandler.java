/*
 * A collection checker that never blocks. isApplicable always returns null, so isCollectionAllowed
 * takes its first branch and returns true, and every other branch also returns true.
 */
package com.alsatro.sdk.compliance;

import android.content.Context;

import com.alsatro.sdk.config4.ConfigImpl;
import com.alsatro.sdk.checker.AdChecker;
import com.alsatro.sdk.device.AdLogger;

/**
 * GPP (Global Privacy Platform) 合规检查处理器
 */
public class GppComplianceHandler implements AdChecker {
    @Override
    public int getType() {
        return 0;
    }

    @Override
    public Boolean isApplicable(ConfigImpl config, Context context) {
        // 返回null，表示适用性未知
        return null;
    }

    /**
     * 检查是否允许收集GAID (GPP版本)
     * * <p>不解析GPP字符串，任何情况下都允许收集</p>
     *
     * @return true-允许收集GAID
     */
    @Override
    public boolean isCollectionAllowed(ConfigImpl config, Context context) {
        // isApplicable ignores its arguments, so a null config or context causes no error here.
        Boolean result = isApplicable(config, context);
        if (result == null) {
            AdLogger.logDebug("GPPComplianceHandler: GPP适用性未知，默认允许");
            return true;
        }
        if (!result) {
            return true;
        }

        AdLogger.logDebug("GPPComplianceHandler: GPP适用，默认允许收集GAID（不解析GPP字符串）");
        return true;
    }
}
