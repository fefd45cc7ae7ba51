/*
 * Banner slot config that adds refresh, close, bidding-advance and eCPM settings to AdzBaseConfig.
 * The two-argument constructor sets only adzType and adzCode and leaves every other field at its
 * default.
 */
package lorveno;

import gson.config.bean.local.EcpmBanner;

import java.util.ArrayList;
import java.util.List;

/**
 * Banner广告位的配置类
 */
public class BannerAdzConfig extends AdzBaseConfig {
    public double banRefreshTime = 30;//间隔刷新时间
    public int closeBtn = 0;
    public double banCloseTime = 60;//关闭后间隔多长时间可重新展示
    /**
     * Redeclares spaceTime with a default of 30 and hides the base field of the same name, whose
     * default is 0. Code that reads it through an AdzBaseConfig reference sees the base value.
     */
    public double spaceTime = 30;//刷新间隔
    public double interOtherItst = 0;//关闭后间隔多长时间可显示插页广告

    /**
     * 0=直接隐藏，1=拉取的广告已过期则不再展示，2=预览的时候显示自带的广告
     */
    public int bannerType = 0;
    public double bidAdvanceTime = 10;//请求提前时间默认10秒
    //Banner保持正常显示的最小间隔时间,和Banner刷新时间做比较,Banner刷新时间小,则使用Banner刷新时间
    public double banShowInterTime = 0;
    public List<EcpmBanner> ecpmBannerList = new ArrayList<>();

    public BannerAdzConfig(int adzType, String adzCode) {
        this.adzType = adzType;
        this.adzCode = adzCode;
    }

    public BannerAdzConfig() {
    }

}
