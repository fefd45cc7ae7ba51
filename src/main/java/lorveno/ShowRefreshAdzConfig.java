/*
 * Slot config that adds showRefreshTime, default 0, to AdzBaseConfig; the two-argument constructor
 * sets adzType and adzCode.
 */
package lorveno;

//展示刷新广告位类型配置
public class ShowRefreshAdzConfig extends AdzBaseConfig {
    public double showRefreshTime = 0;//刷新广告请求间隔，默认立即刷新

    public ShowRefreshAdzConfig(int adzType, String adzCode) {
        this.adzType = adzType;
        this.adzCode = adzCode;
    }

    public ShowRefreshAdzConfig() {
    }
}
