/*
 * Splash slot config that adds a skip button, a maximum show time and a hotsplash value to
 * AdzBaseConfig.
 */
package lorveno;

/**
 * 开屏广告位的配置类
 */
public class SplashAdzConfig extends AdzBaseConfig {
    public int skipBtn = 1;
    public double showMaxTime = 5;
    public int hotsplash;

    public SplashAdzConfig() {
        this.hotsplash = 0;
        this.reqOutTime = 3;
    }

    /**
     * Unlike the no-arg constructor, this one leaves reqOutTime at the base default of 8 rather
     * than 3.
     */
    public SplashAdzConfig(int adzType, String adzCode, int hotsplash) {
        this.adzType = adzType;
        this.adzCode = adzCode;
        this.hotsplash = hotsplash;
    }
}
