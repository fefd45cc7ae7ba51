/*
 * Supplies the cool-down settings for interstitial ads: a lazily built local default
 * DiffuserConfig, plus readers for three online parameters. fetchDiffuserConfig parses the
 * ad_insert_diffuser JSON with Gson and fills each empty list or non-positive number from the
 * local defaults. If the JSON is absent or cannot be parsed, it returns the defaults themselves.
 * getBackAppTimeMillis and isDiffuserEnabled each read their own key and do not depend on that
 * path.
 */
package ad.cooldown;

import android.text.TextUtils;

import com.common.common.AppConfig2;
import com.common.common.utils.DebugFlags;
import com.common.common.utils.PriceFormatter;

import java.util.Arrays;
import java.util.List;

public class CoolDownConfig {

    /**
     * Built on the first getConfig call and reused afterwards. Fallback paths return this same
     * instance and copy its list references into parsed configs, so changing a returned config can
     * change the defaults.
     */
    private static DiffuserConfig cachedConfig;

    public static DiffuserConfig getConfig() {
        // The lazy build runs only while nothing is cached; every later call skips straight to the
        // return.
        if (cachedConfig == null) {
            DiffuserConfig config = new DiffuserConfig();

            //安装天数和cd
            config.installDays = Arrays.asList(
                    new DiffuserConfig.InstallDayRule(1, 180),
                    new DiffuserConfig.InstallDayRule(3, 140),
                    new DiffuserConfig.InstallDayRule(8, 100),
                    new DiffuserConfig.InstallDayRule(16, 60)
            );

            config.levelLimit = 1;

            //系数
            config.decayRate = 0.8;

            //各类型行为的得分
            config.actions = Arrays.asList(
                    new DiffuserConfig.ActionScore(1, 5),
                    new DiffuserConfig.ActionScore(2, 10),
                    new DiffuserConfig.ActionScore(3, 5),
                    new DiffuserConfig.ActionScore(4, 10),
                    new DiffuserConfig.ActionScore(5, 10),
                    new DiffuserConfig.ActionScore(6, -15),
                    new DiffuserConfig.ActionScore(7, -10),
                    new DiffuserConfig.ActionScore(8, -10)
            );

            //积分对应的CD
            config.cdTimes = Arrays.asList(
                    new DiffuserConfig.CdTimeRule(-5, 20),
                    new DiffuserConfig.CdTimeRule(-4, 0),
                    new DiffuserConfig.CdTimeRule(5, -10),
                    new DiffuserConfig.CdTimeRule(25, -20),
                    new DiffuserConfig.CdTimeRule(125, -30),
                    new DiffuserConfig.CdTimeRule(200, 0)
            );

            config.completePlayCount = 10;
            config.completePlayRate = 1;

            config.diffUserRate = 0.75;

            // Cached only after every field is set, so each later call returns the same fully
            // filled object.
            cachedConfig = config;
        }
        return cachedConfig;
    }

    // 在线参数 back_app_time（秒，默认 20）换算成毫秒
    public static long getBackAppTimeMillis() {
        String value = AppConfig2.getOnlineConfigParams("back_app_time");
        // 20 is passed as the fallback for a missing or unparseable value, and the result is
        // treated as seconds.
        long ms = PriceFormatter.parseLong(value, 20L);
        // A zero or negative value is also forced to 20. For example, "30" gives 30000 ms, while
        // "0" or "-5" gives 20000 ms.
        if (ms <= 0) ms = 20;
        return ms * 1000L;
    }

    public static boolean isDiffuserEnabled() {
        String switchValue = AppConfig2.getOnlineConfigParams("ad_insert_diffuser_switch");
        // Only a value of exactly 1 enables the feature; "2" or a missing value leaves it
        // disabled.
        int enabled = PriceFormatter.parseInt(switchValue, 0);
        return enabled == 1;
    }

    public static DiffuserConfig fetchDiffuserConfig() {
        String configJson = AppConfig2.getOnlineConfigParams("ad_insert_diffuser");
        
        // The defaults are fetched first so that every early return and field patch below uses the
        // same cached object.
        DiffuserConfig localConfig = getConfig();
        
        if (TextUtils.isEmpty(configJson)) {
            DebugFlags.log("COM-InterstitialCoolDown", "在线参数 ad_insert_diffuser 为空，使用本地默认配置");
            return localConfig;
        }
        
        DiffuserConfig config;
        try {
            // JSON keys map through the SerializedName values. Absent keys leave lists null and
            // numbers 0, which the checks below treat as missing; malformed JSON lands in the
            // catch.
            config = json.GsonHolder.GSON.fromJson(configJson, DiffuserConfig.class);
        } catch (Exception e) {
            DebugFlags.log("COM-InterstitialCoolDown", "解析在线参数 ad_insert_diffuser 异常，使用本地默认配置，异常信息：" + e.getMessage());
            return localConfig;
        }

        // Gson yields null rather than throwing for input such as the literal null.
        if (config == null) {
            DebugFlags.log("COM-InterstitialCoolDown", "解析在线参数 ad_insert_diffuser 结果为 null，使用本地默认配置");
            return localConfig;
        }

        // 缺失或无效的字段回退到本地默认值
        if (config.installDays == null || config.installDays.isEmpty()) {
            // The local list itself is assigned, not a copy, so the parsed config shares it with
            // the cached defaults.
            config.installDays = localConfig.installDays;
        }
        if (config.actions == null || config.actions.isEmpty()) {
            config.actions = localConfig.actions;
        }
        if (config.cdTimes == null || config.cdTimes.isEmpty()) {
            config.cdTimes = localConfig.cdTimes;
        }
        // Numbers are patched when they are zero or negative, so an online 0 cannot override a
        // default; for example, decayRate 0 becomes 0.8.
        if (config.levelLimit <= 0) {
            config.levelLimit = localConfig.levelLimit;
        }
        if (config.decayRate <= 0) {
            config.decayRate = localConfig.decayRate;
        }
        if (config.completePlayCount <= 0) {
            config.completePlayCount = localConfig.completePlayCount;
        }
        if (config.completePlayRate <= 0) {
            config.completePlayRate = localConfig.completePlayRate;
        }
        if (config.diffUserRate <= 0) {
            config.diffUserRate = localConfig.diffUserRate;
        }

        return config;
    }
}
