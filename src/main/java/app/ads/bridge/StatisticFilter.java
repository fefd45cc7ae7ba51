/*
 * Singleton that tracked events pass through before they are reported: trackEvent decides whether
 * an event goes out and, for events it passes, adds counts and updates cached game, mode, level,
 * difficulty, video-name and last-event state that the getters expose. Sampling checks compare a
 * per-install ratio, drawn at random and kept in shared preferences, against percentages from
 * online config. Event counts are kept in shared preferences under the "GAME_PARAM" tag, keyed by
 * game, mode or level name. The remote "last_event_filter" list is loaded when the instance is
 * built and loaded again on app_home and app_run events.
 */
package app.ads.bridge;

import android.content.pm.ApplicationInfo;
import android.text.TextUtils;

import com.android.volley.RequestStatusRecord;
import com.common.common.AppConfig2;
import com.common.common.UserAppHelper;
import com.common.common.utils.DebugFlags;
import com.common.common.utils.DisplayUtils;
import com.common.common.utils.PriceFormatter;
import com.common.common.utils.SharedPreferencesUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import ad.cooldown.InterstitialCooldownManager;
import appinfo.PackageInfoReader;
import config.RemoteConfig;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import codec.ByteStringDecoder;

/**
 * 数据打点过滤类
 */
public class StatisticFilter {

    /**
     * Volatile so that the double-checked locking in getInstance never hands out a partly built
     * instance.
     */
    private static volatile StatisticFilter instance;
    /**
     * 游戏名 - 主游戏  gaming
     */
    private String gameName;

    /**
     * 关卡模式 - mode_gaming
     */
    private String modeName;
    /**
     * 关卡编号 - level_gaming
     */
    private int modeLevel;
    /**
     * 游戏难度 - start,mode_start,game_start,game_continue
     */
    private int modeDifficulty = -1;

    /**
     * Zero means not loaded yet; getUserRatio fills it from preferences or draws a new value.
     */
    private int appUserRatio = 0;
    /**
     * 关卡名称
     */
    private volatile String gameLevelName = "";
    /**
     * 激励视频事件的广告名称
     */
    private String videoName;

    /**
     * 参数
     */
    private HashMap<String, Object> eventParams;

    /**
     * 最后一次事件
     */
    private String currentEvent;


    /**
     * Trimmed event names from remote config that must never become the current event; null until
     * a non-empty config has been parsed.
     */
    private List<String> lastEventFilter;

    /**
     * Raw config string from the last successful parse, so an unchanged value is not split again.
     */
    private String lastFilterConfig = "";
    // 开发者传入的事件属性
    private final HashMap<String, Object> eventProperties = new HashMap<>(4);

    /**
     * Events in this list and in the pay, ad and app lists are never recorded as the last event.
     */
    private final List<String> gameEvents = Arrays.asList(
            "gaming",
            "mode_gaming",
            "level_gaming",
            "app_run",
            "ui_open",
            "ui_close",
            "element_use",
            "game_background"
    );
    /**
     * Events in this list refresh videoName from their video_name parameter.
     */
    private final List<String> videoEvents = Arrays.asList(
            "video_show",
            "video_click",
            "video_play",
            "video_success",
            "video_unable",
            "",
            "video_fail"
    );
    private final List<String> payEvents = Arrays.asList(
            "pay_show",
            "pay_click",
            "pay_success",
            "pay_fail",
            "resume_request",
            "resume_success",
            "subscriptions_cancel",
            "subscriptions_over",
            "subscriptions_renew"
    );
    /**
     * Ad events that are kept out of last-event recording.
     */
    private final List<String> adEvents = Arrays.asList(
            ByteStringDecoder.decode(new byte[]{}, new byte[]{}),
            "ads_revenue",
            ByteStringDecoder.decode(new byte[]{}, new byte[]{}),
            ByteStringDecoder.decode(new byte[]{}, new byte[]{}),
            "ad_success_duration",
            ByteStringDecoder.decode(new byte[]{}, new byte[]{}),
            "inters_show_level",
            "inters_click_level",
            "video_click_level",
            "Insertads_all",
            "Insertads_select",
            "Insertads_show",
            "Insertads_nonet",
            "Insertads_nonet_permission",
            "stay_ad",
            "stay_ads_show",
            "stay_ads_click",
            "stay_ads_destory",
            "stay_receiver",
            "stay_service",
            "staty_activity",
            "stay_permission"
    );
    //应用启停事件
    private final List<String> appEvents = Arrays.asList(
            "app_open",
            "start_act",
            "game_act",
            "app_home",
            "app_run_level",
            "app_close",
            "app_foreground",
            "app_background",
            "start_act_exception",
            ByteStringDecoder.decode(new byte[]{}, new byte[]{}),
            "app_permisssion_agree",
            "get_config",
            "ads_revenue",
            "ads_user_value"
    );
    //需要补充当前网络请求状态的事件
    private final List<String> recentRequestEvents = Arrays.asList(
            "app_open",
            "insert_select",
            "insert_show",
            "insert_close",
            "video_click",
            "video_play",
            "video_success",
            "video_fail",
            ByteStringDecoder.decode(new byte[]{}, new byte[]{}),
            ByteStringDecoder.decode(new byte[]{}, new byte[]{}),
            "click_ad_cover_view",
            "terminate_ad_activity",
            "block_auto_popup_ad",
            "report_exception_vc_activity",
            "max_init_event",
            "app_exception",
            "user_feedback",
            "ad_game_reward"
    );
    /**
     * Null means not read yet or the read failed, so getMainGameName tries the lookup again.
     */
    private String mainGameName;

    private StatisticFilter() {
        // Loads the remote last-event filter once at construction; later refreshes come from
        // recordCurrentEvent.
        loadLastEventFilter();
    }

    public static StatisticFilter getInstance() {
        if (instance == null) {
            synchronized (StatisticFilter.class) {
                if (instance == null) {
                    instance = new StatisticFilter();
                }
            }
        }
        return instance;
    }

    //广告名称 以video_name 字段为准
    private void updateVideoName(String currentEvent, HashMap<String, Object> params) {
        if (videoEvents.contains(currentEvent)) {
            videoName = PriceFormatter.asString(params.get("video_name"));
        }
    }

    private void loadLastEventFilter() {

        String last_event_filter = RemoteConfig.getString("last_event_filter");
        // An empty config returns early and keeps any earlier list instead of clearing it; an
        // unchanged config skips parsing.
        if (TextUtils.isEmpty(last_event_filter) || last_event_filter.equals(lastFilterConfig)) {
            return;
        }

        if (TextUtils.isEmpty(last_event_filter)) {
            return;
        }

        try {
            // Each piece is trimmed, so "a, b ,c" becomes a, b and c.
            String[] split = last_event_filter.split(",");
            List<String> strings = new ArrayList<>(Arrays.asList(split));
            for (int i = 0; i < strings.size(); i++) {
                strings.set(i, strings.get(i).trim());
            }
            lastEventFilter = strings;
            // Stored only after parsing succeeds, so after a failure the same string is parsed
            // again on the next refresh.
            lastFilterConfig = last_event_filter;
            logDebug("在线参数下发的last event过滤列表为 = " + lastEventFilter.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void logDebug(String msg) {
        DebugFlags.log("COM-StatisticFilter", msg);
    }

    private void attachNetStatus(String event, HashMap<String, Object> cacheParams) {

        RequestStatusRecord.RecentStatus recentRequestInfo = RequestStatusRecord.getRecentRequestInfo();
        // Two conditions must hold: a recent request has been recorded, and the event is in
        // recentRequestEvents.
        if (recentRequestInfo == null) {
            return;
        }
        if (!recentRequestEvents.contains(event)) {
            return;
        }

        cacheParams.put("recent_net_status", recentRequestInfo.getRequestSuccess());
        cacheParams.put("recent_net_bizname", recentRequestInfo.getBizName());
    }

    //游戏难度 start mode_start game_start game_continue 场景上报
    private void updateModeDifficulty(String event, HashMap<String, Object> params) {
        if ("start".equals(event) || "mode_start".equals(event) || "game_start".equals(event) || "game_continue".equals(event)) {
            // -1 is passed as the fallback, so a missing difficulty on these events resets the
            // cached value.
            modeDifficulty = PriceFormatter.asInt(params.get("mode_difficulty"), -1);
        }
    }

    private void recordCurrentEvent(String event, HashMap<String, Object> params) {
        //app_home、app_run 时刷新在线过滤列表
        if ("app_home".equals(event) || "app_run".equals(event)) {
            // Refreshes before the recording check, so the new list already applies to this event.
            loadLastEventFilter();
        }

        //游戏、付费、广告、应用事件不记录为最后一次事件
        if (!gameEvents.contains(event) && !payEvents.contains(event) && !adEvents.contains(event) && !appEvents.contains(event)) {
            if (lastEventFilter != null && lastEventFilter.contains(event)) {
                logDebug("current event is filter by online filter, event = " + event);
                return;
            }

            currentEvent = event;
            // Stores the caller's map itself, not a copy, so later changes to it show through
            // getEventParams.
            eventParams = params;
        }
    }

    private void updateGameLevelName(String event, HashMap<String, Object> params) {
        //关卡 start事件，事件缓存的关卡名
        if ("game_start".equals(event)) {
            // Only game_start resets the level name; other events keep the last one.
            gameLevelName = PriceFormatter.asStringOr(params.get("mode_level_name"), "");
        }
    }

    //事件计数
    private int countEvent(String eventName, boolean total_plus_self) {
        // Reads the stored count and, only when total_plus_self is set, increments it and writes
        // it back. For example, if a stored count is 2, start returns 3 and saves it, and a
        // following gaming event returns 3 without changing it.
        int intWithTag = SharedPreferencesUtil.getInstance().getIntWithTag("GAME_PARAM", eventName, 0);
        if (total_plus_self) {
            intWithTag++;
            SharedPreferencesUtil.getInstance().setIntWithTag("GAME_PARAM", eventName, intWithTag);
        }
        logDebug(eventName + " count:" + intWithTag);
        return intWithTag;
    }

    /**
     * 是否命中用于分析的UI和Element事件 采样
     */
    public boolean isUiAndElementSampled() {
        int mRatio = getUserRatio();
        String ratio = AppConfig2.getOnlineConfigParams("UIAndElementRatio");
        int ui_element_ratio = PriceFormatter.asInt(ratio, 0);
        logDebug("UIAndElementFilter,mRatio:" + mRatio + ",UIAndElementRatio:" + ui_element_ratio);
        // A config of 0, or one that cannot be parsed, disables sampling; otherwise a user whose
        // ratio is 37 is sampled once the config is 37 or more.
        if (ui_element_ratio == 0) return false;
        return mRatio <= ui_element_ratio;
    }

    /**
     * 判断广告上报是否命中采样比例
     */
    public boolean isAdReportSampled() {
        int mRatio = getUserRatio();
        String ratio = AppConfig2.getOnlineConfigParams("AdReportRatio");
        int ad_report_ratio = PriceFormatter.asInt(ratio, 0);
        logDebug("AdReportRatio,mRatio:" + mRatio + ",AdReportRatio:" + ad_report_ratio);
        if (ad_report_ratio == 0) return false;
        return mRatio <= ad_report_ratio;
    }

    public String getCurrentEvent() {
        return currentEvent;
    }

    public String getModeName() {
        return modeName;
    }

    // 解析开发者传入的事件属性 JSON 并存储
    public void setEventProperties(String event_properties) {
        // Cleared first, so empty, "{}" or malformed input leaves no properties from an earlier
        // call.
        eventProperties.clear();
        if (TextUtils.isEmpty(event_properties)) {
            return;
        }
        if ("{}".equals(event_properties)) {
            return;
        }

        Map<String, Object> map;
        Gson gson = new Gson();
        try {
            map = gson.fromJson(event_properties, new TypeToken<Map<String, Object>>() {
            }.getType());
            if (map != null && !map.isEmpty()) {
                eventProperties.putAll(map);
            }
        } catch (Exception e) {
            logDebug("parse properties failed, properties: " + event_properties);
            return;
        }


    }

    public String getGameLevelName() {
        // Guards against null so callers always get a string.
        return gameLevelName == null ? "" : gameLevelName;
    }

    public int getUserRatio() {
        // Loads in three steps: the in-memory value, then the saved value, then a new random value
        // that is saved. Zero marks the value as unset.
        if (appUserRatio == 0) {
            appUserRatio = SharedPreferencesUtil.getInstance().getInt(UserAppHelper.getApplication(), "app_user_ratio", 0);

            if (appUserRatio == 0) {
                // Drawn from 1 to 100 and saved, so this install stays in the same sampling bucket
                // across launches.
                appUserRatio = DisplayUtils.randomInt(1, 100);
                SharedPreferencesUtil.getInstance().setInt(UserAppHelper.getApplication(), "app_user_ratio", appUserRatio);
            }
        }
        return appUserRatio;
    }

    /**
     * 游戏行为是否命中采样比例
     */
    public boolean isGameBehaviorSampled() {
        int mRatio = getUserRatio();
        String ratio = AppConfig2.getOnlineConfigParams("GameBehaviorRatio");
        // A config of 0, or one that cannot be parsed, disables sampling; otherwise a user whose
        // ratio is 37 is sampled once the config is 37 or more.
        int game_behavior_ratio = PriceFormatter.asInt(ratio, 0);
        logDebug("GameBehaviorRatio,mRatio:" + mRatio + ",GameBehaviorRatio:" + game_behavior_ratio);
        if (game_behavior_ratio == 0) return false;
        return mRatio <= game_behavior_ratio;
    }

    public HashMap<String, Object> getEventParams() {
        return eventParams;
    }

    public int getModeLevel() {
        return modeLevel;
    }


    public HashMap<String, Object> getBaseParams() {
        // Builds a new map on each call; an empty game or mode name is reported as "undefine", and
        // mode_level is always included (0 by default).
        HashMap<String, Object> mBaseParams = new HashMap<>();
        if (!TextUtils.isEmpty(gameName)) {
            mBaseParams.put("game_name", gameName);
        } else {
            mBaseParams.put("game_name", "undefine");
        }
        if (!TextUtils.isEmpty(modeName)) {
            mBaseParams.put("mode_name", modeName);
        } else {
            mBaseParams.put("mode_name", "undefine");
        }

        mBaseParams.put("mode_level", modeLevel);
        return mBaseParams;
    }

    public String getVideoName() {
        return videoName;
    }
    //返回false 则不上报事件
    public boolean trackEvent(String event, HashMap<String, Object> mParams, int... flag) {
        //属性事件的过滤
        if (event.equals("ui_open") || event.equals("ui_close") || event.equals("element_use")) {
            //只需要知道 当前是否命中 上报该事件
            return isUiAndElementSampled();
        } else if ("game_behavior".equals(event)) {
            // UI, element and game_behavior events return only the sampling result, and skip
            // counting and every state update below.
            return isGameBehaviorSampled();
        } else {
            //应用启动事件 填充
            if (event.equals("start") || event.equals("gaming")) {
                // String.valueOf turns a missing game_name into "null", and counting then uses
                // that key.
                String gameName = String.valueOf(mParams.get("game_name"));
                boolean isStart = event.equals("start");
                // start increments the per-game count; gaming only reads it. Either way the count
                // is written into the caller's map as total_count.
                int firstTimesCount = countEvent(gameName, isStart);
                mParams.put("total_count", firstTimesCount);
                if (isStart) {
                    // Moving to another game clears the cached mode and level; the first start,
                    // when no game is cached, clears nothing.
                    if (this.gameName != null && !this.gameName.equals(gameName)) {
                        //游戏切换 模式名，等级归0
                        modeName = "";
                        modeLevel = 0;
                    }
                    this.gameName = gameName;
                }
            }
            if (event.equals("mode_start") || event.equals("mode_gaming")) {
                String gameName = String.valueOf(mParams.get("game_name"));
                String modeName = String.valueOf(mParams.get("mode_name"));

                // The count key joins game and mode, for example "main_easy".
                String mode_name = TextUtils.isEmpty(gameName) ? "" : gameName + "_" + modeName;

                boolean isStart = event.equals("mode_start");
                int modeTimesCount = countEvent(mode_name, isStart);

                mParams.put("total_count", modeTimesCount);

                if (isStart) {
                    // Moving to another mode resets only the level; the game name is taken from
                    // this event.
                    if (this.modeName != null && !this.modeName.equals(modeName)) {
                        //模式切换 等级归 0
                        modeLevel = 0;
                    }
                    this.gameName = gameName;
                    this.modeName = modeName;
                }
            }
            //关卡停留，关卡上报
            if (event.equals("game_start") || event.equals("level_gaming") || event.equals("game_continue")) {

                String gameNameNew = String.valueOf(mParams.get("game_name"));
                String modeNameNew = String.valueOf(mParams.get("mode_name"));
                int modeLevelNew = PriceFormatter.asInt(mParams.get("mode_level"), 0);
                // The key joins the non-empty parts with the level, so game "main", mode "easy"
                // and level 3 give "main_easy_3"; a level that cannot be parsed becomes 0.
                String game_mode_level = "";
                if (!TextUtils.isEmpty(gameNameNew)) {
                    game_mode_level = game_mode_level + gameNameNew + "_";
                }
                if (!TextUtils.isEmpty(modeNameNew)) {
                    game_mode_level = game_mode_level + modeNameNew + "_";
                }
                game_mode_level = game_mode_level + modeLevelNew;
                boolean isStart = event.equals("game_start");
                int levelCount = countEvent(game_mode_level, isStart);
                mParams.put("total_count", levelCount);
                // game_continue updates the cached position without adding to the count;
                // level_gaming only reads the count.
                if (isStart || event.equals("game_continue")) {
                    gameName = gameNameNew;
                    modeName = modeNameNew;
                    modeLevel = modeLevelNew;
                }
            }

            // These updates run for every event that is not sampled; the cooldown manager is told
            // about each such event name.
            updateVideoName(event, mParams);
            updateModeDifficulty(event, mParams);
            InterstitialCooldownManager.getInstance().onAdEvent(event);

            updateGameLevelName(event, mParams);
            attachNetStatus(event, mParams);

            // The last event is recorded only when StatisticHelper.isFlagEnabled reports flag 1
            // among the varargs.
            if (StatisticHelper.isFlagEnabled(1, flag)) {
                recordCurrentEvent(event, mParams);
            }
            // Every event outside the sampled branches is reported.
            return true;
        }
    }

    public HashMap<String, Object> getEventProperties() {
        // Returns the live map, which setEventProperties clears and refills.
        return eventProperties;
    }

    public String getGameName() {
        return gameName;
    }

    public int getModeDifficulty() {
        return modeDifficulty;
    }

    //MAIN_GAME_NAME 未配置时返回空串，读取失败时返回 null
    public String getMainGameName() {
        // Cached after the first read that succeeds; a missing MAIN_GAME_NAME gives "", and any
        // exception leaves the field null so the next call tries again.
        if (mainGameName == null) {
            try {
                ApplicationInfo appInfo = PackageInfoReader.getApplicationInfo(UserAppHelper.getApplication());
                mainGameName = appInfo.metaData.get("MAIN_GAME_NAME") == null ? "" : PriceFormatter.asString(appInfo.metaData.get("MAIN_GAME_NAME"));
            } catch (Throwable throwable) {
                throwable.printStackTrace();
            }
        }
        return mainGameName;
    }


}
