package adrule;

import android.text.TextUtils;

import java.util.Arrays;

/**
 * Judges one rule of the config: the column's device value against "op:value", op one of eq, ne,
 * in, nin (comma lists), gt, ge, lt, le (numbers). An unknown column or op fails.
 */
public class RuleJudge {
    public static boolean judgeRules(LocalParam localParam, String columnId, String columnsRule) {
        String value = localParam == null ? null : localParam.get(columnId);
        if (value == null || TextUtils.isEmpty(columnsRule) || !columnsRule.contains(":")) {
            return false;
        }
        String op = columnsRule.substring(0, columnsRule.indexOf(':')).trim();
        String target = columnsRule.substring(columnsRule.indexOf(':') + 1).trim();
        switch (op) {
            case "eq":
                return value.equalsIgnoreCase(target);
            case "ne":
                return !value.equalsIgnoreCase(target);
            case "in":
                return containsIgnoreCase(target, value);
            case "nin":
                return !containsIgnoreCase(target, value);
            case "gt":
            case "ge":
            case "lt":
            case "le":
                try {
                    double v = Double.parseDouble(value);
                    double t = Double.parseDouble(target);
                    return op.equals("gt") ? v > t : op.equals("ge") ? v >= t : op.equals("lt") ? v < t : v <= t;
                } catch (NumberFormatException e) {
                    return false;
                }
            default:
                return false;
        }
    }

    private static boolean containsIgnoreCase(String list, String value) {
        for (String item : Arrays.asList(list.split(","))) {
            if (item.trim().equalsIgnoreCase(value)) {
                return true;
            }
        }
        return false;
    }
}
