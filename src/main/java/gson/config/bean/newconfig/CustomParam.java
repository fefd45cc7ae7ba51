package gson.config.bean.newconfig;

import java.util.List;

/**
 * A global custom param of a slot: its default and the values some devices get instead.
 */
public class CustomParam {
    private String paramName = "";
    private String defaultValue = "";
    private List<ParamMatchRule> matchRuleList;

    public String getParamName() {
        return paramName;
    }

    public String getDefaultValue() {
        return defaultValue;
    }

    public List<ParamMatchRule> getMatchRuleList() {
        return matchRuleList;
    }
}
