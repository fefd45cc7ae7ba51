/*
 * Adapts the interstitial ad interval to how the user has been behaving, and gates interstitials
 * on how long ago the app returned to the foreground. Ad events arrive through onAdEvent,
 * recordEvent4 and recordEvent5 and run on a background executor. Some events are also scheduled
 * on the main-thread handler 60 seconds later. Both paths end in recordAction, which persists
 * per-day scores. It also appends to a rolling list of completion flags in SharedPreferences.
 * refreshConfig rebuilds the six-day score window and computes the interval from active days, the
 * decayed score average and the completion rate, then pushes and reports it. Every computed figure
 * is cached in static fields on first use.
 */
package ad.cooldown;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.common.common.AppConfig2;
import com.common.common.UserAppHelper;
import com.common.common.helper.AdsManagerHelper;
import com.common.common.utils.AppInitHelper;
import com.common.common.utils.DebugFlags;
import com.common.common.utils.DisplayUtils;
import com.common.common.utils.LaunchDayTracker;
import com.common.common.utils.SharedPreferencesUtil;
import com.common.common.workmanager.TaskScheduler;

import json.GsonHolder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.ExecutorService;

/**
 * 插屏广告冷却时间管理器
 *
 * <p>根据用户的历史广告行为动态调整插屏广告间隔：
 * 插屏间隔秒数 = max(广告配置的插屏间隔, 基础冷却时长 + 行为调整时长) × 个性化倍率
 * <p>
 * ① 每日得分：当天各行为事件得分之和，按天记录（保留最近6天，含今天）
 * ② 加权平均分：Σ(score_{t-k} × 衰减系数^k) / Σ(衰减系数^k)，k=1~5，未打分的天不计入
 * ③ 基础冷却时长：按活跃天数在激活天数规则中从后往前取第一条 day <= 活跃天数 的 time
 * ④ 行为调整时长：按加权平均分在冷却调整规则中从后往前取第一条 score <= 平均分 的 time
 * ⑤ 个性化倍率：完播记录数足够、完播次数 >= min(记录数配置, 20)、完播率 >= 阈值时使用配置倍率，否则为1
 */
public class InterstitialCooldownManager {

    private static final String TAG = "COM-InterstitialCoolDown";

    /**
     * Bound to the main looper, so delayed records run on the main thread even when they are
     * scheduled from executor threads.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Stays false until markInForeground is called, and onSwitchToForeground ignores calls until
     * then.
     */
    private volatile boolean isForeground = false;
    /**
     * Despite its name, holds the time of the latest return to the foreground. It starts at 0,
     * which makes the elapsed time in canShowInterstitial very large.
     */
    private volatile long lastBackgroundTime;
    private Runnable pendingVideoTask; // 延迟记录的 Runnable
    private Runnable pendingInsertCloseTask; // 延迟记录的 Runnable
    /**
     * Starts from CoolDownConfig.getConfig() and is replaced only in refreshConfig. Every rule
     * list and threshold below is read from it.
     */
    private volatile DiffuserConfig config =  CoolDownConfig.getConfig();

    // ==================== 缓存 ====================
    private volatile static Integer cachedBaseCooldown;      // 基础冷却时间（秒）
    /**
     * Each cache stays null until its compute method first runs. After that the stored value is
     * returned and no input is re-read; this class assigns the caches only when they are null.
     */
    private volatile static Double cachedScore;              // 加权平均分
    private volatile static Double cachedPersonalRate;       // 个性化倍率
    private volatile static Integer cachedAddTime;           // 行为调整时长（秒）
    private volatile static Integer cachedInterval;          // 最终广告间隔（秒）
    private volatile static Integer cachedActiveDays;        // 活跃天数
    private static volatile InterstitialCooldownManager instance;
    private static ExecutorService executor;

    private InterstitialCooldownManager() {
    }

    /**
     * A fresh day has hasScored false, so it is skipped by the weighted average until a configured
     * action is recorded for it.
     */
    private DailyScore createRecord(String day) {
        DailyScore record = new DailyScore();
        record.day = day;
        record.score = 0;
        record.hasScored = false;
        return record;
    }

    /**
     * 清理早于5天前的旧记录
     */
    private void pruneOldRecords(List<DailyScore> records) {
        // Relies on yyyy-MM-dd strings comparing in date order. With the cutoff five days back, up
        // to six days survive, from five days ago to today.
        String cutoffDate = dateForDaysAgo(5);
        // Iterates from the end so that removing an element does not shift entries that have not
        // been visited yet. Null records and records without a day are dropped too.
        for (int i = records.size() - 1; i >= 0; i--) {
            DailyScore r = records.get(i);
            if (r == null || r.day == null || r.day.compareTo(cutoffDate) < 0) {
                records.remove(i);
            }
        }
    }

    /**
     * 记录完播数据（用于计算个性化倍率）
     */
    private void saveCompletePlayRecord(boolean isCompleted) {
        List<Boolean> records = loadCompletePlayRecords();

        // Appends the newest result at the tail, so trimming from index 0 discards the oldest. For
        // example, with completePlayCount 20 a 21st entry evicts the first one.
        records.add(isCompleted);

        // 只保留最近 completePlayCount 次
        while (records.size() > config.completePlayCount) {
            records.remove(0);
        }

        SharedPreferencesUtil.getInstance().setString(
                "SP_INTERSTITIAL_COMPLETE_PLAY_RECORDS",
                GsonHolder.gson.toJson(records)
        );
    }

    /**
     * 计算加权平均得分
     * 公式：Σ(衰减系数^k × score_{t-k}) / Σ(衰减系数^k)，k=1~5
     * <p>
     * hasScored=false 的天不计入加权均分
     */
    private double computeWeightedScore() {
        if (cachedScore != null) {
            return cachedScore;
        }

        // The loop below assumes the list is ordered oldest to newest with today last, as
        // initDailyScores builds it. Index size-1-k is therefore k days ago.
        List<DailyScore> records = loadDailyScores();
        double decayRate = config.decayRate;

        double weightedSum = 0.0;
        double weightSum = 0.0;
        // 从昨天开始算
        int lastIndex = records.size();
        // Example with decayRate 0.5: yesterday scored 10 (weight 0.5) and two days ago scored 4
        // (weight 0.25). That gives (5+1)/0.75 = 8. If no day in the window has a score, the
        // average is 0.
        for (int k = 1; k <= 5; k++) {
            int idx = lastIndex - 1 - k;
            if (idx < 0) {
                break;
            }
            DailyScore r = records.get(idx);
            if (r == null) {
                continue;
            }
            if (!r.hasScored) {
                DebugFlags.log(TAG, r.day + " 行为得分 = " + r.score + "(没打分，不计入)");
                continue;
            }
            double weight = Math.pow(decayRate, k);
            weightedSum += r.score * weight;
            weightSum += weight;
            DebugFlags.log(TAG, r.day + " 行为得分 = " + r.score + ", 当天权重(" + decayRate + "^" + k + ") = " + weight);
        }
        double _score = weightSum == 0.0 ? 0 : weightedSum / weightSum;

        // 四舍五入保留4位小数
        weightedSum = Math.round(weightedSum * 10000.0) / 10000.0;
        weightSum = Math.round(weightSum * 10000.0) / 10000.0;
        _score = Math.round(_score * 10000.0) / 10000.0;
        DebugFlags.log(TAG, "计算加权平均分的结果：分子 = " + weightedSum + ", 分母 = " + weightSum + ", 最后加权平均得分 = " + _score);

        cachedScore = _score;
        return _score;
    }

    /**
     * 从列表中查找指定天的记录
     */
    private DailyScore findRecord(List<DailyScore> records, String day) {
        for (DailyScore r : records) {
            // The day argument must be non-null, because equals is called on it. The first
            // matching record wins if there are duplicates.
            if (r != null && day.equals(r.day)) {
                return r;
            }
        }
        return null;
    }

    /**
     * 将计算出的冷却间隔设置到插屏广告配置中
     */
    private void applyAdInterval() {
        // The interval is computed before reportCooldownConfig, so the report reads the values
        // that were just cached.
        int interval = computeCooldownInterval();
        AdsManagerHelper.getInstance().setAdsIntInterval(interval);
        // 上报冷却配置信息
        reportCooldownConfig();
    }

    private void saveDailyScores(List<DailyScore> records) {
        SharedPreferencesUtil.getInstance().setString(
                "SP_INTERSTITIAL_DAILY_SCORE",
                GsonHolder.gson.toJson(records)
        );
    }

    // ==================== 私有方法 ====================

    /**
     * 获取单例实例（双重检查锁定）
     *
     * @return InterstitialCooldownManager 实例
     */
    public static InterstitialCooldownManager getInstance() {
        if (instance == null) {
            synchronized (InterstitialCooldownManager.class) {
                if (instance == null) {
                    instance = new InterstitialCooldownManager();
                }
            }
        }
        return instance;
    }

    /**
     * 计算最终广告间隔秒数
     * 公式：cooldown = Math.max(interstitial_interval, TR) × R
     * <p>
     * interstitial_interval 为广告配置的插屏间隔，TR 为计算得到的总冷却时长，R 为个性化倍率
     */
    private int computeCooldownInterval() {
        if (cachedInterval != null) {
            return cachedInterval;
        }
        double R = computePersonalRate();
        int TR = computeTotalCooldown();

        // 获取配置的广告冷却时长
        int int_interval = AdsManagerHelper.getInstance().getInterstitialInterval();
        // Example: a configured interval of 30 s, TR 35 s and R 1.5 give max 35 × 1.5 = 52.5,
        // which rounds to 53. Because the larger value is taken, the behavioral result can only
        // lengthen the configured interval before the rate is applied.
        int cooldown = (int) Math.round(Math.max(int_interval, TR) * R);
        // 存起来，别下次还要算
        cachedInterval = cooldown;
        DebugFlags.log(TAG, "当前广告配置的插屏间隔秒数：" + int_interval + ", 计算得到的插屏间隔秒数：" + TR + ", 个性化倍率：" + R
                + ", 最后结果是 这两个秒数的最大值 * 个性化倍率 = " + cooldown);
        return cooldown;
    }

    /**
     * The executor is created on first use and then shared by every background event task.
     */
    private static ExecutorService getExecutor() {
        if (executor == null) {
            synchronized (InterstitialCooldownManager.class) {
                if (executor == null) {
                    executor = TaskScheduler.createExecutor(TAG);
                }
            }
        }
        return executor;
    }

    /**
     * 计算总冷却时长 = 基础冷却时长 + 行为调整时长
     */
    private int computeTotalCooldown() {
        // 获取基础冷却时间（秒）
        int baseCooldown = computeBaseCooldown();

        // 从分数配置中读取行为模式调整值
        int behaviorAdjustment = computeBehaviorAdjustment();

        // 总冷却时长
        int totalCooldown = baseCooldown + behaviorAdjustment;

        // The sum may fall below the base when the behavior adjustment is negative.
        // computeCooldownInterval then still takes the larger of this sum and the configured
        // interval.
        DebugFlags.log(TAG, "经过分析后并计算得出，基础冷却时间 = " + baseCooldown + ", 行为调整时长 = " + behaviorAdjustment
                + ", 二者之和 = " + totalCooldown + "秒");

        return totalCooldown;
    }

    /**
     * 记录用户行为事件
     *
     * @param eventType 行为类型（对应 action_type）
     */
    private synchronized void recordAction(int eventType) {
        // 查找行为对应的分数
        int score = 0;
        boolean ok = false;
        for (DiffuserConfig.ActionScore as : config.actions) {
            if (as != null && as.type == eventType) {
                score = as.score;
                ok = true;
                // 上报广告行为事件
                reportAdBehavior(eventType, score);
                break;
            }
        }


        // 更新当日行为得分记录
        String today = DisplayUtils.formatDate(System.currentTimeMillis(), "yyyy-MM-dd", TimeZone.getDefault());

        List<DailyScore> records = loadDailyScores();
        // If today is missing, it is appended at the tail, which keeps today as the last entry
        // that computeWeightedScore expects.
        DailyScore record = getOrCreateRecord(records, today);

        // 累加分数
        record.score += score;
        // 找到对应行为配置时，标记今日已有行为得分
        if (ok) {
            record.hasScored = true;
        }

        // 清理早于5天前的旧记录
        pruneOldRecords(records);

        saveDailyScores(records);

        DebugFlags.log(TAG, "事件类型 = " + eventType + ", 本次得分 = " + score + ", 当天(" + today
                + ")累计得分 = " + record.score);
    }

    /**
     * 计算行为调整时长
     * 根据加权平均分在 config.cdTimes 中查找匹配的调整值
     */
    private int computeBehaviorAdjustment() {
        if (cachedAddTime != null) {
            return cachedAddTime;
        }
        // 从后往前查找第一个 score <= weighted_avg 的调整值，没有匹配时取第一条规则
        List<DiffuserConfig.CdTimeRule> cdTimes = config.cdTimes;
        double weightedAvg = computeWeightedScore();
        // cdTimes must hold at least one element, since get(0) is the fallback when no rule's
        // score is at or below the average. Example rules (-5→60, 0→0, 5→-10) with an average of 3
        // scan backwards, reject 5 and pick 0→0.
        int add = cdTimes.get(0).time;
        for (int i = cdTimes.size() - 1; i >= 0; i--) {
            DiffuserConfig.CdTimeRule  mod = cdTimes.get(i);
            if (mod == null) {
                continue;
            }
            if (weightedAvg >= mod.score) {
                add = mod.time;
                break;
            }
        }

        DebugFlags.log(TAG, "加权平均得分 = " + weightedAvg + ", 对应的行为冷却调整 = " + add + "s");
        cachedAddTime = add;
        return add;
    }

    /**
     * 计算个性化倍率（根据完播率判断）
     * 公式：
     * - 若数据不足（总记录 < config.completePlayCount），返回默认值 1（不缓存）
     * - 否则：完播数 >= min(config.completePlayCount, 20) AND 完播率 >= config.completePlayRate → config.diffUserRate
     * - 否则 → 1
     */
    private double computePersonalRate() {
        if (cachedPersonalRate != null) {
            return cachedPersonalRate;
        }

        List<Boolean> records = loadCompletePlayRecords();
        double rate = 1;

        // 数据不足，不满足分析条件
        if (records.size() < config.completePlayCount) {
            DebugFlags.log(TAG, "总播放次数小于" + config.completePlayCount + "次，跳过计算完播率，用户个性化倍率使用默认值：1");
            return rate;
        }

        // 统计完播次数
        int completedCount = 0;
        for (boolean completed : records) {
            if (completed) {
                completedCount++;
            }
        }

        // 计算完播率
        double completedRate = (double) completedCount / records.size();

        boolean conditions;
        // Example: completePlayCount 30 sets the count threshold at min(30,20) = 20. With 24 of 30
        // completed the rate is 0.8, which passes a completePlayRate of 0.7 and yields
        // diffUserRate.
        boolean countConditions = completedCount >= Math.min(config.completePlayCount, 20);

        // 检查完播率
        boolean rateConditions = completedRate >= config.completePlayRate;

        // 两个条件都满足，使用配置的个性化倍率
        conditions = countConditions && rateConditions;
        if (conditions) {
            rate = config.diffUserRate;
        }

        DebugFlags.log(TAG, "完播次数 = " + completedCount + ", 完播率 = " + completedRate + ", 个性化倍率 = " + rate);

        cachedPersonalRate = rate;
        return rate;
    }

    /**
     * 加载完播记录（JSON 格式的布尔数组）
     */
    private List<Boolean> loadCompletePlayRecords() {
        // An empty string, a JSON null, or a parse failure all yield an empty mutable list. The
        // Arrays.asList copy below is wrapped in an ArrayList because callers add to and remove
        // from the result.
        String json = SharedPreferencesUtil.getInstance()
                .getString("SP_INTERSTITIAL_COMPLETE_PLAY_RECORDS", "");
        if (TextUtils.isEmpty(json)) {
            return new ArrayList<>();
        }
        try {
            Boolean[] arr = GsonHolder.gson.fromJson(json, Boolean[].class);
            if (arr == null) {
                return new ArrayList<>();
            }
            return new ArrayList<>(Arrays.asList(arr));
        } catch (Exception e) {
            DebugFlags.logError(TAG, "解析完播记录异常：" + e.getMessage());
            return new ArrayList<>();
        }
    }

    /**
     * 从本地读取每日行为得分记录
     */
    private List<DailyScore> loadDailyScores() {
        String json = SharedPreferencesUtil.getInstance().getString(
                "SP_INTERSTITIAL_DAILY_SCORE", "");
        if (TextUtils.isEmpty(json)) {
            return new ArrayList<>();
        }
        try {
            // Same fallback as the completion records. A corrupt stored value is treated as no
            // history and is replaced on the next save.
            DailyScore[] arr = GsonHolder.gson.fromJson(json, DailyScore[].class);
            if (arr == null) {
                return new ArrayList<>();
            }
            return new ArrayList<>(Arrays.asList(arr));
        } catch (Exception e) {
            DebugFlags.logError(TAG, "解析每日行为得分记录异常：" + e.getMessage());
            return new ArrayList<>();
        }
    }

    /**
     * 初始化每日得分记录
     * 从SP读取现有记录 + 补齐缺失天数，只保留最近6天（含今天）
     */
    private void initDailyScores() {
        // Existing records for the six target days are reused, and any other stored day is
        // dropped. The saved list is then exactly six entries, ordered oldest to today.
        List<DailyScore> existing = loadDailyScores();
        // 新列表从旧到新，共6天（5天前 ~ 今天）
        List<DailyScore> records = new ArrayList<>(6);
        // 5天前 → 4天前 → ... → 昨天 → 今天（i=5 最旧，i=0 今天）
        for (int i = 5; i >= 0; i--) {
            String day = dateForDaysAgo(i);
            DailyScore r = findRecord(existing, day);
            if (r == null) {
                r = createRecord(day);
            }
            records.add(r);
        }
        saveDailyScores(records);
    }

    private DailyScore getOrCreateRecord(List<DailyScore> records, String day) {
        DailyScore r = findRecord(records, day);
        if (r == null) {
            r = createRecord(day);
            records.add(r);
        }
        return r;
    }

    /**
     * 获取用户活跃天数（结果缓存）
     */
    private int getActiveDays() {
        if (cachedActiveDays != null) {
            return cachedActiveDays;
        }
        // The launch-day value is passed through LaunchDayTracker, and the count it returns is
        // what gets cached.
        int days = AppConfig2.getLauncherDays(UserAppHelper.getApplication());
        int count = LaunchDayTracker.getInstance().updateDayCount(days);
        cachedActiveDays = count;
        return count;
    }

    /**
     * 延迟记录：60秒后若应用在前台则记录事件类型
     * 想要撤销记录，传入上一次返回的 runnable 即可
     *
     * @param eventType       事件类型
     * @param pendingRunnable 上一次安排的记录任务，可为 null
     */
    private Runnable scheduleDelayedRecord(int eventType, Runnable pendingRunnable) {
        // 如果有待处理的任务，先取消
        if (pendingRunnable != null) {
            // Cancelling the earlier runnable means only the latest of repeated events within 60
            // seconds can produce a record.
            handler.removeCallbacks(pendingRunnable);
        }
        // 安排任务在 60 秒后执行
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                // This foreground check runs when the task fires, not when it was scheduled.
                if (UserAppHelper.isAppInForeground()) {
                    recordAction(eventType);
                }
            }
        };

        // postDelayed can be called from the executor thread, because the handler's looper is the
        // main one.
        handler.postDelayed(runnable, 1 * 60 * 1000);
        return runnable;
    }

    /**
     * 获取 N 天前的日期字符串（默认时区）
     */
    private String dateForDaysAgo(int days) {
        TimeZone tz = TimeZone.getDefault();
        Calendar cal = Calendar.getInstance(tz);
        // Adding a negative DAY_OF_YEAR rolls correctly across month and year boundaries.
        cal.add(Calendar.DAY_OF_YEAR, -days);
        return DisplayUtils.formatDate(cal.getTimeInMillis(), "yyyy-MM-dd", tz);
    }

    /**
     * 计算基础冷却时间
     * 根据用户活跃天数在激活天数配置中查找匹配的冷却时间
     */
    private int computeBaseCooldown() {
        if (cachedBaseCooldown != null) {
            return cachedBaseCooldown;
        }
        List<DiffuserConfig.InstallDayRule> installDays = config.installDays;
        int activeDays = getActiveDays();
        int base = 0;
        // Picks the last rule in list order whose day is at or below activeDays, and leaves base
        // at 0 if none qualifies. Example rules (0→10, 3→20, 7→30) with 5 active days give 20.
        for (int i = installDays.size() - 1; i >= 0; i--) {
            DiffuserConfig.InstallDayRule rule = installDays.get(i);
            if (rule == null) {
                continue;
            }
            if (activeDays >= rule.day) {
                base = rule.time;
                break;
            }
        }
        DebugFlags.log(TAG, "用户活跃天数 = " + activeDays + ", 基础冷却时长 = " + base + "s");
        // 存起来，别下次还要算
        cachedBaseCooldown = base;
        return base;
    }

    // ==================== 对外接口 ====================

    /**
     * 标记已进入过前台，之后的切到前台会被记录
     */
    public void markInForeground() {
        // Must be called before onSwitchToForeground will start recording foreground returns.
        isForeground = true;
    }

    /**
     * 切换到前台：记录当前切换前台的时间
     */
    public void onSwitchToForeground() {
        // 如果 isForeground == false，说明是冷启动进入前台，不记录
        if (!isForeground) {
            DebugFlags.log(TAG, "冷启动进入前台，非前后台切换，不记录冷却时间");
            return;
        }
        // 记录当前时间作为最近一次切换前台时间（ms）
        lastBackgroundTime = System.currentTimeMillis();
        DebugFlags.log(TAG, "用户切到前台，记录当前时间："
                + DisplayUtils.formatDate(lastBackgroundTime, "yyyy-MM-dd HH:mm:ss", TimeZone.getDefault()));
    }

    /**
     * 判断是否已过后台冷却保护期
     *
     * @return true=冷却已过，可以播放插屏; false=还在冷却保护期，不允许播
     */
    public boolean canShowInterstitial() {

        // 开关关闭：直接放行
        if (!CoolDownConfig.isDiffuserEnabled()) {
            return true;
        }

        // 前台时：不满足播放条件
        if (UserAppHelper.isAppInForeground()) {
            // A foreground app always fails this check. Only the background path compares elapsed
            // time.
            return false;
        }

        // 判断距上次切到前台是否已超过保护期
        long backAppTimeMillis = CoolDownConfig.getBackAppTimeMillis();
        // Example: a 30000 ms threshold with 45000 ms elapsed returns true, and exactly 30000 ms
        // returns false.
        long elapsed = System.currentTimeMillis() - lastBackgroundTime;
        // elapsed <= backAppTimeMillis 表示仍在保护期内，不满足播放条件
        boolean satisfied = elapsed > backAppTimeMillis;

        DebugFlags.log(TAG, "距上次切到前台已过 " + (elapsed / 1000.0) + "s, 间隔阈值 "
                + (backAppTimeMillis / 1000.0) + "s, 是否已过后台冷却保护期：" + satisfied);
        return satisfied;
    }

    /**
     * reportAdBehavior
     * 广告行为事件上报
     *
     * @param actionType 行为类型（对应 action_type）
     * @param adAdd      本次行为得分
     */
    public void reportAdBehavior(int actionType, int adAdd) {
        HashMap<String, Object> params = new HashMap<>(4);
        params.put("action_type", actionType);
        params.put("ad_add", adAdd);
        // 根据 actionType 判断是插屏还是激励广告
        String source = (actionType == 3 || actionType == 4 || actionType == 8) ? "interstitial" : "rewarded";
        params.put("source", source);
        AppInitHelper.report("ad_behavior_record", params);
    }


    /**
     * reportCooldownConfig
     * 冷却配置上报
     */
    public void reportCooldownConfig() {
        // After applyAdInterval these calls return cached values, so the reported figures match
        // the interval that was applied. The one exception is a personal rate that fell back to 1
        // without caching, which is recomputed here.
        HashMap<String, Object> params = new HashMap<>(8);
        // 最终广告间隔秒数
        params.put("cooldown_seconds", computeCooldownInterval());
        // 基础冷却时分
        params.put("base_time", computeBaseCooldown());
        // 行为调整时长
        params.put("add_time", computeBehaviorAdjustment());
        // 个性化倍率
        params.put("personal_rate", computePersonalRate());
        // 加权平均得分
        params.put("score", computeWeightedScore());
        // 活跃天数
        params.put("active_days", getActiveDays());
        // 事件动作
        params.put("action", "apply");

        AppInitHelper.report("ad_cooldown", params);
    }


    /**
     * refreshConfig
     * 刷新配置，补齐每日得分记录，应用计算后的广告间隔
     */
    public void refreshConfig() {
        // 功能开关关闭时不设置插屏间隔
        if (!CoolDownConfig.isDiffuserEnabled()) {
            DebugFlags.log(TAG, "功能开关：ad_insert_diffuser_switch = false，关闭设置广告插屏间隔");
            return;
        }
        // The new config affects only figures not yet cached. Any value computed earlier in the
        // process is still returned from its static cache.
        config = CoolDownConfig.fetchDiffuserConfig();
        // 补齐缺失天数
        initDailyScores();
        applyAdInterval();
    }


    /**
     * recordEvent5
     * 在后台线程记录行为事件 5
     */
    public void recordEvent5() {
        getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                // 功能开关关闭，不需要记录
                if (!CoolDownConfig.isDiffuserEnabled()) {
                    return;
                }
                recordAction(5);
            }
        });
    }


    /**
     * recordEvent4
     * 在后台线程记录行为事件 4
     */
    public void recordEvent4() {
        getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                // 功能开关关闭，不需要记录
                if (!CoolDownConfig.isDiffuserEnabled()) {
                    return;
                }
                recordAction(4);
            }
        });
    }

    /**
     * onAdEvent
     * 根据广告事件 eventId 记录行为分和完播记录
     * eventId: video_play、video_success、video_fail、video_click、insert_close
     *
     * @param eventId 广告事件标识
     */
    public void onAdEvent(String eventId) {
        // An empty id is rejected on the caller's thread before anything is queued.
        if (TextUtils.isEmpty(eventId)) {
            DebugFlags.log(TAG, "入参eventId 为空，新事件有误，跳过行为分计算流程");
            return;
        }
        getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                // 功能开关关闭，不需要记录
                if (!CoolDownConfig.isDiffuserEnabled()) {
                    return;
                }
                switch (eventId) {
                    case "video_play": {
                        // 检查是否有上次未结束的视频播放
                        boolean prevPending = SharedPreferencesUtil.getInstance().getBoolean("SP_INTERSTITIAL_PENDING_VIDEO_PLAY", false);
                        if (prevPending) {
                            // 上次视频未完成就又播放了新视频，记录上次的关闭事件
                            recordAction(6);
                            saveCompletePlayRecord(false);
                        }
                        // 设置当前状态为"视频播放中"
                        SharedPreferencesUtil.getInstance().setBoolean("SP_INTERSTITIAL_PENDING_VIDEO_PLAY", true);
                    }
                    break;
                    case "video_success": {
                        // 播放完成：重置视频未完成状态
                        SharedPreferencesUtil.getInstance().setBoolean("SP_INTERSTITIAL_PENDING_VIDEO_PLAY", false);

                        recordAction(2);

                        // 记录一次完播
                        saveCompletePlayRecord(true);

                        // 60秒后若仍在前台则记录事件 7
                        pendingVideoTask = scheduleDelayedRecord(7, pendingVideoTask);
                    }
                    break;
                    case "video_fail": {
                        // 立即把“视频播放中”状态清零并记录未完播
                        SharedPreferencesUtil.getInstance().setBoolean("SP_INTERSTITIAL_PENDING_VIDEO_PLAY", false);
                        saveCompletePlayRecord(false);

                        pendingVideoTask = scheduleDelayedRecord(7, pendingVideoTask);
                    }
                    break;
                    case "video_click":
                        // 视频点击时，立即记录行为
                        recordAction(1);
                        break;
                    case "insert_close": {
                        // 插屏关闭事件
                        recordAction(3);

                        // This uses its own pending slot, so a pending close record and a pending
                        // video record do not cancel each other.
                        pendingInsertCloseTask = scheduleDelayedRecord(8, pendingInsertCloseTask);
                    }
                    // Event ids not listed here are ignored without any record.
                    break;
                }
            }
        });
    }

}
