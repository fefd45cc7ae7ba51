/*
 * Reward slot config that adds closeBtn and videotype to AdzBaseConfig; the two-argument
 * constructor sets adzType and adzCode.
 */
package lorveno;

/**
 * 激励广告位的配置类
 */
public class RewardAdzConfig extends AdzBaseConfig {
    public int closeBtn = 0;
    public int videotype = 0;//下载视频的时机

    public RewardAdzConfig(int adzType, String adzCode) {
        this.adzType = adzType;
        this.adzCode = adzCode;
    }

    public RewardAdzConfig() {
    }
}
