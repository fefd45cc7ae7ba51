/*
 * Tracks an average eCPM per ad type, using sample counts, day counts and price ranges configured
 * in AdzManager. saveEcpmValue collects samples in memory and, once enough exist, stores their
 * scaled average in SharedPreferences and counts moves between configured price ranges.
 * getSpEcpmValue drops the in-memory samples, clears the stored value once the configured number
 * of days has passed, and returns it. Each call to resetEcpmUpdateTimesAndReportNewEvent after the
 * first reports each type's range-change count and then zeroes it. All state lives in the
 * singleton returned by getInstance.
 */
package com.ads.utils;

import android.text.TextUtils;

import com.common.common.utils.AppInitHelper;
import com.common.common.utils.DisplayUtils;
import com.common.common.utils.PriceFormatter;
import com.common.common.utils.SharedPreferencesUtil;
import com.jh.sdk.AdzManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class EcpmValueManager {

    /**
     * Volatile so the double-checked locking in getInstance publishes a fully constructed
     * instance.
     */
    private static volatile EcpmValueManager mInstance;

    private static final String TAG = "AdsValue";
    /**
     * SharedPreferences keys get the ad type appended, e.g. "key_ecpm1" or "key_ecpm_time4"; the
     * stored value "0" means no average is held.
     */
    private final String KEY_ECPM = "key_ecpm";
    private final String KEY_ECPM_KEEP_TIME = "key_ecpm_time";
    private final String KEY_ECPM_DEFAULT_VALUE = "0";
    private final String KEY_NEW_EVENT = "ecpm_up_time";
    /**
     * Per ad type, recent eCPM samples with the newest at index 0; only types 1 and 4 have lists,
     * so samples for other types are dropped.
     */
    private HashMap<Integer, List<Double>> ecpmMap = new HashMap<>();
    /**
     * Raw range string from the configured levels (e.g. "1,5") that the latest average fell in;
     * empty until a range has been matched.
     */
    private String currentIntEcpmLevel = "";
    private String currentVideoEcpmLevel = "";
    /**
     * Range changes counted since the last report, per type.
     */
    private int intEcpmUpdateTimes = 0;
    private int videoEcpmUpdateTimes = 0;
    /**
     * Report intervals counted per type, sent as "_cycle".
     */
    private int intTimeCount = 0;
    private int videoTimeCount = 0;
    /**
     * False until the first call to the public reset method, which only sets it.
     */
    private boolean isUpdateTimeCount = false;

    private EcpmValueManager() {
        init();
    }

    public static EcpmValueManager getInstance() {
        if (mInstance == null) {
            synchronized (EcpmValueManager.class) {
                if (mInstance == null) {
                    mInstance = new EcpmValueManager();
                }
            }
        }
        return mInstance;
    }

    private void init() {
        // 广告类型：1 对应插屏，4 对应视频
        ecpmMap.put(1, new ArrayList<Double>());
        ecpmMap.put(4, new ArrayList<Double>());
    }

    /**
     * 保存当前观测时间内的ecpm
     */
    public void saveEcpmValue(int adType, double ecpmValue) {
        // 未配置ecpm价格分层，不需要计算
        if (!needCalculatAdsEcpm(adType))
            return;

        List<Double> list = ecpmMap.get(adType);
        // Zero samples are skipped. The list is not trimmed here, only emptied by getSpEcpmValue,
        // and the average uses just the newest calculationTimes entries.
        if (list != null && ecpmValue != 0) {
            list.add(0, ecpmValue);
            int calculationTimes = AdzManager.getInstance().getCalculationTimes(adType);
            // 未配置计算周期内显示次数，不需要计算
            if (calculationTimes == 0)
                return;

            // Example: with calculationTimes 3 and newest samples 0.002, 0.003 and 0.004, the sum
            // 0.009 gives (0.009 * 1000) / 3, roughly 3.0, as the stored eCPM.
            if (list.size() >= calculationTimes) {
                double ecpmSum = 0;
                for (int i = 0; i < calculationTimes; i++) {
                    ecpmSum += list.get(i);
                }
                // Read before this save overwrites it. The start time is written only while the
                // stored value is the default "0", that is, before the first average or after
                // isBeyondResetPeriod cleared it, so it marks the start of the current period.
                String spEcpm = SharedPreferencesUtil.getInstance().getString(KEY_ECPM + adType, KEY_ECPM_DEFAULT_VALUE);
                // 尚未保存ecpm时，记录计算周期开始时间
                if (KEY_ECPM_DEFAULT_VALUE.equals(spEcpm)) {
                    long now = System.currentTimeMillis();
                    String dateString = PriceFormatter.format(now);
                    SharedPreferencesUtil.getInstance().setString(KEY_ECPM_KEEP_TIME + adType, dateString);
                }
                // 计算ecpm
                double ecpm = (ecpmSum * 1000) / calculationTimes;
                // ecpm是否更新到新的档位
                boolean isEcpmLevelsUpdate = isEcpmLevelsUpdate(adType, ecpm);
                // 记录ecpm更新版本速率
                if (isEcpmLevelsUpdate) {
                    addEcpmUpdateTimes(adType);
                }
                // 保存ecpm
                SharedPreferencesUtil.getInstance().setString(KEY_ECPM + adType, PriceFormatter.format(ecpm));
            }

        }

    }

    /**
     * 上报ecpm更新次数并重置，首次调用只做标记
     */
    public void resetEcpmUpdateTimesAndReportNewEvent() {
        // The first call only raises the flag, so nothing is reported or reset; later calls handle
        // types 1 and 4 in turn, counting the interval before reporting and zeroing the change
        // count after it.
        if (!isUpdateTimeCount()) {
            setUpdateTimeCount(true);
        } else {
            resetEcpmUpdateTimesAndReportNewEvent(1);
            resetEcpmUpdateTimesAndReportNewEvent(4);
        }

    }

    /**
     * 增加统计周期计数，上报本周期ecpm更新次数后重置更新次数
     */
    private void resetEcpmUpdateTimesAndReportNewEvent(int adType) {
        // 统计
        addTimeCount(adType);
        // 上报timeCount ecpm更新周期内的ecpm更新次数
        adsOnNewEvent(adType);
        // 重置
        resetEcpmUpdateTimes(adType);
    }

    /**
     * 增加统计周期计数，上报event时使用
     */
    private void addTimeCount(int adType) {
        if (adType == 1) {
            setIntTimeCount(getIntTimeCount() + 1);
        }
        if (adType == 4) {
            setVideoTimeCount(getVideoTimeCount() + 1);
        }
    }

    /**
     * 广告reset统计
     */
    private void adsOnNewEvent(int adType) {
        // Reports only when the type is fully configured and a level has been matched. Otherwise
        // the interval counter is zeroed, so the next event sent carries "_cycle" 1.
        if (needCalculatAdsEcpm(adType) && !TextUtils.isEmpty(getCurrentEcpmLevel(adType))) {
            HashMap<String, Object> eventValues = new HashMap<>();
            eventValues.put("count", getEcpmUpdateTimes(adType));// 更新次数
            eventValues.put("adz_type", adType);// 广告类型
            eventValues.put("_cycle", getTimeCount(adType));// 第几次统计了
            eventValues.put("interval_time", AdzManager.getInstance().getConfigRateSpaceTime());// reset时间间隔
            AppInitHelper.reportNewEvent(KEY_NEW_EVENT, eventValues, 1);
        } else {
            resetTimeCount(adType);
        }
    }

    /**
     * All three AdzManager settings are required: a non-zero day count, a non-zero sample count
     * and at least one price level.
     */
    private boolean needCalculatAdsEcpm(int adType) {
        // 未配置计算周期
        if (AdzManager.getInstance().getCalculationDays(adType) == 0)
            return false;
        // 未配置计算周期内显示次数
        if (AdzManager.getInstance().getCalculationTimes(adType) == 0)
            return false;
        // 未配置ecpm价格分层，不需要计算
        List<String> adsEcpmPriceLevels = AdzManager.getInstance().getEcpmLevels(adType);
        if (adsEcpmPriceLevels == null || adsEcpmPriceLevels.size() == 0)
            return false;
        return true;
    }

    /**
     * Types other than 1 and 4 read as 0 and writes to them are ignored; the same holds for the
     * other per-type helpers below.
     */
    private int getEcpmUpdateTimes(int adType) {
        if (adType == 1) {
            return getIntEcpmUpdateTimes();
        }
        if (adType == 4) {
            return getVideoEcpmUpdateTimes();
        }
        return 0;
    }

    /**
     * 增加本次采样间隔内ecpm更新次数
     */
    private void addEcpmUpdateTimes(int adType) {
        if (adType == 1) {
            setIntEcpmUpdateTimes(getIntEcpmUpdateTimes() + 1);
        }
        if (adType == 4) {
            setVideoEcpmUpdateTimes(getVideoEcpmUpdateTimes() + 1);
        }
    }

    private String getCurrentEcpmLevel(int adType) {
        if (adType == 1)
            return getCurrentIntEcpmLevel();
        if (adType == 4)
            return getCurrentVideoEcpmLevel();
        return "";
    }

    private void setCurrentEcpmLevel(int adType, String level) {
        if (adType == 1)
            setCurrentIntEcpmLevel(level);
        if (adType == 4)
            setCurrentVideoEcpmLevel(level);
    }

    private String getCurrentIntEcpmLevel() {
        return currentIntEcpmLevel;
    }

    private void setCurrentIntEcpmLevel(String currentIntEcpmLevel) {
        this.currentIntEcpmLevel = currentIntEcpmLevel;
    }

    private String getCurrentVideoEcpmLevel() {
        return currentVideoEcpmLevel;
    }

    private void setCurrentVideoEcpmLevel(String currentVideoEcpmLevel) {
        this.currentVideoEcpmLevel = currentVideoEcpmLevel;
    }

    private int getIntEcpmUpdateTimes() {
        return intEcpmUpdateTimes;
    }

    private void setIntEcpmUpdateTimes(int intEcpmUpdateTimes) {
        this.intEcpmUpdateTimes = intEcpmUpdateTimes;
    }

    private int getVideoEcpmUpdateTimes() {
        return videoEcpmUpdateTimes;
    }

    private void setVideoEcpmUpdateTimes(int videoEcpmUpdateTimes) {
        this.videoEcpmUpdateTimes = videoEcpmUpdateTimes;
    }

    private int getIntTimeCount() {
        return intTimeCount;
    }

    private void setIntTimeCount(int intTimeCount) {
        this.intTimeCount = intTimeCount;
    }

    private int getVideoTimeCount() {
        return videoTimeCount;
    }

    private void setVideoTimeCount(int videoTimeCount) {
        this.videoTimeCount = videoTimeCount;
    }

    private int getTimeCount(int adType) {
        if (adType == 1) {
            return getIntTimeCount();
        }
        if (adType == 4) {
            return getVideoTimeCount();
        }
        return 0;
    }

    private void setTimeCount(int adType, int count) {
        if (adType == 1) {
            setIntTimeCount(count);
        }
        if (adType == 4) {
            setVideoTimeCount(count);
        }
    }

    private void resetTimeCount(int adType) {
        setTimeCount(adType, 0);
    }

    private void resetEcpmUpdateTimes(int adType) {
        setEcpmUpdateTimes(adType, 0);
    }

    private void setEcpmUpdateTimes(int adType, int count) {
        if (adType == 1) {
            setIntEcpmUpdateTimes(count);
        }
        if (adType == 4) {
            setVideoEcpmUpdateTimes(count);
        }
    }

    /**
     * 清除保存的ecpm
     */
    private void clearSpEcpmValue(int adType) {
        // Writing the default "0" makes the next stored average also record a fresh period start
        // time.
        SharedPreferencesUtil.getInstance().setString(KEY_ECPM + adType, KEY_ECPM_DEFAULT_VALUE);
    }

    /**
     * ecpm是否落入新的统计价格档位
     */
    private boolean isEcpmLevelsUpdate(int adType, double newEcpm) {
        // A first match, or a move to or from no range, updates the stored level without counting
        // as a change; only a switch between two non-empty ranges returns true. Example: "" then
        // "1,5" counts nothing, and "1,5" then "5,10" counts one.
        String currentEcpmLevel = getCurrentEcpmLevel(adType);
        String newEcpmLevel = findBestNewEcpmLevel(adType, newEcpm);
        if (TextUtils.isEmpty(currentEcpmLevel) || TextUtils.isEmpty(newEcpmLevel)) {
            setCurrentEcpmLevel(adType, newEcpmLevel);
            return false;
        }
        if (currentEcpmLevel.equals(newEcpmLevel)) {// 没更新到其他档位
            return false;
        } else {
            setCurrentEcpmLevel(adType, newEcpmLevel);
            return true;
        }
    }

    /**
     * ecpm落入的更新档位
     */
    private String findBestNewEcpmLevel(int adType, double ecpm) {
        // Each level is a "low,high" string; the first well-formed range with low < ecpm <= high
        // wins and its raw string is returned, or "" when none matches. With "1,5" and "5,10", an
        // eCPM of 5 maps to "1,5" and 5.01 to "5,10".
        List<String> adsEcpmPriceLevels = AdzManager.getInstance().getEcpmLevels(adType);
        String level = "";
        if (adsEcpmPriceLevels == null || adsEcpmPriceLevels.size() == 0)
            return level;
        for (String range : adsEcpmPriceLevels) {
            if (TextUtils.isEmpty(range))
                continue;
            String[] parts = range.split(",");
            // 范围填写不正确时跳过
            if (parts.length < 2 || !(PriceFormatter.parsePrice(parts[0]) < PriceFormatter.parsePrice(parts[1]))) {
                continue;
            }
            double firstEcpm = PriceFormatter.parsePrice(parts[0]);
            double lastEcpm = PriceFormatter.parsePrice(parts[1]);

            if (ecpm > firstEcpm && ecpm <= lastEcpm) {
                level = range;
                break;
            }

        }
        return level;
    }

    /**
     * 获取当前的固定ecpm（平均值）
     */
    public String getSpEcpmValue(int adType) {
        // Samples are dropped first, so the next average is built only from samples taken after
        // this read. The period check runs before the read, so an expired value comes back as "0".
        // The level is then re-derived from the returned value, so the next save compares against
        // it.
        clearShowCacheVale(adType);
        isBeyondResetPeriod(adType);
        String ecpm = SharedPreferencesUtil.getInstance().getString(KEY_ECPM + adType, KEY_ECPM_DEFAULT_VALUE);
        setCurrentEcpmLevel(adType, findBestNewEcpmLevel(adType, PriceFormatter.parsePrice(ecpm)));
        return ecpm;
    }

    /**
     * 清空内存中的ecpm数据
     */
    private void clearShowCacheVale(int adType) {
        List<Double> list = ecpmMap.get(adType);
        if (list != null)
            list.clear();
    }

    /**
     * 超过计算周期时，不再复用上个周期数据
     */
    private void isBeyondResetPeriod(int adType) {
        // With no start time stored, the current time is used as the start.
        String spKeepTimes = SharedPreferencesUtil.getInstance().getString(KEY_ECPM_KEEP_TIME + adType, PriceFormatter
                .format(System.currentTimeMillis()));
        long spKeepTimesLong = PriceFormatter.parseTime(spKeepTimes);
        int days = DisplayUtils.getDaysBetween(spKeepTimesLong, System.currentTimeMillis());
        // 超出计算周期，清除保存的ecpm并重置统计周期计数
        if (days >= AdzManager.getInstance().getCalculationDays(adType)) {
            clearSpEcpmValue(adType);
            resetTimeCount(adType);
        }
    }

    /**
     * Setting false makes the next reset call skip reporting again.
     */
    public void setUpdateTimeCount(boolean updateTimeCount) {
        isUpdateTimeCount = updateTimeCount;
    }

    private boolean isUpdateTimeCount() {
        return isUpdateTimeCount;
    }

}
