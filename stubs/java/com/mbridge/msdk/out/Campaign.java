// Stand-in for Mintegral's (MBridge) native ad content.
package com.mbridge.msdk.out;

public class Campaign {
    private final String appName;
    private final String appDesc;
    private final String adCall;
    private final String imageUrl;

    public Campaign(String appName, String appDesc, String adCall, String imageUrl) {
        this.appName = appName;
        this.appDesc = appDesc;
        this.adCall = adCall;
        this.imageUrl = imageUrl;
    }

    public String getAppName() {
        return appName;
    }

    public String getAppDesc() {
        return appDesc;
    }

    public String getAdCall() {
        return adCall;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    @Override
    public String toString() {
        return "Campaign{" + appName + "}";
    }
}
