package gson.config.bean.newconfig;

import java.util.HashMap;
import java.util.List;

/**
 * A slot of the app config: which rota it uses and its global custom params.
 */
public class AdzList {
    private String zkey = "";
    private HashMap<String, CustomParam> customParamMap;
    private List<RotaConfigRule> rotaList;

    public String getZkey() {
        return zkey;
    }

    public HashMap<String, CustomParam> getCustomParamMap() {
        return customParamMap;
    }

    public List<RotaConfigRule> getRotaList() {
        return rotaList;
    }
}
