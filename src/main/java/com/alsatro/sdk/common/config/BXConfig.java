package com.alsatro.sdk.common.config;

import com.alsatro.sdk.config4.ConfigImpl;

/**
 * Config 配置类
 */
public class BXConfig {

    /**
     * 设置GDPR同意状态
     *
     * @param gdpr 是否同意GDPR, true表示同意, false表示不同意
     * @return BXConfig对象，支持链式调用
     */
    public BXConfig setGDPRConsent(boolean gdpr) {
        // Every setter writes into the shared ConfigImpl singleton. All BXConfig instances
        // therefore see the same state, and the last call wins.
        ConfigImpl.getInstance().setEnabled(gdpr);
        return this;
    }

    /**
     * 设置CCPA同意状态
     *
     * @param ccpa 是否同意CCPA, true表示同意, false表示不同意
     * @return BXConfig对象，支持链式调用
     */
    public BXConfig setCCPAConsent(boolean ccpa) {
        ConfigImpl.getInstance().setUsPrivacyEnabled(ccpa);
        return this;
    }

    /**
     * 设置TCF同意字符串
     *
     * @param tcfConsent TCF同意字符串
     * @return BXConfig对象，支持链式调用
     */
    public BXConfig setTCFConsentString(String tcfConsent) {
        ConfigImpl.getInstance().setTcfString(tcfConsent);
        return this;
    }

    /**
     * 设置GPP字符串
     *
     * @param gppString GPP字符串
     * @return BXConfig对象，支持链式调用
     */
    public BXConfig setGPPString(String gppString) {
        ConfigImpl.getInstance().setGppString(gppString);
        return this;
    }

    /**
     * 设置是否是成年人
     *
     * @param isAdult 是否是成年人, true表示是, false表示否
     * @return BXConfig对象，支持链式调用
     */
    public BXConfig setIsAdult(boolean isAdult) {
        // The adult flag is stored through setConsentRequired.
        ConfigImpl.getInstance().setConsentRequired(isAdult);
        return this;
    }

    /**
     * 是否可以获取GAID
     *
     * @param canGetGAID 是否可以获取GAID, true表示可以, false表示不可以
     * @return BXConfig对象，支持链式调用
     */
    public BXConfig isCanGetGAID(boolean canGetGAID) {
        // Despite the "is" prefix this is a chained setter; the value is stored through
        // setConsentAccepted.
        ConfigImpl.getInstance().setConsentAccepted(canGetGAID);
        return this;
    }
}
