/*
 * Settings for one ad platform entry: code ids, rate, timeouts, flow limits, price, share and
 * bidding options, held as public fields. AdzBaseConfig keeps these in bidPlatVirIds. No method
 * here changes the fields, and toString prints platformId, adIdVals, adzType and timesLimit.
 */
package lorveno;

import app.bidding.PriceTier;
import gson.config.bean.local.VirIds;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class PlatformConfig {
    public int platformId = 0;//--渠道Id
    public int adzPlat = 0;//--渠道所属平台
    public String adIdVals = "";//广告Ids 填写具体代码
    public int adzType = -1;
    public boolean isVideoInter = false;
    /**
     * Held as a String here, while AdPlatDistribConfig keeps the same 7.15 default as a double.
     */
    public String rate = "7.15";
    public int showTimeOut = 2;
    public List<VirIds> platVirIds = Collections.synchronizedList(new ArrayList<VirIds>());//按渠道屏蔽代码位
    public String timesLimit = "0,0,0,0";//渠道次数流控
    public double reqInter = 0;
    public HashMap<String, String> customParams = new HashMap<>();//开发者自己携带的参数

    public int platType;//第三方平台接入类型，0：标准版本、1：渠道版本

    public double floorPrice;
    public int sharePercent;
    public PriceTier admobKVExploreConfig;

    public int openRtb;          //0=不接入openRtb 1=接入openRtb
    public int materialType;     //0只接受视频 显示到激励   1:只接受图片 显示到横幅 2:都接受
    public int closeAutoRetry = 0;   //是否屏蔽渠道自动刷新机制，0->屏蔽   1->不屏蔽 默认0


    public PlatformConfig() {
    }

    @Override
    public String toString() {
        return String.format("platformId=%s, adIdVals=%s, adzType=%s, timesLimit=%s", platformId, adIdVals, adzType, timesLimit);
    }
}
