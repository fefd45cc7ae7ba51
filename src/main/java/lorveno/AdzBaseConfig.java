/*
 * Shared base for ad-slot configuration: public fields with defaults, extended by the banner,
 * interstitial, reward, splash, native and show-refresh subclasses. Most list fields start as
 * empty Collections.synchronizedList wrappers, while the maps and set are plain. The three
 * interval and cooling lists start as null, so readers must check for null first. The only logic
 * is toString.
 */
package lorveno;

import gson.config.bean.local.ItstShowIntervalRange;
import gson.config.bean.local.Times;
import gson.config.bean.local.VirIds;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

/**
 * 广告位基础配置
 */
public class AdzBaseConfig {
    public String appId = "";//当前的GID
    public String adzCode = "";
    public String adzId = "";//当前Adz_id
    public int adzType = -1; //广告位类型
    public int adzUnionType = 0; //联运类型，0=普通渠道,1=联运
    public String adzUnionIdVals = "";//联运对应的广告位id
    public int adzRefreshVer = 0;//广告位自身的刷新版本
    public int adSize = 0;               //0、表示竖版(640*960) 、1、表示横版(960*640)    默认为竖版
    public int acceptType = 0; //广告接受的类型，0=全部，1=只接受底部浏览器广告，2=只接受自动唤起商场广告
    public double skipOutTime = 2;//自定义关闭超时时间
    /**
     * Defaults to 8; the no-arg SplashAdzConfig constructor lowers it to 3.
     */
    public double reqOutTime = 8;
    public double spaceTime = 0;  //横幅广告的刷新时间
    public double delayTime = 0;  //插屏广告关闭后同源广告入口需经过x分钟才能展示
    public double dayDelayTime = 0;  //插屏广告当天首次展示且未点击后同源入口需经过x小时才能展示
    public int priority = -1;  //广告位的优先级
    public double reqInterTime = 60;   //广告错误情况下的请求间隔
    public String timesLimit = "0,0,0,0";//次数控制
    public int setId = 0;
    public int flowGroupId = 0; //场景
    public int rotaId = 0;        //------当前获得的渠道 渠道池Id
    public String adzReserved = "";   //广告预留字段
    public String setReserved = "";   //分层预留字段
    public String flowGroupReserved = "";   //场景预留字段
    public String rotaReserved = "";   //轮播预留字段
    public int customReqTiming = 0;   //上报配置请求时机
    public int admobMediationAutoInit = 0; //  1 Admob的所属渠道上游为admob的渠道会自动，激进初始化admob
    public List<String> ecpmLevels = Collections.synchronizedList(new ArrayList<String>());//eCPM河流控制系统
    /**
     * Each entry's own toString shows platId, adIdVals, percent and priority, and those texts
     * appear inside this object's toString.
     */
    public List<AdPlatDistribConfig> adPlatDistribConfigs = Collections.synchronizedList(new ArrayList<AdPlatDistribConfig>());//流量分配列表
    public List<AdPlatDistribConfig> outAdPlatDistribConfigs = Collections.synchronizedList(new ArrayList<AdPlatDistribConfig>());//admob排除过期渠道的子渠道列表
    public List<VirIds> admobPlatVirIds = Collections.synchronizedList(new ArrayList<VirIds>());//按渠道屏蔽代码位
    public double bidTimeOut = 10;//bidding竞价超时配置
    public List<PlatformConfig> bidPlatVirIds = Collections.synchronizedList(new ArrayList<PlatformConfig>());
    public int showOutTime = 2;

    public int reqOpzRule = 0;//允许广告请求与当前网络连接方式不一致

    public int groupType = 1;//广告位组类型

    public double floorPrice = 0;

    public int reqinter = 2;//请求失败次数进行阶梯控制
    public String AdType;
    public double resetPeriod;//重置限制次数的时间，单位小时
    public int timesShow;//展示次数控制
    public double timeLimit;//分钟级流控
    public String amazonIds;
    public int retryTimes = 0;
    public HashMap<String, String> customParams = new HashMap<>();//开发者自己携带的参数
    /**
     * Plain HashMap with no locking, unlike the synchronized list fields above.
     */
    public HashMap<String, PriceFilterConfig> priceFilterMap = new HashMap<>();//价格配置
    public boolean hasOfflineAds = false;//是否有完整的离线广告
    public HashSet<String> sharedCachePoolCode = new HashSet<>();//api 轮播缓存的 code

    /**
     * Null until set, unlike the other collection fields, which start empty.
     */
    public List<ItstShowIntervalRange> itstShowIntervalRanges = null;
    public List<Times> int4CoolingTimes = null;
    public List<Times> int1CoolingTimes = null;

    public AdzBaseConfig() {
    }


    @Override
    public String toString() {
        // The "DAUAdzBaseConfig" label is a fixed string, so every subclass prints the same prefix
        // and none of its own fields.
        return "DAUAdzBaseConfig{" +
                "adzCode='" + adzCode + '\'' +
                ", adzUnionType=" + adzUnionType +
                ", adzId='" + adzId + '\'' +
                ", adPlatDistribConfigs=" + adPlatDistribConfigs +
                ", customParams=" + customParams +
                '}';
    }

}
