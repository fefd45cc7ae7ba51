/*
 * Mutable traffic-allocation entry for one platform, made of public fields with defaults and no
 * validation. deepClone copies every field into a new instance. The list, map and PriceTier fields
 * are shared by reference, so changing their contents through the copy also changes the source.
 * toString prints only platId, adIdVals, percent and priority.
 */
package lorveno;

import app.bidding.PriceTier;
import gson.config.bean.local.VirIds;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/**
 * 渠道流量分配对象
 */
public class AdPlatDistribConfig {
    public int platId = 0;
    public int adzPlat = 0;
    public String adIdVals = "";
    public int groupId = 1;
    public int priority = 0;
    public double percent = 0;
    public double reqInter = 0;
    public double banShowTime = 0;//Banner保持正常的时间
    public double vSplaShowTm = 0;
    public int clickAreaLegal = 0;
    public int doublePop = 0;//是否允许双图
    /**
     * Kept as a raw string of four comma-separated values, "0,0,0,0" by default.
     */
    public String timesLimit = "0,0,0,0";//次数控制
    public int clsbtnPosition = 0;//关闭按钮位置
    public String clsbtnSize = "0,0";//关闭按钮大小
    public int ensure = 0;//保量字段
    public int floorBidGroup;//保底bid组id
    public int initBidGroup;//初始化bid组id
    public double maxReqFailTimes = 0;
    public double retryTimes = 0;
    public int sharePercent;
    public int platType;//第三方平台接入类型，0：标准版本、1：渠道版本
    public int closeAutoRetry = 0;   //是否屏蔽渠道自动刷新机制，0->屏蔽   1->不屏蔽
    /**
     * Collections.synchronizedList locks each single call; iterating over it still requires
     * holding the list's own lock.
     */
    public List<VirIds> admobPlatVirIds = Collections.synchronizedList(new ArrayList<VirIds>());//支持按渠道屏蔽代码位
    public int rotaTimeout = 0;
    /**
     * Defaults to 2; PlatformConfig and AdzInfo use the same default for their show timeout.
     */
    public int showOutTime = 2;
    public double price = 0;
    public double rate = 7.15;
    public String currency = "USD";
    public int w;
    public int h;
    public HashMap<String, String> customParams = new HashMap<>();//开发者自己携带的参数
    public PriceTier admobKVExploreConfig;

    public AdPlatDistribConfig() {
    }

    /**
     * Primitives and Strings are copied by value. admobPlatVirIds, customParams and
     * admobKVExploreConfig end up as the same objects in both instances.
     */
    public AdPlatDistribConfig deepClone() {
        AdPlatDistribConfig dcc = new AdPlatDistribConfig();
        dcc.platId = platId;
        dcc.adzPlat = adzPlat;
        dcc.adIdVals = adIdVals;
        dcc.groupId = groupId;
        dcc.priority = priority;
        dcc.percent = percent;
        dcc.reqInter = reqInter;
        dcc.banShowTime = banShowTime;
        dcc.vSplaShowTm = vSplaShowTm;
        dcc.clickAreaLegal = clickAreaLegal;
        dcc.doublePop = doublePop;
        dcc.timesLimit = timesLimit;
        dcc.clsbtnPosition = clsbtnPosition;
        dcc.clsbtnSize = clsbtnSize;
        dcc.ensure = ensure;
        dcc.floorBidGroup = floorBidGroup;
        dcc.initBidGroup = initBidGroup;
        dcc.maxReqFailTimes = maxReqFailTimes;
        dcc.retryTimes = retryTimes;
        dcc.sharePercent = sharePercent;
        dcc.platType = platType;
        dcc.closeAutoRetry = closeAutoRetry;
        // Assigns the same list object, not a copy of its entries.
        dcc.admobPlatVirIds = admobPlatVirIds;
        dcc.rotaTimeout = rotaTimeout;
        dcc.showOutTime = showOutTime;
        dcc.price = price;
        dcc.rate = rate;
        dcc.currency = currency;
        dcc.w = w;
        dcc.h = h;
        dcc.customParams = customParams;
        dcc.admobKVExploreConfig = admobKVExploreConfig;
        return dcc;
    }

    @Override
    public String toString() {
        return String.format("platId=%s, adIdVals=%s, percent=%s, priority=%s", platId, adIdVals, percent, priority);
    }
}
