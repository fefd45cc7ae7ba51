/*
 * Decides whether an interstitial may show at a given game level. A tier picks a rule string, from
 * remote params or a built-in default, which is parsed into (from, to, step) segments and cached.
 * The segment holding the level gives a step, and a level is allowed every step levels: counted
 * from a stored anchor level, or from the segment start for levels below the anchor.
 * getInt1Strategy reports which mode the ad config selects, and callers set or clear the anchor
 * through updateAnchorLevel and resetAnchorLevel.
 */
package com.ads.utils;

import android.text.TextUtils;

import com.common.common.utils.PriceFormatter;
import com.common.common.utils.SharedPreferencesUtil;
import com.jh.sdk.AdzManager;

import lorveno.AdzBaseConfig;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

public class InterstitialRulesUtil {
    /**
     * Rule strings are ';'-separated segments of "from,to,step", with to "null" meaning no upper
     * bound. In the high default, levels 1 to 15 never show, 16 to 199 every 3rd level, 200 to 999
     * every 2nd, and above 999 every level.
     */
    private static final String DEFAULT_RULES_HIGH = "0,15,0;15,199,3;199,999,2;999,null,1";
    private static final String DEFAULT_RULES_LOW = "0,15,0;15,null,1";

    private static final String DEFAULT_RULES_NORMAL = "0,15,0;15,999,2;999,null,1";

    public static final int INT_STRATEGY_STABLE = 0;
    public static final int INT_STRATEGY_MODE_LEVEL = 1;
    public static final int INT_STRATEGY_MODE_TIME = 2;


    private static volatile InterstitialRulesUtil instance;



    private static final String KEY_MODE1_ANCHOR_LEVEL = "int1_mode1_anchor_level";

    private static final String TAG = "AdsIntRulesUtil  ";

    /**
     * Parsed segment lists keyed by the exact rule string, so repeat calls skip reparsing; only
     * valid lists are stored.
     */
    private final ConcurrentHashMap<String, List<RuleSegment>> ruleCache =
            new ConcurrentHashMap<>();


    private InterstitialRulesUtil() {
    }

    public static InterstitialRulesUtil getInstance() {
        if (instance == null) {
            synchronized (InterstitialRulesUtil.class) {
                if (instance == null) {
                    instance = new InterstitialRulesUtil();
                }
            }
        }
        return instance;
    }

    /**
     * Only 1 (level) or 2 (time) is returned as is; a missing config, a missing param or any other
     * number gives 0.
     */
    public static int getInt1Strategy() {
        AdzBaseConfig config = AdzManager.getInstance().getAdsConfig("INTERSTITAL");
        if (config != null && config.customParams != null) {
            int mode = PriceFormatter.parseInt(config.customParams.get("int1_strategy"), 0);
            if(mode == INT_STRATEGY_MODE_LEVEL || mode == INT_STRATEGY_MODE_TIME){
                return mode;
            }else {
                return INT_STRATEGY_STABLE;
            }
        }
        return INT_STRATEGY_STABLE;
    }




    /**
     * Does nothing: the messages are built and then dropped.
     */
    private static void log(String message) {
    }

    /**
     * -1 in storage means unset. The first call with no anchor stores the current level, clamped
     * to 0, and returns it.
     */
    private int getOrInitAnchorLevel(int currentLevel) {
        int anchor =
                SharedPreferencesUtil.getInstance().getInt(KEY_MODE1_ANCHOR_LEVEL, -1);
        if (anchor < 0) {
            anchor = Math.max(currentLevel, 0);
            SharedPreferencesUtil.getInstance()
                    .setInt(KEY_MODE1_ANCHOR_LEVEL, anchor);
            log(" getOrInitAnchorLevel 首次命中当前敏感度层级，以当前关卡初始化锚点 " + anchor);
        }
        return anchor;
    }


    /**
     * A segment covers from < level <= to, so from is exclusive and to inclusive, and the first
     * match in list order wins. With the high rules, level 15 hits (0,15,0), level 16 hits
     * (15,199,3) and level 0 hits nothing.
     */
    private RuleSegment matchRuleSeg(List<RuleSegment> segments, int level) {
        if (segments == null) {
            return null;
        }
        for (RuleSegment seg : segments) {
            if (seg == null) {
                continue;
            }
            if (seg.from >= level) {
                continue;
            }
            if (seg.to != null && level > seg.to) {
                continue;
            }
            return seg;
        }
        return null;
    }

    /**
     * A null or unknown tier falls back to normal. An empty remote value, or one that fails to
     * parse, is replaced by the tier's default.
     */
    private List<RuleSegment> getRulesByTier(String tier) {
        String key;
        String defaultValue;
        if ("high".equals(tier)) {
            key = "int_rules_high";
            defaultValue = DEFAULT_RULES_HIGH;
        } else if ("low".equals(tier)) {
            key = "int_rules_low";
            defaultValue = DEFAULT_RULES_LOW;
        } else {
            key = "int_rules_normal";
            defaultValue = DEFAULT_RULES_NORMAL;
        }
        String value = AdSensitivityManager.readParam("INTERSTITAL", key);
        if (TextUtils.isEmpty(value)) {
            value = defaultValue;
        }
        List<RuleSegment> rules = parseRules(value);
        if (rules != null) {
            return rules;
        }
        log(" getRulesByTier 规则解析失败按默认值处理 " + key + " value " + value);
        return parseRules(defaultValue);
    }

    public static boolean isLevelMode() {
        return getInt1Strategy() == INT_STRATEGY_MODE_LEVEL;
    }

    public static boolean isStableMode() {
        return getInt1Strategy() == INT_STRATEGY_STABLE;
    }

    public static boolean isTimeMode() {
        return getInt1Strategy() == INT_STRATEGY_MODE_TIME;
    }



    /**
     * One bad segment rejects the whole string: a wrong field count, a negative or unparsable
     * number, or from not below to. Failed parses become -1, so a non-number is caught by the
     * negative checks.
     */
    private List<RuleSegment> parseRules(String value) {
        if (TextUtils.isEmpty(value)) {
            return null;
        }
        List<RuleSegment> cached = ruleCache.get(value);
        if (cached != null) {
            return cached;
        }
        List<RuleSegment> result = new ArrayList<>();
        String[] segments = value.split(";");
        for (String segment : segments) {
            String[] fields = segment.split(",");
            if (fields.length != 3) {
                return null;
            }
            int from = PriceFormatter.parseInt(fields[0].trim(), -1);
            int step = PriceFormatter.parseInt(fields[2].trim(), -1);
            String toText = fields[1].trim();
            Integer to;
            if ("null".equalsIgnoreCase(toText)) {
                to = null;
            } else {
                int toValue = PriceFormatter.parseInt(toText, -1);
                if (toValue < 0) {
                    return null;
                }
                to = toValue;
            }
            if (from < 0 || step < 0) {
                return null;
            }
            if (to != null && from >= to) {
                return null;
            }
            result.add(new RuleSegment(from, to, step));
        }
        if (result.isEmpty()) {
            return null;
        }
        ruleCache.put(value, result);
        return result;
    }




    /**
     * A level outside every segment, or in a step-0 segment, is never allowed. Step 1 allows every
     * level in the segment without touching the anchor.
     */
    public boolean canShowByLevel(int currentLevel, String tier) {
        List<RuleSegment> rules = getRulesByTier(tier);
        RuleSegment matched = matchRuleSeg(rules, currentLevel);
        if (matched == null || matched.step == 0) {
            log(" canShowByLevel 不放行（未命中区间或step=0） level " + currentLevel + " tier " + tier + " seg "
                    + matched);
            return false;
        }
        if (matched.step == 1) {

            log(" canShowByLevel step为1按原from口径放行 level " + currentLevel + " tier " + tier + " seg "
                    + matched);
            return true;
        }
        // The anchor is read, and set if missing, only for steps of 2 or more.
        int anchor = getOrInitAnchorLevel(currentLevel);
        boolean inFallback = currentLevel < anchor;
        boolean allow;
        // Below the anchor, counting starts at the segment's from: with anchor 20 and the high
        // rules, level 18 gives 18-15=3 and is allowed. From the anchor up, counting starts at the
        // anchor and the anchor level itself is refused: 20 false, 21 false, 23 true. If no anchor
        // existed, the current level has just become the anchor, so that level is refused.
        if (inFallback) {
            int diff = currentLevel - matched.from;
            allow = diff % matched.step == 0;
        } else {
            if (currentLevel <= anchor) {
                allow = false;
            } else {
                int diff = currentLevel - anchor;
                allow = diff % matched.step == 0;
            }
        }
        log(" canShowByLevel " + (inFallback ? "回退期原from口径" : "锚点口径") + " level "
                + currentLevel + " tier " + tier + " seg " + matched + " anchorLevel " + anchor + " 放行 "
                + allow);
        return allow;
    }



    public int getAnchorLevel() {
        return SharedPreferencesUtil.getInstance()
                .getInt(KEY_MODE1_ANCHOR_LEVEL, -1);
    }

    /**
     * Writes -1 only when an anchor is set, so the next check with step 2 or more takes the
     * current level as the new anchor.
     */
    public void resetAnchorLevel() {
        int anchor = SharedPreferencesUtil.getInstance()
                .getInt(KEY_MODE1_ANCHOR_LEVEL, -1);
        if (anchor < 0) {
            return;
        }
        SharedPreferencesUtil.getInstance()
                .setInt(KEY_MODE1_ANCHOR_LEVEL, -1);
    }



    /**
     * A level of 0 or below clears the anchor to -1 rather than being stored.
     */
    public void updateAnchorLevel(int level) {
        SharedPreferencesUtil.getInstance()
                .setInt(KEY_MODE1_ANCHOR_LEVEL, level > 0 ? level : -1);
        log(" updateAnchorLevel 敏感度切换重设关卡锚点 " + level);
    }




    /**
     * One parsed rule range; to is null when the range has no upper bound.
     */
    private static class RuleSegment {
        final int from;
        final Integer to;
        final int step;

        RuleSegment(int from, Integer to, int step) {
            this.from = from;
            this.to = to;
            this.step = step;
        }

        @Override
        public String toString() {
            return "(" + from + "," + to + "," + step + ")";
        }
    }
}
