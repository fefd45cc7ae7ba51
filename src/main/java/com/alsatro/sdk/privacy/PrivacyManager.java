/*
 * Decides whether user data may be collected and builds the privacy part of a bid request from the
 * shared ConfigImpl singleton. The process-wide instance owns a list of compliance checkers sorted
 * by type; isCompliant walks that list after a child-user gate on isConsentRequired. buildUser
 * combines that verdict with TCF and GPP consent strings. getTcfString and getGppString take those
 * strings from the config first, otherwise from app SharedPreferences, and pass any value found
 * there back to the config. Failures are mostly logged and turned into empty strings, false or
 * null rather than thrown.
 */
package com.alsatro.sdk.privacy;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.alsatro.sdk.appopen.ErrorReporter;
import com.alsatro.sdk.checker.AdChecker;
import com.alsatro.sdk.common.proto.AdData;
import com.alsatro.sdk.compliance.CcpaComplianceHandler;
import com.alsatro.sdk.compliance.GdprComplianceHandler;
import com.alsatro.sdk.config4.ConfigImpl;
import com.alsatro.sdk.device.AdLogger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 隐私配置管理器
 * 处理广告请求中的隐私字段（User对象）
 * 与isDataCollectionAllowed()方法配合使用，实现完整的隐私合规
 */
public class PrivacyManager {

    /**
     * Set lazily by getInstance; volatile so that the double-checked lock there publishes a fully
     * constructed object to other threads.
     */
    public static volatile PrivacyManager instance;
    /**
     * Compliance checkers in ascending getType order; isCompliant lets the first checker that
     * reports itself applicable decide.
     */
    public List<AdChecker> handlers;

    public PrivacyManager() {
        handlers = new ArrayList<>();
        try {
            // 初始化隐私合规处理器
            handlers.add(new GdprComplianceHandler());
            handlers.add(new CcpaComplianceHandler());
            // Sorting ascending by getType fixes the order of consultation: a checker of type 1 is
            // asked before one of type 2, whatever the order they were added in.
            Collections.sort(handlers, new Comparator<AdChecker>() {
                @Override
                public int compare(AdChecker o1, AdChecker o2) {
                    int p1 = o1.getType();
                    int p2 = o2.getType();
                    return Integer.compare(p1, p2);
                }
            });
        } catch (Throwable e) {
            // If a checker constructor throws, the list keeps only the checkers added so far; if
            // getType throws, they stay in insertion order; the instance is still created either
            // way.
            ErrorReporter.logThrowable(e, new StringBuilder(" 初始化 PrivacyManager 异常 "));
        }
    }
    /**
     * Double-checked locking: the unsynchronized read skips the lock once the instance is set, and
     * the second check under the class lock stops two threads from both constructing it.
     */
    public static PrivacyManager getInstance(){
        if(null==instance){
            synchronized (PrivacyManager.class){
                if(null==instance){
                    instance=new PrivacyManager();
                }
            }
        }
        return instance;
    }

    /**
     * 构建User隐私对象
     * 包含：GPP、TCF、数据处理状态、COPPA
     * @return User 对象
     */
    public AdData.BidRequest.User buildUser() {
        // Each field is filled inside its own try block, so one failing source leaves the others
        // intact; a missing config or context ends early with null.
        try {
            // 空值检查
            ConfigImpl platformSdk = ConfigImpl.getInstance();
            if (platformSdk == null) {
                AdLogger.logError("PrivacyManager: PlatformSdk.config() 返回null，无法构建隐私字段");
                return null;
            }

            Context context = platformSdk.getAppContext();
            if (context == null) {
                AdLogger.logDebug("PrivacyManager: Context为空，无法构建隐私字段");
                return null;
            }

            AdData.BidRequest.User.Builder builder = AdData.BidRequest.User.newBuilder();

            // 设置TCF字符串（带异常保护和长度限制）
            try {
                String consentString = getTcfString(platformSdk, context);
                // Config values come back uncapped from getTcfString, so the cap is applied again
                // here: a 1500-character string is sent as its first 1000 characters.
                if (!TextUtils.isEmpty(consentString)) {
                    // 限制字符串长度
                    if (consentString.length() > 1000) {
                        AdLogger.logDebug("PrivacyManager: TCF字符串过长，截断: " + consentString.length());
                        consentString = consentString.substring(0, 1000);
                    }
                    builder.setConsent(consentString);
                }
            } catch (Throwable e) {
                AdLogger.logError("PrivacyManager: 获取TCF字符串异常: " + e.getMessage());
            }

            // 设置GPP字符串（带异常保护和长度限制）
            try {
                String gppString = getGppString(platformSdk, context);
                // Same treatment as the TCF string, with a 2000-character cap.
                if (!TextUtils.isEmpty(gppString)) {
                    // 限制字符串长度
                    if (gppString.length() > 2000) {
                        AdLogger.logDebug("PrivacyManager: GPP字符串过长，截断: " + gppString.length());
                        gppString = gppString.substring(0, 2000);
                    }
                    builder.setGpp(gppString);
                }
            } catch (Throwable e) {
                AdLogger.logError("PrivacyManager: 获取GPP字符串异常: " + e.getMessage());
            }

            // 设置隐私状态（带异常保护）
            try {
                // isDataCollectionAllowed already turns its own failures into false, so its errors
                // give status 2; the 0 fallback below only covers a throw from the builder.
                boolean consentRequired = isDataCollectionAllowed();
                builder.setPrivacyStatus(consentRequired ? 1 : 2); // 1=允许 2=不允许
            } catch (Throwable e) {
                AdLogger.logError("PrivacyManager: 获取隐私状态异常: " + e.getMessage());
                builder.setPrivacyStatus(0);
            }

            // 设置COPPA状态（带异常保护）
            try {
                // Set to 1 when isConsentRequired is false, 2 when it is true, and 0 on error.
                boolean isChildDirected = !platformSdk.isConsentRequired();
                // isCompliant treats the same false isConsentRequired as a child user, so COPPA 1
                // always pairs with privacy status 2.
                builder.setCoppa(isChildDirected ? 1 : 2);
            } catch (Throwable e) {
                AdLogger.logError("PrivacyManager: 获取COPPA状态异常: " + e.getMessage());
                builder.setCoppa(0);
            }

            // 判断是否有任何隐私字段需要发送
            String tcf = getTcfString(platformSdk, context);
            String gpp = getGppString(platformSdk, context);
            // These reads sit outside the per-field catches, so an exception from
            // isConsentRequired here reaches the outer catch and the whole result becomes null.
            boolean coppa = !platformSdk.isConsentRequired();
            
            // Example: an empty TCF string, an empty GPP string and isConsentRequired true make
            // coppa false, so null is returned although privacy status and COPPA were already set
            // on the builder.
            if (TextUtils.isEmpty(tcf) && TextUtils.isEmpty(gpp) && !coppa) {
                AdLogger.logDebug("PrivacyManager: 没有任何隐私字段，返回null");
                return null;
            }

            return builder.build();
            
        } catch (Throwable e) {
            ErrorReporter.logThrowable(e, new StringBuilder("PrivacyManager: 构建User隐私对象异常: "));
            return null;
        }
    }

    /**
     * 检查是否允许收集用户数据
     * 用途：
     * - 判断是否允许收集和处理用户数据
     * - 自动适配 GDPR、CCPA 等不同隐私法规
     * @return true=允许收集 false=不允许收集
     */
    public boolean isDataCollectionAllowed() {
        // Resolves the config and hands off to isCompliant with this instance's checker list; the
        // context may be null and is passed on unchanged.
        try {
            ConfigImpl platformSdk = ConfigImpl.getInstance();
            if (platformSdk == null) {
                AdLogger.logError("PrivacyManager: PlatformSdk.config() 返回null，默认不允许收集");
                return false;
            }
            Context context = platformSdk.getAppContext();
            return isCompliant(platformSdk,context);
        } catch (Throwable e) {
            ErrorReporter.logThrowable(e, new StringBuilder("PrivacyManager: 判断是否允许收集异常: "));
            return false;
        }
    }

    // ===== 便捷方法：单独检查各个隐私字段 =====

    /**
     * 检查是否允许获取 GAID（广告标识符）
     */
    public boolean isGaidAllowed() {
        try {
            ConfigImpl config = ConfigImpl.getInstance();
            // A null config from getInstance makes this call throw NullPointerException, which the
            // catch turns into false.
            return config.isConsentAccepted();
        } catch (Throwable e) {
            ErrorReporter.logThrowable(e, new StringBuilder(" 获取是否允许 获取GAID 异常 "));
            return false;
        }
    }

    /**
     * 返回默认的 user-agent
     */
    public String getUserAgent() {
        // The same fixed string is returned on every call; no device property is read.
        return "Mozilla/5.0 (Linux; Android) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/91.0.4472.120 Mobile Safari/537.36";
    }

    // ===== 辅助方法 =====
    public final String getTcfString(ConfigImpl config, Context context) {
        // Lookup order: a non-empty config value is returned as is; otherwise the IABTCF
        // preferences file is read, trying IABTCF_TCString first and then IABTCF_ConsentString.
        // The result is never null, only a value or an empty string.
        if (config == null) {
            AdLogger.logError("PrivacyManager: ConfigImpl为空，无法获取TCF字符串");
            return "";
        }

        try {
            // 优先从ConfigImpl获取
            String configTcf = config.getTcfString();
            if (!TextUtils.isEmpty(configTcf)) {
                return configTcf;
            }

            // 尝试从SharedPreferences获取（可能是IABTCF标准）
            if (context != null) {
                try {
                    SharedPreferences tcfPrefs = context.getSharedPreferences("IABTCF", Context.MODE_PRIVATE);
                    if (tcfPrefs != null) {
                        String consentString = tcfPrefs.getString("IABTCF_TCString", "");
                        if (TextUtils.isEmpty(consentString)) {
                            consentString = tcfPrefs.getString("IABTCF_ConsentString", "");
                        }

                        // A value from preferences is capped at 1000 characters and passed to
                        // config.setTcfString before it is returned.
                        if (!TextUtils.isEmpty(consentString)) {
                            // 长度限制保护
                            if (consentString.length() > 1000) {
                                AdLogger.logDebug("PrivacyManager: TCF字符串过长，截断: " + consentString.length());
                                consentString = consentString.substring(0, 1000);
                            }
                            // 保存到config中
                            config.setTcfString(consentString);
                            AdLogger.logDebug("PrivacyManager: 从SharedPreferences读取TCF字符串并设置到config");
                            return consentString;
                        }
                    }
                } catch (SecurityException e) {
                    // Read errors are logged without rethrowing and fall through to the
                    // empty-string return.
                    AdLogger.logError("PrivacyManager: 读取TCF字符串权限异常: " + e.getMessage());
                } catch (Throwable e) {
                    AdLogger.logError("PrivacyManager: 读取TCF字符串异常: " + e.getMessage());
                }
            }
            return "";
        } catch (Throwable e) {
            ErrorReporter.logThrowable(e, new StringBuilder("PrivacyManager: 获取TCF字符串过程异常: "));
            return "";
        }
    }

    /**
     * Works like getTcfString for GPP: config first, then the IABGPP preferences file under
     * IABGPP_GppString, capped at 2000 characters and passed to setGppString; returns an empty
     * string, never null, when nothing is found.
     */
    public final String getGppString(ConfigImpl config, Context context) {
        if (config == null) {
            AdLogger.logError("PrivacyManager: ConfigImpl为空，无法获取GPP字符串");
            return "";
        }

        try {
            // 优先从ConfigImpl获取
            String configGpp = config.getGppString();
            if (!TextUtils.isEmpty(configGpp)) {
                return configGpp;
            }

            // 尝试从SharedPreferences获取（可能是IABGPP标准）
            if (context != null) {
                try {
                    SharedPreferences gppPrefs = context.getSharedPreferences("IABGPP", Context.MODE_PRIVATE);
                    if (gppPrefs != null) {
                        String gppString = gppPrefs.getString("IABGPP_GppString", "");
                        if (!TextUtils.isEmpty(gppString)) {
                            // 长度限制保护
                            if (gppString.length() > 2000) {
                                AdLogger.logDebug("PrivacyManager: GPP字符串过长，截断: " + gppString.length());
                                gppString = gppString.substring(0, 2000);
                            }
                            // 保存到config中
                            config.setGppString(gppString);
                            AdLogger.logDebug("PrivacyManager: 从SharedPreferences读取GPP字符串并设置到config");
                            return gppString;
                        }
                    }
                } catch (SecurityException e) {
                    AdLogger.logError("PrivacyManager: 读取GPP字符串权限异常: " + e.getMessage());
                } catch (Throwable e) {
                    AdLogger.logError("PrivacyManager: 读取GPP字符串异常: " + e.getMessage());
                }
            }
            return "";
        } catch (Throwable e) {
            ErrorReporter.logThrowable(e, new StringBuilder("PrivacyManager: 获取GPP字符串过程异常: "));
            return "";
        }
    }

    /**
     * Decision order: a null config or a false isConsentRequired gives false, and an empty checker
     * list gives true. Otherwise checkers are tried in list order, and true is the default when
     * none applies. Only an unexpected error outside a checker gives false.
     */
    public final boolean isCompliant(ConfigImpl config, Context context) {
        if (config == null) {
            AdLogger.logError("PrivacyManager: ConfigImpl为空，默认不允许收集");
            return false;
        }

        try {
            // 检查COPPA（儿童用户）- 优先判断
            if (!config.isConsentRequired()) {
                AdLogger.logDebug("PrivacyManager: COPPA适用 - 儿童用户不允许");
                return false;
            }

            // 检查合规处理器列表（按优先级和适用性判断）
            List<AdChecker> handlersCopy = handlers;
            // An empty list means no regional rule is configured, and that counts as permission
            // rather than refusal.
            if (handlersCopy == null || handlersCopy.isEmpty()) {
                AdLogger.logDebug("PrivacyManager: 合规处理器列表为空，默认允许");
                return true;
            }

            // Example: if the first checker's isApplicable throws, and the second returns true
            // with isCollectionAllowed false, the first is logged and skipped and the result is
            // false.
            for (AdChecker handler : handlers) {
                if (handler == null) {
                    AdLogger.logDebug("PrivacyManager: 发现空的合规处理器，跳过");
                    continue;
                }

                try {
                    // A null result skips to the next handler. False means not applicable, so the
                    // next handler is tried. True makes this handler's isCollectionAllowed the final answer.
                    Boolean applicable = handler.isApplicable(config, context);
                    
                    if (applicable == null) {
                        // 适用性未知（数据不足），默认允许
                        AdLogger.logDebug("PrivacyManager: " + handler.getClass().getSimpleName() 
                            + " 适用性未知，默认允许");
                        continue;
                    }
                    
                    if (applicable) {
                        // 当前地区适用，按该处理器的逻辑判断
                        return handler.isCollectionAllowed(config, context);
                    }
                } catch (Throwable e) {
                    // A checker that throws counts the same as one that does not apply; iteration
                    // continues with the next checker.
                    AdLogger.logError("PrivacyManager: 处理器 " + handler.getClass().getSimpleName() 
                        + " 执行异常: " + e.getMessage());
                    // 单个处理器异常不影响其他处理器
                }
            }

            // 没有处理器声明适用，默认允许
            return true;
        } catch (Throwable e) {
            ErrorReporter.logThrowable(e, new StringBuilder("PrivacyManager: 合规检查内部异常: "));
            // 异常情况下保守处理：默认不允许收集数据（更安全）
            return false;
        }
    }
}
