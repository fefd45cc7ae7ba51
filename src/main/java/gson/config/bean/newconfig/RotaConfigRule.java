package gson.config.bean.newconfig;

import java.util.List;

/**
 * A rota (the slot config file to use) chosen when its conditions match.
 */
public class RotaConfigRule {
    private int rotaId;
    private List<Rule> condition;

    public int getRotaId() {
        return rotaId;
    }

    public List<Rule> getCondition() {
        return condition;
    }
}
