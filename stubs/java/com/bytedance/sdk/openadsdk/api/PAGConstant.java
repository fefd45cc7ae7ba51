// Stand-in for Pangle's SDK constants: the GDPR consent values that the config takes.
package com.bytedance.sdk.openadsdk.api;

public class PAGConstant {
    public interface PAGGDPRConsentType {
        int PAG_GDPR_CONSENT_TYPE_NO_CONSENT = 0;
        int PAG_GDPR_CONSENT_TYPE_CONSENT = 1;
    }
}
