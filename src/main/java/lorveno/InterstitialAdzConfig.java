/*
 * Interstitial slot config that adds jump-after-ad, countdown and delayed-request settings to
 * AdzBaseConfig; the two-argument constructor sets only adzType and adzCode.
 */
package lorveno;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 插屏广告位的配置类
 */
public class InterstitialAdzConfig extends AdzBaseConfig {
    public int playinters = 0;   //广告后是否需要跳转到下一个界面
    public double countDown = 5;//插页关闭后 N 时长之内，Banner 不显示热点
    public double interOtherItst = 5;//非正常关闭后 N 时长之内，Banner 不显示热点
    /**
     * Starts empty; each entry is an untyped key-value map.
     */
    public List<HashMap<String, Object>> delayRequestConfig = new ArrayList<>();

    public InterstitialAdzConfig(int adzType, String adzCode) {
        this.adzType = adzType;
        this.adzCode = adzCode;
    }

    public InterstitialAdzConfig() {
    }
}
