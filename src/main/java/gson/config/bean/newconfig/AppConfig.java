package gson.config.bean.newconfig;

import java.util.List;

/**
 * The app config shipped in the assets: the app and its slots (each slot's own config is a rota
 * file next to it).
 */
public class AppConfig {
    private String appId = "";
    private String admobAppid = "";
    private List<AdzList> adzList;

    public String getAppId() {
        return appId;
    }

    public String getAdmobAppid() {
        return admobAppid;
    }

    public List<AdzList> getAdzList() {
        return adzList;
    }
}
