// Stand-in for Pangle's SDK configuration.
package com.bytedance.sdk.openadsdk.api.init;

public class PAGConfig {
    final String appId;

    private PAGConfig(Builder builder) {
        appId = builder.appId;
    }

    public static class Builder {
        private String appId;
        private boolean supportMultiProcess;
        private String userData;
        private String adxId;
        private int gdprConsent = -1;

        public Builder appId(String appId) {
            this.appId = appId;
            return this;
        }

        public Builder supportMultiProcess(boolean support) {
            supportMultiProcess = support;
            return this;
        }

        public Builder setUserData(String userData) {
            this.userData = userData;
            return this;
        }

        public Builder setAdxId(String adxId) {
            this.adxId = adxId;
            return this;
        }

        public Builder setGDPRConsent(int gdprConsent) {
            this.gdprConsent = gdprConsent;
            return this;
        }

        /**
         * Only the app id survives build here; Pangle's config carries the other builder settings
         * to the SDK.
         */
        public PAGConfig build() {
            return new PAGConfig(this);
        }
    }
}
