package gson.config.bean.newconfig;

import java.util.List;

/**
 * A custom param value that applies when all its rules match.
 */
public class ParamMatchRule {
    private String matchValue;
    private List<Rule> rule;

    public String getMatchValue() {
        return matchValue;
    }

    public List<Rule> getRule() {
        return rule;
    }
}
