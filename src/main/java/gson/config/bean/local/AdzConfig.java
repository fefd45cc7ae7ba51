package gson.config.bean.local;

import gson.config.bean.newconfig.AppConfig;
import java.util.ArrayList;
import java.util.List;

/**
 * The whole ad config of the app, as the config server sends it and as it is kept on the device.
 */
public class AdzConfig {
    private String appId = "";
    private String admobAppid = "";
    private String cfgVer = "";
    private String adsUpMoreDtl = "0";
    private String storeUrl = "";
    private String category = "";
    private int checkMedia;
    private List<Adzs> adzs = new ArrayList<>();

    public AdzConfig() {
    }

    /**
     * The config built from the assets' app config; its slots are added as their rota files are
     * read.
     */
    public AdzConfig(AppConfig appConfig) {
        this.appId = appConfig.getAppId();
        this.admobAppid = appConfig.getAdmobAppid();
    }

    public String getAppId() {
        return appId;
    }

    public String getAdmobAppid() {
        return admobAppid;
    }

    public String getCfgVer() {
        return cfgVer;
    }

    public String getAdsUpMoreDtl() {
        return adsUpMoreDtl;
    }

    public String getStoreUrl() {
        return storeUrl;
    }

    public String getCategory() {
        return category;
    }

    public int getCheckMedia() {
        return checkMedia;
    }

    public List<Adzs> getAdzs() {
        return adzs;
    }
}
