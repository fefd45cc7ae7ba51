/*
 * Turns ticks from the shared online-time agent into analytics events. start must run first: it
 * restores the number of run-time tiers already reported from shared preferences and registers the
 * listener. Each tick then sends an "app_run" event with the tick's count and looks for a
 * configured tier crossed since the previous tick. The tier list loads lazily on the first tick,
 * and reportedCount is persisted after every tier report so progress survives restarts.
 */
package app.ads.bridge;

import android.content.Context;

import com.common.common.utils.DebugFlags;
import com.common.common.utils.SharedPreferencesUtil;

import onlinetime.OnlineTimeAgent;

import java.util.ArrayList;
import java.util.HashMap;

public class OnlineTimeHelper {

    //统计配置
    private ArrayList<BackoffTier> liveTimeLevels;
    //已成功上报的等级数量
    private int reportedCount = 0;

    //上报数据
    private void reportRunDuration(int duration) {
        HashMap<String, Object> param = new HashMap<>(4);
        param.put("_duration", duration);
        StatisticHelper.trackEventWithMap("app_run", param);
    }

    //上报当前在线时长命中的等级
    private void reportMatchingLevel(long onlineTimeMs, int count) {
        if (liveTimeLevels == null) {
            //读取等级配置
            liveTimeLevels = BackoffTable.getInstance().getTiers();
        }
        // Once every configured tier has been reported the list is emptied, so each later tick
        // returns here without scanning.
        if (liveTimeLevels.size() <= reportedCount) {
            liveTimeLevels.clear();
            DebugFlags.logDebug("COM-OnLineTimeHelper", "数据已上报完成");
            return;
        }
        long onlineTimeResponse = onlineTimeMs;
        for (BackoffTier timeLevel : liveTimeLevels) {
            //配置时长乘以 60 后与在线时长比较
            long configOnTimeDuration = timeLevel.getThreshold() * 60;
            // A tier matches only if its scaled threshold falls in (onlineTime - count,
            // onlineTime], the span covered since the last tick; e.g. threshold 5 gives 300, and a
            // tick with online time 310 and count 30 covers (280, 310], so it matches. At most one
            // tier is reported per tick.
            if (configOnTimeDuration <= (onlineTimeResponse - count) //上一次回调时的在线时长
                    || configOnTimeDuration > (onlineTimeResponse)) {  //当前在线时长
                continue;
            }
            DebugFlags.logDebug("COM-OnLineTimeHelper", "捕获配置数据与当前在线时长一致开始统计");
            StatisticHelper.reportAppRunLevel(timeLevel.getLevel());
            //记录成功上报数据数量
            reportedCount++;
            //持久化已上报的数量
            SharedPreferencesUtil.getInstance().setString("liveTimeUpedCount", String.valueOf(reportedCount));
            DebugFlags.logDebug("COM-OnLineTimeHelper", "总上报的数量：" + reportedCount + " 剩余报的数量：" + (liveTimeLevels.size() - reportedCount));
            return;
        }
    }

    private void onLiveTimeTick(Long onlineTimeMs, int count) {
        reportRunDuration(count);
        reportMatchingLevel(onlineTimeMs, count);
    }

    public void start(Context context) {
        String historyCount = SharedPreferencesUtil.getInstance().getString("liveTimeUpedCount", "0");
        // A stored value that is not an integer makes parseInt throw, and the listener is then
        // never registered.
        reportedCount = Integer.parseInt(historyCount);
        DebugFlags.logDebug("COM-OnLineTimeHelper", "appRunLevel 已上传的数据条数:" + historyCount);
        OnlineTimeAgent.getInstance().addListener((onlineTimeMs, count) -> onLiveTimeTick(onlineTimeMs, count));
    }

}
