// Stand-in for TradPlus' native ad assets an adapter fills in.
package com.tradplus.ads.base.adapter.nativead;

public class TPNativeAdView {
    private String title;
    private String subTitle;
    private String callToAction;
    private String mainImageUrl;
    private String iconImageUrl;
    private String adSource;

    public void setTitle(String title) {
        this.title = title;
    }

    public void setSubTitle(String subTitle) {
        this.subTitle = subTitle;
    }

    public void setCallToAction(String callToAction) {
        this.callToAction = callToAction;
    }

    public void setMainImageUrl(String mainImageUrl) {
        this.mainImageUrl = mainImageUrl;
    }

    public void setIconImageUrl(String iconImageUrl) {
        this.iconImageUrl = iconImageUrl;
    }

    public void setAdSource(String adSource) {
        this.adSource = adSource;
    }

    @Override
    public String toString() {
        return "TPNativeAdView{" + title + ", " + subTitle + ", " + callToAction + "}";
    }
}
