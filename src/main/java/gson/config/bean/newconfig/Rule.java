package gson.config.bean.newconfig;

/**
 * A condition on one device column (country, app version …), judged by RuleJudge.
 */
public class Rule {
    private String columnId = "";
    private String columnsRule = "";

    public String getColumnId() {
        return columnId;
    }

    public String getColumnsRule() {
        return columnsRule;
    }
}
