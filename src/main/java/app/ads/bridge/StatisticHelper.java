/*
 * Central analytics entry point that routes events to the ads manager and to several reporting
 * channels. Events enter as maps or JSON, either on the caller's thread or on a lazily created
 * shared executor. dispatchEventFromMap pulls the "att" marker out of the map; dispatchEvent then
 * applies two filters, notifies the ads manager and may rename the event. Finally it sends the
 * event to AppsFlyer and Firebase (attribution events only) and to StatisticHelper2, chosen by
 * channel flags. init starts the SDK wrappers, the run-time level reporter and a day-change
 * watcher that stores the last user day in preferences and clears StatisticHelper2's user info
 * when it changes.
 */
package app.ads.bridge;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.common.common.AppConfig2;
import com.common.common.PayConstantReader;
import com.common.common.UserAppHelper;
import com.common.common.helper.AdsManagerHelper;
import com.common.common.utils.DebugFlags;
import com.common.common.utils.LaunchDayTracker;
import com.common.common.utils.LogHelper;
import com.common.common.utils.PriceFormatter;
import com.common.common.utils.SharedPreferencesUtil;
import com.common.common.workmanager.NamedTask;
import com.common.common.workmanager.TaskScheduler;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.concurrent.ExecutorService;

import ads.filter.AdShowEventFilter;
import sdk.bridge.ApplogHelper;
import codec.ByteStringDecoder;
import onlinetime.OnlineTimeAgent;
import onlinetime.OnlineTimeListener;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StatisticHelper {

    private static ExecutorService executor;
    /**
     * Event ids that force StatisticHelper2 to flush; read from online config on first use and
     * then kept for the process.
     */
    private static volatile ArrayList<String> flushEvents;

    /**
     * Last user day written under "user_day_reported"; compared with the tracker's value on every
     * online-time tick.
     */
    private static volatile Integer userDay;

    protected static void log(String msg) {
        DebugFlags.logDebug("COM-StatisticHelper", msg);
    }

    protected static void logDebug(String msg){
        DebugFlags.logInfo("COM-StatisticHelper", msg);
    }

    public static void placeholderCallback(String eventId, String prop) {
    }

    /*****************加入service 入口*******************/
    //sdk init，注：application 服务初始化时调用
    public static void init(Context context) {
        log("统计SDK初始化(Application)");
        boolean delayReport = PayConstantReader.getBooleanConstant("delayReportStatistic", false);
        AppsFlyerHelper.initSDK(UserAppHelper.getApplication(), delayReport);
        StatisticHelper2.init(UserAppHelper.getApplication());
        // Each call creates a new OnlineTimeHelper and listener, so calling init twice would
        // double the run-time reports.
        new OnlineTimeHelper().start(context);
        registerDayChangeListener( context );
    }

    //事件统计，参数为 JSON 字符串
    @SuppressWarnings("unchecked")
    public static void trackEventFromJson(String eventId, String jsonStr, int... flag) {
        // Any parse or conversion error is printed and swallowed, so malformed JSON sends no
        // event.
        try {
            HashMap<String, Object> params = new HashMap<>();
            JSONObject jsonObj = new JSONObject(jsonStr);
            Iterator<String> keys = jsonObj.keys();
            while (keys.hasNext()) {
                String next = keys.next();
                params.put(next, convertJson(jsonObj.get(next)));
            }

            trackEventWithMap(eventId, params, flag);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Recursively turns JSONObject into HashMap and JSONArray into ArrayList; scalars, including
     * JSONObject.NULL, are returned unchanged.
     */
    private static Object convertJson(Object obj) throws JSONException {
        if (obj == null) {
            return null;
        } else if (obj instanceof JSONObject) {
            JSONObject jsonObj = (JSONObject) obj;
            HashMap<String, Object> map = new HashMap<>(8);
            Iterator<String> keys = jsonObj.keys();
            while (keys.hasNext()) {
                String next = keys.next();
                map.put(next, convertJson(jsonObj.get(next)));
            }
            return map;
        } else if (obj instanceof JSONArray) {
            JSONArray jsonArray = (JSONArray) obj;
            ArrayList<Object> list = new ArrayList<>(jsonArray.length());
            for (int i = 0; i < jsonArray.length(); i++) {
                list.add(convertJson(jsonArray.get(i)));
            }
            return list;
        } else {
            return obj;
        }
    }

    //事件统计
    public static void trackEventWithMap(String eventId, HashMap<String, Object> properties, int... flag) {
        // Runs on the caller's thread with no event date.
        dispatchEventFromMap(eventId, properties, null, flag);
    }

    //事件统计
    public static void trackEventNoParams(String eventId, int... flag) {
        // An empty map keeps the event on the normal path; dispatchEvent redirects a null map back
        // here.
        HashMap<String, Object> properties = new HashMap<>();
        trackEventWithMap(eventId, properties, flag);
    }

    //sdk init
    public static void initForActivity(Activity activity) {
        log("统计SDK初始化(GameAct)");
    }

    public static void onAppForeground() {

        log("统计SDK进入前台");
        if(PayConstantReader.getBooleanConstant("onAppEnterForegroundReportDayStart", false)){
            StatisticHelper.onNextDayStart(UserAppHelper.getApplication());
        }
        // Timestamp stored by onAppBackground; when present the event carries the milliseconds
        // spent in background, e.g. stored 1000 and now 61000 gives 60000.
        Long backgroudDuration = LogHelper.getInstance().getTimestamp("app_background");
        HashMap<String, Object> param = new HashMap<>();
        if (backgroudDuration != null){
            param.put("background_duration", System.currentTimeMillis() - backgroudDuration);
            // Dispatched on the executor with the current time as event date and flag 0, which
            // enables every channel.
            trackEventOnExecutor("app_foreground", param, new Date(), 0);
        }else {
            trackEventOnExecutor("app_foreground", param, new Date(), 0);
        }

        BuglyFacade.reportActiveEvent("app_foreground_apm", null);
    }

    public static void onAppBackground(Context ctx) {
        log("统计SDK进入后台");
        HashMap<String, Object> param = new HashMap<>();

        String lastEvent = StatisticFilter.getInstance().getCurrentEvent();
        HashMap<String, Object> lastEventParam = StatisticFilter.getInstance().getEventParams();
        // putAll runs after "last_event" is set, so a stored parameter with that key replaces it.
        if (lastEvent != null) {
            param.put("last_event", lastEvent);
            if (lastEventParam !=null){
                param.putAll(lastEventParam);
            }
        }
        trackEventWithMap("app_background", param, 0);
        // Recorded after the event so the next foreground can compute the background duration.
        LogHelper.getInstance().recordTimestamp("app_background", System.currentTimeMillis());
        BuglyFacade.reportActiveEvent("app_background_apm", null);
    }

    /** 事件统计（各通道） */
    public static void reportEvent(String eventId, HashMap<String, Object> properties) {
        trackEventWithMap(eventId, properties);
    }

    public static void setDebugMode(boolean isDebug) {
        log("设置Debug模式:" + isDebug);
    }
    /*****************加入service 入口结束******************/


    /*****************后台检测到进入新的一天逻辑开始*******************/
    private static void registerDayChangeListener(final Context context) {
        int user_day = LaunchDayTracker.getInstance().getDayCount(context);
        log("注册用户天数跨天监听，当前 user_day:" + user_day);

        // -1 means the tracker has no day count; then no day-change listener is registered at all.
        if(user_day == -1){
            return;
        }

        // Worked cases: stored -1 and day 1 stores 1 without clearing user info; stored 3 and day
        // 4 stores 4 and clears it; stored -1 and day 2 also counts as a change.
        userDay = SharedPreferencesUtil.getInstance().getInt("user_day_reported", -1);
        log("当前 SP user_day:" + userDay);

        // 处理新用户：SP 中没有有效数据且当前是第1天
        if (userDay == -1 && user_day == 1) {
            log("新用户，立即初始化 SP 数据: " + user_day);
            userDay = user_day;
            SharedPreferencesUtil.getInstance().setInt("user_day_reported", user_day);
        }

        // 检查是否需要立即上报 (当前日期 != SP 中的日期)
        if (user_day != userDay) {
            log("检测到日期变化，立即上报用户属性");
            userDay = user_day;

            SharedPreferencesUtil.getInstance().setInt("user_day_reported", user_day);
            StatisticHelper2.clearUserInfo();
        }

        // Each online-time tick re-checks the day.
        OnlineTimeAgent.getInstance().addListener(new OnlineTimeListener() {

            @Override
            public void onTimeUpdated(Long onlineTimeMs, int count) {
                checkDayChangeOnInterval( context );
            }
        });


    }

    static void checkDayChangeOnInterval(Context context) {
        checkCrossDay(context);
    }

    private static void checkCrossDay(Context context) {
        // Same rule as at registration: a -1 day is ignored, an unchanged day only logs, and a new
        // day is stored and clears StatisticHelper2's user info.
        int currentDay = LaunchDayTracker.getInstance().getDayCount(context);
        if(currentDay== -1){
            return;
        }
        if (currentDay == userDay) {
            log("检测未跨天，user_day:" + currentDay);
            return;
        }

        log("检测到跨天，user_day:" + userDay + " -> " + currentDay + "，重新上报用户属性");
        userDay = currentDay;
        // 更新 SharedPreferences 中的值
        SharedPreferencesUtil.getInstance().setInt("user_day_reported", currentDay);
        StatisticHelper2.clearUserInfo();
    }
    /*****************后台检测到进入新的一天逻辑结束*******************/

    /**
     * 当进入新的一天时调用此方法
     *
     * @param context
     */
    public static void onNextDayStart(Context context) {
        AppsFlyerHelper.onNextDayStart(context);
    }

    public static void trackEventOnExecutor(final String eventId, final HashMap<String, Object> properties, final Date eventDate, final int... flag) {
        getExecutor().execute(new NamedTask("COM-StatisticHelper") {
            @Override
            protected void execute() {
                // properties is shared with the caller, and dispatchEventFromMap removes "att"
                // from it on the executor thread.
                dispatchEventFromMap(eventId, properties, eventDate, flag);
            }
        });
    }

    public static void trackEventAsync(final String eventId, final HashMap<String, Object> properties, final int... flag) {
        trackEventOnExecutor(eventId, properties, null, flag);
    }

    /**
     * 取出并移除 map 中的 att 标记后分发事件，传入的 map 会被修改
     * @param eventId
     * @param properties
     * @param eventDate
     * @param flag
     */
    private static void dispatchEventFromMap(String eventId, HashMap<String, Object> properties, Date eventDate, int... flag) {
        boolean isAtt = false;
        if (properties != null) {
            if (properties.containsKey("att")) {
                isAtt = PriceFormatter.getBooleanOrDefault(properties.get("att"), false);
                properties.remove("att");
            }
        }
        dispatchEvent(eventId, properties, isAtt, eventDate, flag);
    }

    /**
     * 按指定的 isAtt 分发事件
     * @param eventId
     * @param properties
     * @param isAtt
     * @param flag
     */
    public static void dispatchEventFiltered(String eventId, HashMap<String, Object> properties, boolean isAtt, int... flag) {
        dispatchEvent(eventId, properties, isAtt, null, flag);
    }

    /**
     * A null map is re-sent as an empty map through trackEventNoParams, so the given isAtt and
     * date are not kept. Events rejected by StatisticFilter or AdShowEventFilter still reach the
     * ads manager but no channel.
     */
    private static void dispatchEvent(String eventId, HashMap<String, Object> properties, boolean isAtt, Date eventDate, int... flag) {
        if (properties == null) {
            log("统计SDK-新统计参数为空，执行onNewEvent(eventId, platforms)函数");
            trackEventNoParams(eventId, flag);
            return;
        }

        if (!StatisticFilter.getInstance().trackEvent(eventId, properties, flag)) {
            if (DebugFlags.isVerbose()) {
                log("统计SDK-新统计：" + eventId + " [SET FILTER], properties:" + properties.toString());
            }
            //广告点
            AdsManagerHelper.getInstance().onNewEvent(eventId, properties);
            return;
        }

        if (AdShowEventFilter.filterEvent(eventId, properties)) {
            if (DebugFlags.isVerbose()) {
                log("统计SDK-新统计：AdShowEvent ：" + eventId + " [SET FILTER], properties:" + properties.toString());
            }
            AdsManagerHelper.getInstance().onNewEvent(eventId, properties);
            return;
        }

        AdsManagerHelper.getInstance().onNewEvent(eventId, properties);

        // convertEventId may rename the event; all later checks, logs and channels use the new
        // name, while the ads manager above saw the old one.
        eventId = AdShowEventFilter.convertEventId(eventId, properties);
        //eventName在传递中这里可能会被修改，后期描点需log修改后的名。
        if (DebugFlags.enabled) {
            if(TextUtils.equals("app_launch", eventId)) {
                logDebug("统计SDK-新统计：" + eventId + ", properties:" + properties.toString() + ". isAttribute:" + isAtt);
            } else {
                log("统计SDK-新统计：" + eventId + ", properties:" + properties.toString() + ". isAttribute:" + isAtt);
            }
        }
        // "start", "game_start" and "game_continue" also drive the ads manager's game and level
        // hooks, with empty strings when the parameters are missing.
        if ("start".equals(eventId)) {
            String gameName = PriceFormatter.getStringOrDefault(properties.get("game_name"), "");
            if (DebugFlags.enabled) {
                DebugFlags.logDebug("COM-StatisticHelper", "COMEnterGameManagerImp---onEnterGame---gameName:" + gameName);
            }
            AdsManagerHelper.getInstance().onEnterGame(gameName);
        } else if ("game_start".equals(eventId) || "game_continue".equals(eventId)) {
            String level = PriceFormatter.getStringOrDefault(properties.get("mode_level"), "");
            if (DebugFlags.enabled) {
                DebugFlags.logDebug("COM-StatisticHelper", "COMEnterGameManagerImp---onEnterLevel---level:" + level);
            }
            AdsManagerHelper.getInstance().modeLevel(eventId, level);
        }
        // AppsFlyer (flag 3) and Firebase (flag 4) are reached only for attribution events; e.g.
        // flags 1 and 4 with isAtt true reach Firebase and StatisticHelper2 but not AppsFlyer.
        if (isAtt) {
            if (isFlagEnabled(3, flag)) {
                AppsFlyerHelper.onEventWithParams(eventId, properties);
            }
            if (isFlagEnabled(4, flag)) {
                FirebaseFacade.logEventWithParams(eventId, properties);
            }
        }
        if (isFlagEnabled(1, flag)) {
            StatisticHelper2.trackEventAt(eventId, properties, eventDate);

            // Full-width commas are normalised and entries trimmed, so "a， b" yields [a, b]; an
            // empty result is cached too, so the config is not read again.
            if(flushEvents == null){
                ArrayList<String> list = new ArrayList<>();
                String jsonStr =AppConfig2.getOnlineConfigParams(ByteStringDecoder.decode(new byte[]{(byte) 0x5f, (byte) 0x59, (byte) 0x4f, (byte) 0x64, (byte) 0x5d, (byte) 0x57, (byte) 0x4e, (byte) 0x48, (byte) 0x53, (byte) 0x64, (byte) 0x5e, (byte) 0x4d, (byte) 0x5e, (byte) 0x55, (byte) 0x4f, (byte) 0x48}, new byte[]{(byte) 0x3b}));
                String events = PriceFormatter.getStringOrDefault(jsonStr, "");
                if(DebugFlags.enabled){
                    Log.d("COM-StatisticHelper", "在线获取的FLUSH_EVENTS为：" + events);
                }
                if (!TextUtils.isEmpty(events)) {
                    events = events.replace("，", ",");
                    String[] arr = events.split(",");
                    for (String eventId1 : arr) {
                        list.add(eventId1.trim());
                    }
                }
                if(DebugFlags.enabled){
                    Log.d("COM-StatisticHelper", "FLUSH_EVENTS为：" + list.toString());
                }
                flushEvents = list;
            }
            if(flushEvents.contains(eventId)){
                StatisticHelper2.flushPending();
            }
        }
    }

    /**
     * No flags, or a single 0, enables every channel; otherwise myFlag must be listed.
     * isFlagEnabled(3, 1, 4) is false and isFlagEnabled(1, 0) is true, but isFlagEnabled(1, 0, 3)
     * is false because 0 is a wildcard only when alone.
     */
    public static boolean isFlagEnabled(int myFlag, int... eventFlags) {
        if (eventFlags == null || eventFlags.length == 0 || (eventFlags.length == 1 && eventFlags[0] == 0)) //0泛指所有
            return true;
        for (int flag : eventFlags) {
            if (myFlag == flag)
                return true;
        }
        return false;
    }

    /**
     * Created lazily under the class lock so concurrent first calls share one executor.
     */
    public static ExecutorService getExecutor() {
        if (executor == null) {
            synchronized (StatisticHelper.class) {
                if (executor == null) {
                    executor = TaskScheduler.createExecutor("COM-StatisticHelper");
                }
            }
        }
        return executor;
    }


    /**
     * This and the page, level and purchase callbacks below only log.
     */
    public static void onPageStart(String mPageName) {
        log("统计SDK-页面开始");
    }

    public static void onPageEnd(String mPageName) {
        log("统计SDK-页面结束");
    }

    public static void onGameLevelStart(String mLevelId) {
        log("统计SDK-游戏等级开始");
    }

    public static void onGameLevelFail(String mLevelId) {
        log("统计SDK-游戏等级失败");
    }

    public static void onGameLevelComplete(String mLevelId) {
        log("统计SDK-游戏等级完成");
    }

    public static void trackPurchase(String productId, int quantity, double price) {
        log("统计SDK-购买道具:" + productId + ", number:" + quantity + ", price" + price);
    }

    public static void logPurchaseInfo(Float eventValue, String contentType, String contentId, String currencyCode) {
        log("统计SDK-上报购买信息：" + eventValue + ",contentType:" + contentType + ",contentId:" + contentId + ",currency:" + currencyCode);
    }

    public static void trackEvent(Context context, String eventName, HashMap<String, Object> properties) {
        // Bypasses filters, the ads manager, att handling and flags, sending straight to
        // StatisticHelper2; a null map sends nothing.
        if (DebugFlags.enabled) {
            log("统计SDK-事件统计：" + eventName + ",param:" + properties);
        }
        if (properties != null) {
            StatisticHelper2.trackEventAt(eventName, properties, null);
        }
    }

    /**
     * 上报App运行时长
     *
     * @param appRunLevel 等级
     */
    public static void reportAppRunLevel(int appRunLevel) {
        // AppsFlyer and Applog are called directly; the dispatched "app_run_level" event is marked
        // as attribution with flags 1 and 4, so after the filters it reaches StatisticHelper2 and
        // Firebase but not AppsFlyer a second time.
        log("统计SDK-App使用时长等级:" + appRunLevel);
        AppsFlyerHelper.onOnlineTimeLevel(appRunLevel);
        ApplogHelper.getInstance().eventOnlineTime(appRunLevel);

        HashMap<String, Object> p = new HashMap<>();
        p.put("level", appRunLevel);
        dispatchEvent("app_run_level", p, true, null, 1, 4);
    }

}
