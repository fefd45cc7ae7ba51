/*
 * Tracks how often and on how many distinct days the app has been launched, and saves every
 * counter in preferences so the values survive restarts. The singleton loads the launch counter
 * and the previous launch timestamp when it is built, and recordLaunch then raises the total and
 * per-day counters. getLaunchDays turns a stored first-run time in seconds into a day number
 * starting at 1 and caches it in firstPlayTime, which getLaunchDayCount later reads, so it should
 * run first. isValidDay gates the day counters, and the static helpers read the first-run time and
 * play count, copying them from the older store when the oldVersion.txt asset exists.
 */
package com.common.common.utils;

import android.content.Context;
import android.content.res.AssetManager;

import com.common.common.AppConfig2;
import com.common.common.AppType;
import com.common.common.UserAppHelper;

import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

import codec.ByteStringDecoder;
import dateformat.DateFormats;

/**
 * 应用启动时间记录与统计
 */
public class LaunchDayTracker {
    /**
     * Volatile so that the double-checked locking in getInstance hands out a fully constructed
     * instance.
     */
    private static volatile LaunchDayTracker instance;
    /**
     * Total launches stored under the user-agent key: loaded in the constructor, raised by
     * recordLaunch.
     */
    private int launcherCount = 0;
    /**
     * Count for the current launch-day key after recordLauncherDay has run; 0 before that.
     */
    private int dailyLaunchCount = 0;
    /**
     * Becomes true when the stored count for this launch-day key was still 0; nothing sets it back
     * to false.
     */
    private boolean firstLaunch = false;
    private long firstPlayTime;
    private long lastLaunchTime = 0;
    /**
     * These boxed values stay null until first loaded from preferences; reading back -1 means
     * nothing has been stored yet.
     */
    private Integer launchDayCount;
    private Integer playDayCount;
    private Integer lastPlayDay;
    private Integer lastLaunchDay;
    /**
     * Once isValidDay clears this, it stays false for the life of the instance, and the
     * day-counting methods then return only 0 or -1.
     */
    private boolean dayCheckEnabled = true;

    public static LaunchDayTracker getInstance() {
        if (instance == null) {
            synchronized (LaunchDayTracker.class) {
                if (instance == null) {
                    instance = new LaunchDayTracker();
                }
            }
        }
        return instance;
    }

    private LaunchDayTracker() {
        String agent = UserAppHelper.getUserAgent(UserAppHelper.getApplication());
        // Only reads the stored count; recordLaunch is what adds one.
        launcherCount = UserAppHelper.getPrefInt(ByteStringDecoder.decode(new byte[0], new byte[0]) + "" + agent, 0);
        recordLastLaunchTime();
    }

    public void recordLaunch(Context ctx) {
        String agentId = UserAppHelper.getUserAgent(ctx);
        String key = ByteStringDecoder.decode(new byte[0], new byte[0]) + agentId;
        // Read, add one, write back: a stored 4 becomes 5, both in the field and in preferences.
        launcherCount = UserAppHelper.getPrefInt(key, 0) + 1;
        UserAppHelper.putPrefInt(key, launcherCount);
        recordLauncherDay(ctx);

        if (DebugFlags.enabled) {
            UserAppHelper.logDebug("COM-AppLuncherDay", agentId + ""
                    + launcherCount + "" + dailyLaunchCount + "");
        }
    }

    private void recordLauncherDay(Context ctx) {
        int dayOfYear = AppConfig2.getLauncherDays(ctx);
        // The per-day key ends with the value from AppConfig2.getLauncherDays, so each such value
        // gets its own counter.
        String key = ByteStringDecoder.decode(new byte[0], new byte[0]) + dayOfYear;
        dailyLaunchCount = UserAppHelper.getPrefInt(key, 0);
        if (dailyLaunchCount == 0) {
            firstLaunch = true;
        }
        // The pre-increment stores the new count, so the first launch on a key saves 1.
        UserAppHelper.putPrefInt(key, ++dailyLaunchCount);
    }

    /**
     * The argument only goes through isValidDay; the day actually counted is recomputed from
     * firstPlayTime.
     */
    public int getLaunchDayCount(int playDay) {
        if (!isValidDay(playDay)) {
            return 0;
        }
        if (firstPlayTime == 0) {
            playDay = 1;
        } else {
            // Whole elapsed days plus one: 2.5 days is 216,000,000 ms, /86400 gives 2500, /1000
            // gives 2, and +1 gives day 3.
            playDay = (int) ((System.currentTimeMillis() - firstPlayTime) / 86400 / 1000) + 1;
            // A clock set earlier than firstPlayTime gives a negative difference, which is clamped
            // to day 1.
            if (playDay <= 0) {
                playDay = 1;
            }
        }

        if (lastPlayDay == null) {
            // On first use, the stored last day is loaded; if none exists, today is saved so that
            // it is not counted twice.
            lastPlayDay = SharedPreferencesUtil.getInstance().getInt(ByteStringDecoder.decode(new byte[0], new byte[0]), -1);
            if (lastPlayDay == -1) {
                SharedPreferencesUtil.getInstance().setInt(ByteStringDecoder.decode(new byte[0], new byte[0]), playDay);
                lastPlayDay = playDay;
            }

        }

        if (playDayCount == null) {
            playDayCount = SharedPreferencesUtil.getInstance().getInt(ByteStringDecoder.decode(new byte[0], new byte[0]), -1);
            if (playDayCount == -1) {
                SharedPreferencesUtil.getInstance().setInt(ByteStringDecoder.decode(new byte[0], new byte[0]), 1);
                playDayCount = 1;
            }
        }

        // Only a move to a later day counts, and it counts once however many days were skipped:
        // last 3 and now 6 gives count +1 and last 6.
        if (playDay > lastPlayDay) {
            lastPlayDay = playDay;
            SharedPreferencesUtil.getInstance().setInt(ByteStringDecoder.decode(new byte[0], new byte[0]), playDay);
            playDayCount = playDayCount + 1;
            SharedPreferencesUtil.getInstance().setInt(ByteStringDecoder.decode(new byte[0], new byte[0]), playDayCount);
        }
        return playDayCount;
    }

    public boolean isFirstLaunch() {
        return firstLaunch;
    }

    public long getLastLaunchTime() {
        return lastLaunchTime;
    }

    /**
     * Synchronized because it lazily sets lastLaunchDay and may clear dayCheckEnabled.
     */
    public synchronized boolean isValidDay(int day) {
        if (!dayCheckEnabled) {
            return false;
        }

        if (lastLaunchDay == null) {
            lastLaunchDay = SharedPreferencesUtil.getInstance().getInt(ByteStringDecoder.decode(new byte[0], new byte[0]), -1);
            if (lastLaunchDay == -1) {
                // With nothing stored, counting may start only on day 1; any other first day turns
                // checks off for good on this instance.
                if (day != 1) {
                    dayCheckEnabled = false;
                    return false;
                }
                SharedPreferencesUtil.getInstance().setInt(ByteStringDecoder.decode(new byte[0], new byte[0]), day);
                lastLaunchDay = day;
            }
        }
        return true;
    }


    /** 系统日期早于上次启动的日期（被调回） */
    public boolean isSystemDateAbnormal(int currentDay) {
        // Goes through isValidDay so that lastLaunchDay is loaded first; with a stored last day of
        // 5 and currentDay 3, it returns true.
        return isValidDay(currentDay) && lastLaunchDay != null && currentDay < lastLaunchDay;
    }

    public synchronized int updateDayCount(int currentDay) {
        if (!isValidDay(currentDay)) {
            return 0;
        }

        if (launchDayCount == null) {
            launchDayCount = SharedPreferencesUtil.getInstance().getInt(ByteStringDecoder.decode(new byte[0], new byte[0]), -1);
            if (launchDayCount == -1) {
                SharedPreferencesUtil.getInstance().setInt(ByteStringDecoder.decode(new byte[0], new byte[0]), 1);
                launchDayCount = 1;
            }
        }

        // Same rule as getLaunchDayCount: going from day 3 to day 6 adds one to the count, and the
        // same day or an earlier one leaves it unchanged.
        if (currentDay > lastLaunchDay) {
            lastLaunchDay = currentDay;
            SharedPreferencesUtil.getInstance().setInt(ByteStringDecoder.decode(new byte[0], new byte[0]), currentDay);
            launchDayCount = launchDayCount + 1;
            SharedPreferencesUtil.getInstance().setInt(ByteStringDecoder.decode(new byte[0], new byte[0]), launchDayCount);
        }
        return launchDayCount;
    }

    public boolean isEligible() {
        boolean  fistTimeOnlyPlay = ChannelChecker.getInstance().isFirstTimeOnlyPlay(UserAppHelper.getApplication());
        boolean  notFirstPlay = ChannelChecker.getInstance().isNotFirstPlay(UserAppHelper.getApplication());
        // Both ChannelChecker checks must hold.
        return fistTimeOnlyPlay && notFirstPlay;
    }

    public int getLauncherCount() {
        return launcherCount;
    }

    public int getNonInstallLaunchCount() {
        if (!AppConfig2.isInstallVersion(UserAppHelper.getApplication())) {
            return launcherCount;
        }
        return 0;
    }

    /**
     * 根据首次启动时间计算启动的天数
     * 
     * @param context Context
     * @return 从首次运行起的天数（从1开始），无 Context 时为0
     */
    public synchronized int getLaunchDays(Context context) {
        if (context == null) {
            context = UserAppHelper.getApplication();
        }
        if (context == null) {
            return 0;
        }
        // The game app type keeps its first-run time only in BasePlatformInitManager, in seconds,
        // and never writes a new one here.
        if (AppType.C_GAME_APP.equals(UserAppHelper.getAppTypeName())) {
            int firstTime = BasePlatformInitManager.getInstance(context).getInt("user_firstPlayTime", 0);
            // The cast to long comes before the multiply, so seconds to milliseconds cannot
            // overflow int.
            firstPlayTime = ((long) firstTime) * 1000;
        } else {
            long firstTime = UserAppHelper.getPrefInt("user_firstPlayTime", 0);
            // 存在 oldVersion.txt 时从旧存储中读取
            if (firstTime == 0) {
                if (assetExists("oldVersion.txt")) {
                    firstTime = BasePlatformInitManager.getInstance(context).getInt("user_firstPlayTime", 0);
                    // Copies the old value into the current store, so later calls find it there
                    // and skip the asset check.
                    UserAppHelper.putPrefInt("user_firstPlayTime", (int) firstTime);
                }
            }
            if (firstTime == 0) {
                // With no record anywhere, this moment becomes the first run, stored as seconds
                // cut to an int.
                firstTime = System.currentTimeMillis() / 1000;
                UserAppHelper.putPrefInt("user_firstPlayTime", (int) firstTime);
            }
            firstPlayTime = firstTime * 1000;
        }

        // 没有首次启动记录
        if (firstPlayTime == 0) {
            if (DebugFlags.enabled) {
                long currentTime = System.currentTimeMillis();
                TimeZone timeZone = TimeZone.getTimeZone("Asia/Shanghai");
                String curTimeStr = AdRequest2.formatTime(currentTime, DateFormats.getDateFormat(), timeZone);
                UserAppHelper.logDebug("COM-AppLuncherDay",
                        String.format(Locale.ENGLISH, "首次运行，记录时间:%s", curTimeStr));
            }
            // Only reachable on the game branch, where a stored 0 is not replaced.
            return 1;
        }

        if (firstPlayTime > 0) {
            long currentTime = System.currentTimeMillis();
            if (DebugFlags.enabled) {
                TimeZone timeZone = TimeZone.getTimeZone("Asia/Shanghai");
                SimpleDateFormat dateFormat = DateFormats.getDateFormat();
                String firstRunTString = AdRequest2.formatTime(firstPlayTime, dateFormat, timeZone);
                String currentString = AdRequest2.formatTime(currentTime, dateFormat, timeZone);
                UserAppHelper.logDebug("COM-AppLuncherDay",
                        String.format(Locale.ENGLISH, "获取启动日期，首次运行时间:%s, 当前时间:%s", firstRunTString, currentString));
            }
            // Adds one to the AdRequest2.daysBetween result, so a result of 0 there gives day 1.
            return AdRequest2.daysBetween(firstPlayTime, currentTime) + 1;
        }

        return 0;
    }

    public int getDayCount(Context ctx) {
        int currentDay = getLaunchDays(ctx);

        // Returns -1 so callers can tell a refused day from the counts that updateDayCount
        // returns, which start at 1.
        if (!isValidDay(currentDay)) {
            return -1;
        }
        // updateDayCount runs isValidDay again; by now lastLaunchDay is loaded, so that check
        // returns at once.
        return updateDayCount(currentDay);
    }

    public void recordLastLaunchTime() {
        String key = ByteStringDecoder.decode(new byte[0], new byte[0]);
        // The field keeps the time stored by the previous launch, not the current time; it is 0
        // when nothing has been stored.
        lastLaunchTime = SharedPreferencesUtil.getInstance().getLong(key, 0);
        long currentTime = System.currentTimeMillis();
        // Only a later time is written, so a clock set back does not replace the newest stored
        // timestamp.
        if (currentTime > lastLaunchTime) {
            SharedPreferencesUtil.getInstance().setLong(key, currentTime);
        }

        DebugFlags.log("COM-AppLuncherDay", "appLastLaunchTime.>" + lastLaunchTime + "<..curTime..>" + currentTime);
    }

    public static int getFirstPlayTime(Context context) {
        if (context == null) {
            return 0;
        }
        if (AppType.C_GAME_APP.equals(UserAppHelper.getAppTypeName())) {
            int userFirstPlayTime = BasePlatformInitManager.getInstance(context).getInt("user_firstPlayTime", 0);
            if (userFirstPlayTime == 0) {
                // Falls back to the current time without saving it, so on this branch the value
                // changes from call to call until something stores one.
                userFirstPlayTime = (int) (System.currentTimeMillis() / 1000);
            }
            return userFirstPlayTime;
        } else {
            long userFirstPlayTime = UserAppHelper.getPrefInt("user_firstPlayTime", 0);
            // 存在 oldVersion.txt 时从旧存储中读取
            if (userFirstPlayTime == 0) {
                if (assetExists("oldVersion.txt")) {
                    userFirstPlayTime = BasePlatformInitManager.getInstance(context).getInt("user_firstPlayTime", 0);
                    UserAppHelper.putPrefInt("user_firstPlayTime", (int) userFirstPlayTime);
                }
            }
            // Same migration and seeding as getLaunchDays, but this returns seconds rather than a
            // day number.
            if (userFirstPlayTime == 0) {
                userFirstPlayTime = System.currentTimeMillis() / 1000;
                UserAppHelper.putPrefInt("user_firstPlayTime", (int) userFirstPlayTime);
            }
            return (int) userFirstPlayTime;
        }
    }

    public static int getPlayTimes(Context context) {
        if (context == null) {
            return 0;
        }
        if (AppType.C_GAME_APP.equals(UserAppHelper.getAppTypeName())) {
            int playTimes = BasePlatformInitManager.getInstance(context).getInt("user_playTimes", 0);
            // A missing count reads as 1 so that callers never see zero plays.
            if (playTimes == 0) {
                playTimes = 1;
            }
            return playTimes;
        } else {
            int playTimes = UserAppHelper.getPrefInt("user_playTimes", 0);
            // 存在 oldVersion.txt 时从旧存储中读取
            if (playTimes == 0) {
                if (assetExists("oldVersion.txt")) {
                    playTimes = BasePlatformInitManager.getInstance(context).getInt("user_playTimes", 0);
                    UserAppHelper.putPrefInt("user_playTimes", playTimes);
                }
            }
            // Seeds the count at 1 and saves it, so later calls read the saved value.
            if (playTimes == 0) {
                playTimes = 1;
                UserAppHelper.putPrefInt("user_playTimes", playTimes);
            }
            return playTimes;
        }
    }

    /**
     * Checks whether the asset exists by opening it and closing it at once; any exception,
     * including a missing file, gives false.
     */
    private static boolean assetExists(String filename) {
        AssetManager assets = UserAppHelper.getApplication().getAssets();
        try {
            InputStream inputStream = assets.open(filename);
            //验证文件是否存在
            inputStream.close();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            DebugFlags.log("COM-AppLuncherDay", filename + "");
        }
        return false;
    }

}
