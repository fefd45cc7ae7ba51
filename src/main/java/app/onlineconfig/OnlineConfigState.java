/*
 * Holds the state shared by the sync flow: whether the game side is initialised, a load state
 * waiting for that, the success listeners and the relation id of the latest sync request.
 * notifyLoadState forwards a load code to GameCallbackHelper, or stores the latest one until
 * markInitialized delivers it. It also runs the success listeners for any non-zero code. The
 * report methods send statistics events, gated by the isReportOnlineConfigSyncResult constant or,
 * for OSS events, by whether the remotecfg business id is allowed.
 */
package app.onlineconfig;

import com.common.common.PayConstantReader;
import app.callback.GameCallbackHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import config.ConfigSuccessListener;
import app.ads.bridge.RequestStatisticHelper;
import app.ads.bridge.StatisticHelper;

class OnlineConfigState {
    private boolean isInitialized = false;
    /**
     * -1 marks no pending state, and only the latest code is kept, so a later notifyLoadState
     * overwrites an earlier one.
     */
    private int pendingLoadState = -1;
    private List<ConfigSuccessListener> successListeners;
    private String relationId = "";

    public boolean isReportEnabled() {
        // Defaults to false, so the start, success and failure statistics stay off unless the
        // constant is set.
        return PayConstantReader.getBooleanConstant("isReportOnlineConfigSyncResult", false);
    }

    public void notifyLoadState(int code) {
        if (isInitialized) {
            ConfigUtils.logCallback("游戏已初始化，直接上报事件，code = " + code);
            GameCallbackHelper.getInstance().onOnlineParamLoadState(code);
        } else {
            ConfigUtils.logCallback("游戏还未初始化，添加事件，code = " + code);
            pendingLoadState = code;
        }
        // Code 0, the give-up state, never wakes listeners, while 1 and 2 do.
        if (successListeners != null && !successListeners.isEmpty() && code != 0) {
            List<ConfigSuccessListener> cacheList;
            synchronized (this) {
                // Listeners run on a copy taken under the lock, so a listener may add or remove
                // listeners during its callback without disturbing the loop.
                cacheList = new ArrayList<>(successListeners);
            }
            for (ConfigSuccessListener listener : cacheList) {
                listener.onConfigSuccess();
            }
        }
    }

    public void reportSuccess(int count) {
        if (!this.isReportEnabled()) return;

        ConfigUtils.logCallback("在线参数拉取成功，上报打点OnlineConfig2");
        
        HashMap<String, Object> params = new HashMap<>();
        params.put("result", "success");
        params.put("count", count);
        StatisticHelper.trackEventWithMap(
                codec.ByteStringDecoder.decode(new byte[]{}, new byte[]{}), params, 1);
    }

    /**
     * 上报 OSS 请求结果，remotecfg 被屏蔽时不上报
     * @param success - 请求是否成功
     * @param hostname - 域名
     * @param uuid - 请求 uuid
     * @param count - 次数
     * @param duration - 耗时 (ms)
     */
    public void reportOssEvent(boolean success, String hostname, String uuid, int count, int duration) {
        if (!RequestStatisticHelper.getInstance().isBizIdAllowed("remotecfg")) {
            ConfigUtils.logParams("OSS EVENT BLOCKED");
            return;
        }

        HashMap<String, Object> params = new HashMap<>();
        params.put("host", hostname);
        params.put("bizid", "remotecfg_oss");
        params.put("uuid", uuid);
        params.put("count", count);
        // relationId is the UUID of the most recent sync request, or empty before the first one.
        params.put("relation_id", relationId);
        params.put("request_status", success ? "success" : "fail");
        params.put("_duration_ms", duration);

        RequestStatisticHelper.getInstance().reportRaw(params);
    }

    public synchronized void addConfigSuccessListener(ConfigSuccessListener listener) {
        if (listener == null) {
            return;
        }
        if (successListeners == null) {
            successListeners = new ArrayList<>(2);
        }
        successListeners.add(listener);
    }

    public void setRelationId(String relationId) {
        this.relationId = relationId;
    }

    public void reportFailure() {
        if (!this.isReportEnabled()) return;

        ConfigUtils.logCallback("在线参数拉取失败，上报打点OnlineConfig2");
        
        HashMap<String, Object> params = new HashMap<>();
        params.put("result", "failed");
        StatisticHelper.trackEventWithMap(
                codec.ByteStringDecoder.decode(new byte[]{}, new byte[]{}), params, 1);
    }

    public void markInitialized() {
        isInitialized = true;

        // 如果之前有未处理的请求状态，现在处理
        if (pendingLoadState != -1) {
            ConfigUtils.logCallback(pendingLoadState + "");
            GameCallbackHelper.getInstance().onOnlineParamLoadState(pendingLoadState);
        }
    }

    public void reportStart() {
        if (!this.isReportEnabled()) return;

        HashMap<String, Object> params = new HashMap<>();
        params.put("name", "start");
        StatisticHelper.trackEventWithMap(
                codec.ByteStringDecoder.decode(new byte[]{}, new byte[]{}), params, 1);
    }

    public synchronized void removeConfigSuccessListener(ConfigSuccessListener listener) {
        if (listener == null || null == this.successListeners) {
            return;
        }
        this.successListeners.remove(listener);
    }

}
