/*
 * Counts ad shows per key in two maps, a daily one that the day rollover clears and a lifetime one
 * it never touches, and tracks seconds of play time, all persisted in SharedPreferences. initUtil
 * must run first: it loads the saved state and schedules PutData every 10 seconds, which rolls the
 * day over, adds play time and writes any changed map as JSON. Callers raise counters through
 * setNumCount or the cluster setters, and the canReqMaxNum checks compare daily counts against
 * comma-separated caps from ad config. Map access goes through synchronized methods because the
 * timer thread reads and writes the same maps.
 */
package com.ads.utils;

import android.app.Application;
import android.text.TextUtils;

import com.common.common.utils.PriceFormatter;
import com.common.common.utils.SharedPreferencesUtil;
import com.common.common.workmanager.TaskScheduler;
import com.google.gson.reflect.TypeToken;

import lorveno.AdzBaseConfig;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class AdShowCounter {
    private static final String TAG = "NumUtil";
    /**
     * Created lazily by getInstance; volatile so the double-checked lock publishes a fully built
     * object.
     */
    static volatile AdShowCounter instance = null;


    /**
     * Runs the periodic flush; clear shuts it down and nulls it, and initUtil creates a new one.
     */
    private ScheduledExecutorService mCountScheduled = TaskScheduler.newScheduledExecutor("ad-gpBid-numUtil");
    /**
     * Date in yyyy-MM-dd form of the day the daily counters belong to; each flush compares it with
     * today.
     */
    private String mDayTime;
    /**
     * Play seconds for the current day; volatile because getSavePlayTime reads it without the
     * lock.
     */
    private volatile int mSavePlayTime;
    /**
     * Daily counters, keyed for example as adzType_adzId_index_slot or cluster_showNumInDay; null
     * until initUtil runs.
     */
    private HashMap<String, Integer> mSaveNumCount;
    /**
     * Lifetime counters keyed as cluster_showNumAllLife; a day change leaves them alone.
     */
    private HashMap<String, Integer> mShowNumAllLife;


    private String KEY_NUM = "key_num";
    private String KEY_DAY = "key_day";
    private String KEY_SHOW_NUM_ALL_LIFE = "key_show_num_all_life";
    /**
     * Dirty flags, so a flush writes a map only after it has changed.
     */
    private boolean mNeedWrite = false;
    private boolean mNeedWriteShowNum;

    private String KEY_TIME = "key_time";
    /**
     * pause clears it, resume and initUtil set it; while it is false the flush stops adding play
     * time.
     */
    private volatile boolean isResume = true;


    /**
     * On first run today's date is stored and returned, so mDayTime matches today and the first
     * flush does not trigger a reset.
     */
    private String getDayTime() {
        String day = SharedPreferencesUtil.getInstance().getString(KEY_DAY, null);
        if (TextUtils.isEmpty(day)) {
            day = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
            SharedPreferencesUtil.getInstance().setString(KEY_DAY, day);
        }
        return day;
    }

    /**
     * A parse failure is swallowed and leaves an empty map, so a corrupt stored value makes the
     * counts start from zero.
     */
    private HashMap<String, Integer> getHashMapData() {
        String hashMapString = SharedPreferencesUtil.getInstance().getString(KEY_NUM, null);
        HashMap<String, Integer> hashMap = new HashMap();
        if (null != hashMapString) {
            try {
                hashMap = GsonUtils.fromJson(hashMapString,
                        new TypeToken<HashMap<String, Integer>>() {
                        }.getType());
            } catch (Exception e) {

            }
        }
        return hashMap;
    }

    public static AdShowCounter getInstance() {
        if (null == instance)
            synchronized (AdShowCounter.class) {
                if (null == instance) {
                    instance = new AdShowCounter();
                }
            }
        return instance;
    }

    /**
     * A missing key or a null map reads as 0, so any cap of 1 or more passes.
     */
    private synchronized int getMaxNum(String mKey) {
        try {
            if (mSaveNumCount != null && mSaveNumCount.containsKey(mKey)) {
                return mSaveNumCount.get(mKey);
            }
        } catch (Exception e) {
        }
        return 0;
    }

    private int getPlayTimeData() {
        return SharedPreferencesUtil.getInstance().getInt(KEY_TIME, 0);
    }

    private HashMap<String, Integer> getShowNumAllLife() {
        String hashMapString = SharedPreferencesUtil.getInstance().getString(KEY_SHOW_NUM_ALL_LIFE, "");
        HashMap<String, Integer> hashMap = new HashMap();
        try {
            if (!TextUtils.isEmpty(hashMapString)) {
                hashMap = GsonUtils.fromJson(hashMapString,
                        new TypeToken<HashMap<String, Integer>>() {
                        }.getType());
            }
        } catch (Exception e) {

        }
        return hashMap;
    }

    /**
     * The date is formatted in the device's default time zone, so the reset comes at local
     * midnight. When it differs from mDayTime, the daily map and play time are cleared in memory
     * and in storage.
     */
    private void putDayData() {
        String nDayTime = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        if (!TextUtils.equals(nDayTime, mDayTime)) {
            mDayTime = nDayTime;
            try {
                SharedPreferencesUtil.getInstance().setString(KEY_DAY, mDayTime);
                mSaveNumCount.clear();
                SharedPreferencesUtil.getInstance().setString(KEY_NUM, null);
                mSavePlayTime = 0;
                SharedPreferencesUtil.getInstance().setInt(KEY_TIME, 0);
            } catch (Exception e) {
            }
        }
    }

    private void putNumData() {
        if (!mNeedWrite) {
            return;
        }
        try {
            String hashMapString = GsonUtils.toJson(mSaveNumCount);
            SharedPreferencesUtil.getInstance().setString(KEY_NUM, hashMapString);
        } catch (Exception e) {
        }
        mNeedWrite = false;
    }

    /**
     * Called every 10 seconds, so adding 10 per tick approximates seconds played: six resumed
     * ticks add 60. The value is written on every resumed tick.
     */
    private void putPlayTimeData() {
        if (!getInstance().isResume) {
            return;
        }
        mSavePlayTime += 10;
        SharedPreferencesUtil.getInstance().setInt(KEY_TIME, mSavePlayTime);
    }

    /**
     * The flag is cleared before writing, so a failed serialization is not retried until the next
     * increment sets it again.
     */
    private void putShowNumAllLife() {
        if (!mNeedWriteShowNum) {
            return;
        }
        mNeedWriteShowNum = false;
        try {
            String hashMapString = GsonUtils.toJson(mShowNumAllLife);
            if (!TextUtils.isEmpty(hashMapString)) {
                SharedPreferencesUtil.getInstance().setString(KEY_SHOW_NUM_ALL_LIFE, hashMapString);
            }
        } catch (Exception e) {
        }
    }

    /**
     * The day rollover runs first, so a tick that crosses midnight clears yesterday's counts
     * before play time is added and the maps are written.
     */
    public synchronized void PutData() {
        putDayData();
        putPlayTimeData();
        putNumData();
        putShowNumAllLife();
    }


    /**
     * baseConfig 广告次数限制
     */
    public boolean canBaseConfigReqMaxNum(AdzBaseConfig config) {
        // No config, an empty limit or an all-zero limit means unlimited.
        if (config == null || TextUtils.isEmpty(config.timesLimit) || TextUtils.equals(config.timesLimit, "0,0,0,0")) {
            return true;
        }
        String[] attrs = config.timesLimit.split(",");

        if (attrs != null && (attrs.length != 0)) {
            // Exactly four caps are read, and cap i is checked against key adzType_adzCode_all_i.
            // For example "0,5,0,0" returns false once slot 1 reaches 5, and true at 4. A cap of
            // 0, or one that fails to parse, turns that slot off.
            for (int index = 0; index < 4; index++) {
                int maxNum = PriceFormatter.parseInt(attrs[index], 0);
                int currentNum = getMaxNum(config.adzType + "_" + config.adzCode + "_all_" + index);
                if (maxNum >= 1) {
                    if (currentNum >= maxNum) {
                        return false;
                    }
                }
            }
        }
        return true;
    }

    /**
     * Same check per placement: maxNumString caps slots 0 to 3 for keys adzType_adzId_index_slot,
     * and the count is read only when a cap is at least 1.
     */
    public boolean canReqMaxNum(AdzBaseConfig config, String maxNumString, int index) {

        if (TextUtils.isEmpty(maxNumString) || TextUtils.equals(maxNumString, "0,0,0,0")) {
            return true;
        }

        String[] attrs = maxNumString.split(",");

        if (attrs == null || (attrs.length == 0)) {
            return true;
        } else {
            for (int nIndex = 0; nIndex < 4; nIndex++) {
                int maxNum = PriceFormatter.parseInt(attrs[nIndex], 0);
                if (maxNum >= 1) {
                    int currentNum = getMaxNum(config.adzType + "_" + config.adzId + "_" + index + "_" + nIndex);
                    if (currentNum >= maxNum) {
                        return false;
                    }
                }
            }
            return true;
        }
    }

    /**
     * Flushes first so pending counts are saved, then stops the timer and empties the in-memory
     * daily map. Stored data stays, so initUtil can reload it and restart the timer.
     */
    public synchronized void clear() {
        this.PutData();
        if (mCountScheduled != null) {
            mCountScheduled.shutdownNow();
            mCountScheduled = null;
        }
        if (null != mSaveNumCount) {
            mSaveNumCount.clear();
        }
    }

    /**
     * Both branches store 0, so the key always ends up present with a zero count, and it is
     * written on the next flush.
     */
    public synchronized void clearNumCount(String key) {
        try {
            if (mSaveNumCount.containsKey(key)) {
                mSaveNumCount.put(key, 0);
            } else {
                mSaveNumCount.put(key, 0);
            }
        } catch (Exception e) {

        }
        mNeedWrite = true;
    }

    /**
     * 获取簇的全生命周期的展示数
     */
    public synchronized int getClusterShowNumAllLife(String cluster) {
        String key = cluster + "_showNumAllLife";
        if (this.mShowNumAllLife != null && this.mShowNumAllLife.containsKey(key)) {
            return this.mShowNumAllLife.get(key);
        }
        return 0;
    }

    /**
     * 获取簇的当天展示数
     */
    public int getClusterShowNumInDay(String cluster) {
        String key = cluster + "_showNumInDay";
        return getNumCount(key);
    }

    public synchronized int getNumCount(String key) {
        if (mSaveNumCount != null) {
            if (mSaveNumCount.containsKey(key)) {
                return mSaveNumCount.get(key);
            }
        }
        return 0;
    }

    public int getSavePlayTime() {
        return mSavePlayTime;
    }

    /**
     * Stored values are loaded into memory before the timer starts. The timer has zero initial
     * delay, so the first flush runs at once.
     */
    public synchronized void initUtil(Application application) {
        isResume = true;
        mSavePlayTime = getPlayTimeData();
        mSaveNumCount = getHashMapData();
        mDayTime = getDayTime();
        mShowNumAllLife = getShowNumAllLife();
        if (mCountScheduled == null) {
            mCountScheduled = TaskScheduler.newScheduledExecutor("ad-gpBid-numUtil");
        }
        mCountScheduled.scheduleWithFixedDelay(new Runnable() {
            @Override
            public void run() {
                PutData();
            }
        }, 0, 10, TimeUnit.SECONDS);
    }


    public void pause() {
        isResume = false;
    }

    public void resume() {
        isResume = true;
    }

    /**
     * 设置簇的全生命周期的展示数 +1
     */
    public synchronized void setClusterShowNumAllLife(String cluster) {
        String key = cluster + "_showNumAllLife";
        if (this.mShowNumAllLife != null) {
            if (this.mShowNumAllLife.containsKey(key)) {
                this.mShowNumAllLife.put(key, this.mShowNumAllLife.get(key) + 1);
            } else {
                this.mShowNumAllLife.put(key, 1);
            }
        }
        mNeedWriteShowNum = true;
    }

    /**
     * 设置簇的当天展示数+1
     */
    public void setClusterShowNumInDay(String cluster) {
        String key = cluster + "_showNumInDay";
        setNumCount(key);
    }


    /**
     * Before initUtil the map is null, and the exception is swallowed, so the increment is lost
     * while the dirty flag is still set.
     */
    public synchronized void setNumCount(String key) {
        try {
            if (mSaveNumCount.containsKey(key)) {
                mSaveNumCount.put(key, mSaveNumCount.get(key) + 1);
            } else {
                mSaveNumCount.put(key, 1);
            }
        } catch (Exception e) {

        }

        mNeedWrite = true;
    }
}
