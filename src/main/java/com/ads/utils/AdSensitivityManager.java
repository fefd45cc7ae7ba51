/*
 * Sorts each interstitial slot (int1 and int4) into a high, normal or low tier by how often a
 * shown ad ends in a quick exit, and turns that tier into a cooldown multiplier. onInsertShow
 * counts a show and schedules two main-thread tasks: one sets a persisted flag after m seconds and
 * one clears it after n seconds. onInsertResolved cancels that window, and a flag still set when
 * checkLastSessionQuickExit runs is booked as one quick exit. The background and foreground hooks
 * pause and resume the window so that only foreground time counts. Once a batch of shows is
 * complete, tryEvaluate computes the rate, stores the new tier and resets the counters, which
 * getCdMult and getTier then read.
 */
package com.ads.utils;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;

import app.ads.bridge.StatisticFilter;
import lorveno.AdzBaseConfig;
import com.common.common.utils.AppInitHelper;
import com.common.common.utils.PriceFormatter;
import com.common.common.utils.SharedPreferencesUtil;
import com.jh.sdk.AdzManager;

import java.util.HashMap;
import java.util.concurrent.ConcurrentHashMap;

public class AdSensitivityManager {

	private static final String TAG = "AdsSensitivityManager  ";
	public static final String TIER_NORMAL = "normal";
	public static final String TIER_HIGH = "high";
	public static final String TIER_LOW = "low";

	private static final String SLOT_INT1 = "int1";
	private static final String SLOT_INT4 = "int4";

	/**
	 * These suffixes are appended to the slot name to form SharedPreferences keys, so "int1" and
	 * KEY_QUICK_EXIT_FLAG give "int1_quick_exit_flag" and each slot keeps separate counters.
	 */
	private static final String KEY_QUICK_EXIT_FLAG = "_quick_exit_flag";
	private static final String KEY_BATCH_SHOW_COUNT = "_batch_show_count";
	private static final String KEY_BATCH_QUICK_COUNT = "_batch_quick_count";
	private static final String KEY_CURRENT_TIER = "_current_tier";

	/**
	 * getCdMult falls back to these multipliers when cd_mult_high or cd_mult_low is missing or out
	 * of its allowed range.
	 */
	private static final float DEFAULT_CD_MULT_HIGH = 1.3f;
	private static final float DEFAULT_CD_MULT_LOW = 0.8f;
	private static final float CD_MULT_NORMAL = 1.0f;

	/**
	 * The field is volatile so the double-checked locking in getInstance never hands out a partly
	 * built instance.
	 */
	private static volatile AdSensitivityManager instance;

	/**
	 * The handler is bound to the main looper, so the arm and clear tasks run on the main thread.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper());
	/**
	 * Each slot creates its arm and clear Runnables once and reuses them, so
	 * handler.removeCallbacks can find and cancel the pending copy before a new one is posted.
	 */
	private final ConcurrentHashMap<String, Runnable> quickExitArmTasks = new ConcurrentHashMap<String, Runnable>();

	private final ConcurrentHashMap<String, Runnable> quickExitClearTasks = new ConcurrentHashMap<String, Runnable>();
	/**
	 * This map holds the elapsedRealtime at which the current foreground stretch of a slot's
	 * window began; an entry means the window is running.
	 */
	private final ConcurrentHashMap<String, Long> quickExitWindowStartTimes = new ConcurrentHashMap<String, Long>();
	/**
	 * This map holds the foreground milliseconds from earlier stretches of the window; an entry
	 * with no start time means the window is frozen in the background.
	 */
	private final ConcurrentHashMap<String, Long> quickExitWindowPassedMs = new ConcurrentHashMap<String, Long>();
	/**
	 * The tier cache mirrors the persisted tier so reads skip SharedPreferences after the first
	 * load.
	 */
	private final ConcurrentHashMap<String, String> tierCache = new ConcurrentHashMap<String, String>();

	private static final int DEFAULT_SHOW_BATCH_SIZE = 5;

	private static final int MAX_SHOW_BATCH_SIZE = 20;
	private static final float DEFAULT_RATE_HIGH = 0.20f;
	private static final float DEFAULT_RATE_LOW_MAX = 0.1f;
	private static final float DEFAULT_RATE_LOW_MIN = 0.0f;
	private static final int MAX_QUICK_EXIT_TIME = 60;
	private static final int DEFAULT_QUICK_EXIT_M = 5;
	private static final int DEFAULT_QUICK_EXIT_N = 15;

	private AdSensitivityManager() {
	}

	public static AdSensitivityManager getInstance() {
		if (instance == null) {
			synchronized (AdSensitivityManager.class) {
				if (instance == null) {
					instance = new AdSensitivityManager();
				}
			}
		}
		return instance;
	}

	/**
	 * Any slot other than int4, including null, maps to the INTERSTITAL config.
	 */
	private String getSlotAdzCode(String slot) {
		return SLOT_INT4.equals(slot) ? "INTERSTITAL4" : "INTERSTITAL";
	}

	/**
	 * Returns an empty string when the ad code has no config or no custom params, and callers
	 * treat that as "use the default".
	 */
	public static String readParam(String adzCode, String key) {
		AdzBaseConfig config = AdzManager.getInstance().getAdsConfig(adzCode);
		if (config != null && config.customParams != null) {
			return PriceFormatter.valueOrDefault(config.customParams.get(key), "");
		}
		return "";
	}

	/**
	 * Parses "m,n" seconds from quick_exit_time, where 0 <= m < n <= 60 must hold. For example
	 * "3,10" gives {3,10}, while "8,5" or "5,90" fall back to {5,15}. A value without exactly two
	 * parts leaves the defaults untouched, and an unparsable part becomes -1, which then fails the
	 * range check.
	 */
	private int[] getQuickExitTime(String slot) {
		int quickExitM = DEFAULT_QUICK_EXIT_M;
		int quickExitN = DEFAULT_QUICK_EXIT_N;
		String adzCode = getSlotAdzCode(slot);
		String mergedParam = readParam(adzCode, "quick_exit_time");
		if (!TextUtils.isEmpty(mergedParam)) {
			String[] mergedParamArr = mergedParam.split(",");
			if (mergedParamArr.length == 2) {
				quickExitM = PriceFormatter.parseInt(mergedParamArr[0].trim(), -1);
			}
			if (mergedParamArr.length == 2) {
				quickExitN = PriceFormatter.parseInt(mergedParamArr[1].trim(), -1);
			}
			if (quickExitM < 0 || quickExitN > MAX_QUICK_EXIT_TIME || quickExitM >= quickExitN) {
				log(" getQuickExitTime quick_exit_time 配置非法，回退默认值 " + mergedParam);
				quickExitM = DEFAULT_QUICK_EXIT_M;
				quickExitN = DEFAULT_QUICK_EXIT_N;
			}
		}
		return new int[]{quickExitM, quickExitN};
	}

	/**
	 * Returns {rateHigh, lowMin, lowMax}, and any invalid piece resets all three together. For
	 * example rate_high "0.3" with rate_low "0.05,0.15" is kept. rate_low "0.1,0.4" under the
	 * default high of 0.2 fails the check lowMax > rateHigh, so the result becomes {0.2, 0.0,
	 * 0.1}. The check keeps the low band at or below the high threshold, so the two tiers never
	 * overlap.
	 */
	private float[] getRateThresholds(String slot) {
		String adzCode = getSlotAdzCode(slot);
		float rateHigh = PriceFormatter.parseFloat(readParam(adzCode, "rate_high"), DEFAULT_RATE_HIGH);
		float rateLowMin = DEFAULT_RATE_LOW_MIN;
		float rateLowMax = DEFAULT_RATE_LOW_MAX;
		boolean legal = true;
		String rateLowParam = readParam(adzCode, "rate_low");
		if (!TextUtils.isEmpty(rateLowParam)) {
			String[] rateLowParamArray = rateLowParam.split(",");
			if (rateLowParamArray.length == 2) {
				rateLowMin = PriceFormatter.parseFloat(rateLowParamArray[0].trim(), -1f);
				rateLowMax = PriceFormatter.parseFloat(rateLowParamArray[1].trim(), -1f);
			} else {
				legal = false;
			}
		}
		if (legal && (rateHigh <= 0f || rateHigh >= 1f || rateLowMin < 0f || rateLowMax <= rateLowMin
				|| rateLowMax > 1f || rateLowMax > rateHigh)) {
			legal = false;
		}
		if (!legal) {
			log(" getRateThresholds rate配置非法，整组回退默认值 rateHigh " + rateHigh + " rate_low配置 "
					+ rateLowParam);
			rateHigh = DEFAULT_RATE_HIGH;
			rateLowMin = DEFAULT_RATE_LOW_MIN;
			rateLowMax = DEFAULT_RATE_LOW_MAX;
		}
		return new float[]{rateHigh, rateLowMin, rateLowMax};
	}

	/**
	 * Accepts a batch size from 1 to 20 and uses 5 otherwise; the lower bound also keeps
	 * tryEvaluate from dividing by zero.
	 */
	private int getShowBatchSize(String slot) {
		String adzCode = getSlotAdzCode(slot);
		int showBatchSize = PriceFormatter.parseInt(readParam(adzCode, "show_batch_size"), DEFAULT_SHOW_BATCH_SIZE);
		if (showBatchSize <= 0 || showBatchSize > MAX_SHOW_BATCH_SIZE) {
			log(" getShowBatchSize show_batch_size 配置非法，回退默认值 " + showBatchSize);
			showBatchSize = DEFAULT_SHOW_BATCH_SIZE;
		}
		return showBatchSize;
	}

	/**
	 * Unknown ad codes return null, which makes the public entry points ignore them.
	 */
	private String getSlot(String adzCode) {
		if (TextUtils.equals(adzCode, "INTERSTITAL")) {
			return SLOT_INT1;
		}
		if (TextUtils.equals(adzCode, "INTERSTITAL4")) {
			return SLOT_INT4;
		}
		return null;
	}

	/**
	 * Loads the tier lazily from preferences. A missing or unrecognised stored value is treated as
	 * normal and cached as normal.
	 */
	private String getTierBySlot(String slot) {
		String tier = tierCache.get(slot);
		if (TextUtils.isEmpty(tier)) {
			tier = SharedPreferencesUtil.getInstance().getString(slot + KEY_CURRENT_TIER, TIER_NORMAL);
			if (!TIER_HIGH.equals(tier) && !TIER_LOW.equals(tier)) {
				tier = TIER_NORMAL;
			}
			tierCache.put(slot, tier);
		}
		return tier;
	}

	/**
	 * The rate is reported rounded to two decimals, so 0.3333 is sent as 33 / 100.0 = 0.33.
	 */
	private void reportTierChange(String slot, String preTier, String currentTier, float quickExitRate) {
		String adzCode = getSlotAdzCode(slot);
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("pre_tier", preTier);
		params.put("current_tier", currentTier);
		params.put("adzCode", adzCode);
		params.put("quick_exit_rate", Math.round(quickExitRate * 100f) / 100.0);
		AppInitHelper.reportEvent("ads_sdk_test", params, 1, 4);
		log(" reportTierChange 敏感度变化上报 pre_tier " + preTier + " current_tier " + currentTier
				+ " adzCode " + adzCode + " quick_exit_rate " + quickExitRate);
	}

	/**
	 * Does nothing until the batch has reached the batch size. After that it resets both counters
	 * whether or not the tier changed, so each batch is judged on its own.
	 */
	private void tryEvaluate(String slot) {
		SharedPreferencesUtil sp = SharedPreferencesUtil.getInstance();
		int batchShowCount = sp.getInt(slot + KEY_BATCH_SHOW_COUNT, 0);
		if (batchShowCount < getShowBatchSize(slot)) {
			return;
		}
		int batchQuickCount = sp.getInt(slot + KEY_BATCH_QUICK_COUNT, 0);
		float quickExitRate = (float) batchQuickCount / (float) batchShowCount;
		float[] thresholds = getRateThresholds(slot);
		String currentTier;
		// With the defaults and a batch of 5: one quick exit gives 0.2, which is at least 0.2, so
		// the tier is high. Zero quick exits gives 0.0, which lies in [0, 0.1), so the tier is
		// low. Any rate from 0.1 up to below 0.2 stays normal.
		if (quickExitRate >= thresholds[0]) {
			currentTier = TIER_HIGH;
		} else if (quickExitRate >= thresholds[1] && quickExitRate < thresholds[2]) {
			currentTier = TIER_LOW;
		} else {
			currentTier = TIER_NORMAL;
		}
		String preTier = getTierBySlot(slot);
		log(" tryEvaluate slot " + slot + " 批内展示数 " + batchShowCount + " 批内秒退数 " + batchQuickCount
				+ " 秒退率 " + quickExitRate + " preTier " + preTier + " newTier " + currentTier);
		if (!TextUtils.equals(currentTier, preTier)) {
			reportTierChange(slot, preTier, currentTier, quickExitRate);
			tierCache.put(slot, currentTier);
			sp.setString(slot + KEY_CURRENT_TIER, currentTier);
			// A change of int1's tier also updates the interstitial anchor level from the current
			// StatisticFilter mode level.
			if (SLOT_INT1.equals(slot)) {
				InterstitialRulesUtil.getInstance().updateAnchorLevel(StatisticFilter.getInstance().getModeLevel());
			}
		}
		sp.setInt(slot + KEY_BATCH_SHOW_COUNT, 0);
		sp.setInt(slot + KEY_BATCH_QUICK_COUNT, 0);
	}

	/**
	 * Only int1 and int4 codes get extra props. int4's cooldown is added before the stable-mode
	 * check, so in stable mode it is the only prop added. int1's cooldown is added only in time
	 * mode and only when the interval is above 5.
	 */
	public void attachReportProps(HashMap<String, Object> reportProps, String adzCode) {
		if (reportProps == null)
			return;
		String slot = getSlot(adzCode);
		if (slot == null)
			return;

		if (SLOT_INT4.equals(slot)) {
			reportProps.put("cooldown_seconds", SessionIntervalProvider.getSessionInt4ShowIntervalTime());
		}

		if (InterstitialRulesUtil.isStableMode()) {
			return;
		}
		reportProps.put("current_tier", getTier(adzCode));
		if (SLOT_INT1.equals(slot) && InterstitialRulesUtil.isTimeMode()) {
			int time1 = SessionIntervalProvider.getSessionInt1ShowIntervalTime();
			if (time1 > 5) {
				reportProps.put("cooldown_seconds", time1);
			}
		}
	}

	/**
	 * A flag still set here means a window was armed at m but neither cleared at n nor resolved,
	 * so it counts as one quick exit. tryEvaluate runs for each slot even when no flag was found.
	 */
	public void checkLastSessionQuickExit() {
		if (InterstitialRulesUtil.isStableMode()) {
			return;
		}
		SharedPreferencesUtil sp = SharedPreferencesUtil.getInstance();
		String[] slots = new String[]{SLOT_INT1, SLOT_INT4};
		for (String slot : slots) {
			if (sp.getBoolean(slot + KEY_QUICK_EXIT_FLAG, false)) {
				int q = sp.getInt(slot + KEY_BATCH_QUICK_COUNT, 0) + 1;
				sp.setInt(slot + KEY_BATCH_QUICK_COUNT, q);
				sp.setBoolean(slot + KEY_QUICK_EXIT_FLAG, false);
				log(" checkLastSessionQuickExit 检测到残留flag，秒退落账 slot " + slot + " 批内秒退数 " + q);
			}
			tryEvaluate(slot);
		}
	}

	/**
	 * Every show restarts the window: old tasks are removed before the new ones are posted, and
	 * foreground time from an earlier show is dropped. With the defaults the flag is true from 5 s
	 * to 15 s after the show. The clear task also calls tryEvaluate, so a batch can complete when
	 * the window ends.
	 */
	public void onInsertShow(String adzCode) {
		String slot = getSlot(adzCode);
		if (slot == null)
			return;
		if (InterstitialRulesUtil.isStableMode()) {
			return;
		}
		SharedPreferencesUtil sp = SharedPreferencesUtil.getInstance();
		int show = sp.getInt(slot + KEY_BATCH_SHOW_COUNT, 0) + 1;
		sp.setInt(slot + KEY_BATCH_SHOW_COUNT, show);

		quickExitWindowPassedMs.remove(slot);
		quickExitWindowStartTimes.put(slot, SystemClock.elapsedRealtime());
		Runnable arm = quickExitArmTasks.get(slot);
		if (arm == null) {
			arm = new Runnable() {
				@Override
				public void run() {
					SharedPreferencesUtil.getInstance().setBoolean(slot + KEY_QUICK_EXIT_FLAG, true);
					log(" 到达秒退判定窗口起点m，置位秒退flag slot " + slot);
				}
			};
			quickExitArmTasks.put(slot, arm);
		}
		Runnable clear = quickExitClearTasks.get(slot);
		if (clear == null) {
			clear = new Runnable() {
				@Override
				public void run() {
					SharedPreferencesUtil.getInstance().setBoolean(slot + KEY_QUICK_EXIT_FLAG, false);
					quickExitWindowStartTimes.remove(slot);
					quickExitWindowPassedMs.remove(slot);
					log(" 超过秒退判定窗口终点n，清除秒退flag slot " + slot );
					tryEvaluate(slot);
				}
			};
			quickExitClearTasks.put(slot, clear);
		}
		int[] time = getQuickExitTime(slot);
		int m = time[0];
		int n = time[1];
		handler.removeCallbacks(arm);
		handler.removeCallbacks(clear);
		handler.postDelayed(arm, m * 1000L);
		handler.postDelayed(clear, n * 1000L);
		log(" onInsertShow slot " + slot + " 批内展示数 " + show + " 秒退窗口(m,n) " + m + "," + n);
	}

	/**
	 * Resolving the ad cancels the pending tasks and clears the flag, so this show counts only as
	 * a show and not as a quick exit.
	 */
	public void onInsertResolved(String adzCode) {
		String slot = getSlot(adzCode);
		if (slot == null)
			return;
		if (InterstitialRulesUtil.isStableMode()) {
			return;
		}
		removeQuickExitTasks(slot);
		SharedPreferencesUtil.getInstance().setBoolean(slot + KEY_QUICK_EXIT_FLAG, false);
		quickExitWindowStartTimes.remove(slot);
		quickExitWindowPassedMs.remove(slot);
		log(" onInsertResolved 正常消费广告，清除秒退flag slot " + slot);
		tryEvaluate(slot);
	}

	/**
	 * Freezes each running window by adding the elapsed foreground time and cancelling its tasks.
	 * For example, a show at 0 s followed by going to the background at 7 s stores 7000 ms. A flag
	 * already set by the arm task stays set, so if the process ends in the background, the next
	 * checkLastSessionQuickExit books a quick exit.
	 */
	public void onAppEnterBackground() {
		String[] slots = new String[]{SLOT_INT1, SLOT_INT4};
		for (String slot : slots) {
			Long sStart = quickExitWindowStartTimes.remove(slot);
			if (sStart == null) {
				continue;
			}
			Long sPassed = quickExitWindowPassedMs.get(slot);
			long newPassed = (sPassed == null ? 0L : sPassed) + (SystemClock.elapsedRealtime() - sStart);
			removeQuickExitTasks(slot);
			quickExitWindowPassedMs.put(slot, newPassed);
			log(" onAppEnterBackground 秒退窗口冻结 slot " + slot + " 已累计前台时长ms " + newPassed);
		}
	}

	/**
	 * Resumes only frozen windows. With m=5, n=15 and 3000 ms already passed, the arm task is
	 * posted in 2000 ms and the clear task in 12000 ms. With 7000 ms passed, the arm task is not
	 * reposted because it already ran, and clear is posted in 8000 ms. The passed total is kept so
	 * that the next freeze adds to it.
	 */
	public void onAppEnterForeground() {
		String[] slots = new String[]{SLOT_INT1, SLOT_INT4};
		for (String slot : slots) {
			Long passed = quickExitWindowPassedMs.get(slot);
			if (passed == null || quickExitWindowStartTimes.containsKey(slot)) {
				continue;
			}
			int[] time = getQuickExitTime(slot);
			int m = time[0];
			int n = time[1];
			long remainClearMs = n * 1000L - passed;
			if (remainClearMs <= 0) {
				SharedPreferencesUtil.getInstance().setBoolean(slot + KEY_QUICK_EXIT_FLAG, false);
				quickExitWindowPassedMs.remove(slot);
				log(" onAppEnterForeground 剩余窗口不足，按超时清除秒退flag slot " + slot + " 已累计前台时长ms " + passed);
				tryEvaluate(slot);
				continue;
			}
			long remainArmMs = m * 1000L - passed;
			Runnable arm = quickExitArmTasks.get(slot);
			if (remainArmMs > 0 && arm != null) {
				handler.postDelayed(arm, remainArmMs);
			}
			Runnable clear = quickExitClearTasks.get(slot);
			if (clear != null) {
				handler.postDelayed(clear, remainClearMs);
			}
			quickExitWindowStartTimes.put(slot, SystemClock.elapsedRealtime());
			log(" onAppEnterForeground 秒退窗口恢复计时 slot " + slot + " 已累计前台时长ms " + passed
					+ " 剩余置位ms " + remainArmMs + " 剩余清除ms " + remainClearMs);
		}
	}

	/**
	 * Cancels only the pending tasks; the flag and timing maps are left for the caller to handle.
	 */
	private void removeQuickExitTasks(String slot) {
		Runnable arm = quickExitArmTasks.get(slot);
		if (arm != null) {
			handler.removeCallbacks(arm);
		}
		Runnable clear = quickExitClearTasks.get(slot);
		if (clear != null) {
			handler.removeCallbacks(clear);
		}
	}

	/**
	 * The high tier uses cd_mult_high only when it is at least 1, and the low tier uses
	 * cd_mult_low only when it lies in (0, 1]. For example, cd_mult_high "0.9" yields 1.3. Normal
	 * tiers and unknown ad codes yield 1.0.
	 */
	public float getCdMult(String adzCode) {
		String slot = getSlot(adzCode);
		if (slot == null)
			return CD_MULT_NORMAL;
		String tier = getTierBySlot(slot);
		if (TIER_HIGH.equals(tier)) {

			float multHigh = PriceFormatter.parseFloat(readParam(getSlotAdzCode(slot), "cd_mult_high"), DEFAULT_CD_MULT_HIGH);
			return multHigh < 1f ? DEFAULT_CD_MULT_HIGH : multHigh;
		} else if (TIER_LOW.equals(tier)) {
			float multLow = PriceFormatter.parseFloat(readParam(getSlotAdzCode(slot), "cd_mult_low"), DEFAULT_CD_MULT_LOW);
			return (multLow <= 0f || multLow > 1f) ? DEFAULT_CD_MULT_LOW : multLow;
		}
		return CD_MULT_NORMAL;
	}

	public String getTier(String adzCode) {
		String slot = getSlot(adzCode);
		if (slot == null)
			return TIER_NORMAL;
		return getTierBySlot(slot);
	}

	private static void log(String msg) {
	}

	/**
	 * Runs only in stable mode and resets the anchor level on every such call. For each slot it
	 * cancels timers and drops timing state, and it rewrites preferences only when some flag,
	 * counter or tier differs from its default.
	 */
	public void resetSensitivityData() {
		if (!InterstitialRulesUtil.isStableMode()) {
			return;
		}
		SharedPreferencesUtil sp = SharedPreferencesUtil.getInstance();
		InterstitialRulesUtil.getInstance().resetAnchorLevel();
		String[] slots = new String[]{SLOT_INT1, SLOT_INT4};
		for (String slot : slots) {
			removeQuickExitTasks(slot);
			quickExitWindowStartTimes.remove(slot);
			quickExitWindowPassedMs.remove(slot);
			boolean hasData = sp.getBoolean(slot + KEY_QUICK_EXIT_FLAG, false)
					|| sp.getInt(slot + KEY_BATCH_SHOW_COUNT, 0) != 0
					|| sp.getInt(slot + KEY_BATCH_QUICK_COUNT, 0) != 0
					|| !TIER_NORMAL.equals(sp.getString(slot + KEY_CURRENT_TIER, TIER_NORMAL));
			if (hasData) {
				sp.setBoolean(slot + KEY_QUICK_EXIT_FLAG, false);
				sp.setInt(slot + KEY_BATCH_SHOW_COUNT, 0);
				sp.setInt(slot + KEY_BATCH_QUICK_COUNT, 0);
				sp.setString(slot + KEY_CURRENT_TIER, TIER_NORMAL);
				tierCache.put(slot, TIER_NORMAL);
				log(" resetSensitivityData 稳定模式重置历史统计 slot " + slot);
			}
		}
	}

	/**
	 * Gathers the mode, cooldown intervals, anchor level and, for each slot, the flag, counters,
	 * tier, multiplier and effective parameters into log messages.
	 */
	public void dumpStateForTest() {
		SharedPreferencesUtil sp = SharedPreferencesUtil.getInstance();
		log(" ===TIER-STATE=== int1_strategy " + InterstitialRulesUtil.getInt1Strategy() + " 稳定模式 " + InterstitialRulesUtil.isStableMode()
				+ " 插屏1模式2最近计算间隔 " + SessionIntervalProvider.getSessionInt1ShowIntervalTime()
				+ " 插屏4最近计算间隔 " + SessionIntervalProvider.getSessionInt4ShowIntervalTime()
				+ " 模式1关卡锚点(-1未设置) " + InterstitialRulesUtil.getInstance().getAnchorLevel());
		String[] slots = new String[]{SLOT_INT1, SLOT_INT4};
		for (String s : slots) {
			int[] time = getQuickExitTime(s);
			float[] thr = getRateThresholds(s);
			log(" ===TIER-STATE=== [" + s + "] 秒退flag " + sp.getBoolean(s + KEY_QUICK_EXIT_FLAG, false)
					+ " 批内展示数 " + sp.getInt(s + KEY_BATCH_SHOW_COUNT, 0) + " 批内秒退数 " + sp.getInt(s + KEY_BATCH_QUICK_COUNT, 0)
					+ " 当前tier " + getTierBySlot(s) + " 当前CD倍率 " + getCdMult(getSlotAdzCode(s)));
			log(" ===TIER-STATE=== [" + s + "] 生效参数 秒退窗口(m,n) " + time[0] + "," + time[1]
					+ " 批大小 " + getShowBatchSize(s) + " 秒退率阈值 high " + thr[0] + " 低敏区间["
					+ thr[1] + "," + thr[2] + ") 秒退窗口已累计前台时长ms " + quickExitWindowPassedMs.get(s)
					+ " 秒退窗口本段起点 " + quickExitWindowStartTimes.get(s));
		}
	}
}
