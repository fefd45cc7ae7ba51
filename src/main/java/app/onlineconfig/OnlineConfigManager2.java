/*
 * Drives the sync of online parameters and the upload of pending callback events over one
 * dedicated request queue. startSync builds a TaskScheduler once. Its task, fetchParams, sends a
 * signed, encoded POST, blocks up to 10 seconds on a RequestFuture, decrypts the reply and hands
 * it to OnlineParamHandler. The scheduler listener then feeds OnlineConfigState with start,
 * success and give-up events and marks the cache ready. Pending callback events come from
 * OnlineConfigCache: each is posted and removed after a 0000 reply, and otherwise retried every 10
 * seconds on the main looper until its stored retry count reaches 3.
 */
package app.onlineconfig;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.android.volley.BizStringRequest;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.RequestQueueConfig;
import com.android.volley.Response;
import com.android.volley.ThreadPriorityEnum;
import com.android.volley.VolleyError;
import com.android.volley.VolleySingleton;
import com.android.volley.toolbox.RequestFuture;
import com.common.common.HostConstants;
import com.common.common.utils.DebugFlags;
import com.common.common.utils.VideoPromotionChecker;
import com.google.gson.Gson;

import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import app.config2.AppLog;

import org.json.JSONException;
import org.json.JSONObject;

class OnlineConfigManager2 {
    private final Context context;
    /**
     * Created on the first startSync and reused afterwards; restartSync does nothing while it is
     * still null.
     */
    private TaskScheduler syncTimer;

    /**
     * Builds the sync request parameters; restartSync clears its cache so a restarted sync
     * rebuilds them.
     */
    private ReportParams paramBuilder;

    private final OnlineParamHandler responseHandler;
    private final OnlineConfigCache configStore;
    private final RequestQueue requestQueue;
    private final OnlineConfigState onlineState;

    //配置Path
    private static final String syncPath = codec.ByteStringDecoder.decode(new byte[]{}, new byte[]{});
    private static final String configPath = codec.ByteStringDecoder.decode(new byte[]{}, new byte[]{});

    public OnlineConfigManager2(Context context, OnlineConfigCache paramStore, OnlineConfigState onlineState) {
        this.context = context;
        this.configStore = paramStore;
        this.onlineState = onlineState;
        this.paramBuilder = new ReportParams();
        this.responseHandler = new OnlineParamHandler(this, paramStore, onlineState);
        RequestQueueConfig config = new RequestQueueConfig();
        // A pool size of 1 keeps this queue to a single worker thread for sync, callback and GET
        // requests alike.
        config.setThreadPoolSize(1);
        config.setThreadPriority(ThreadPriorityEnum.SLIGHT_HIGH);
        this.requestQueue = VolleySingleton.newRequestQueue(context, config);
    }

    /**
     * 在线参数回调上报
     * @param eventName 事件
     */
    private void uploadCallback(final String eventName, final String requestBody) {
        // A null body means the event has no stored payload, so nothing is sent and no retry is
        // scheduled.
        if (requestBody != null) {
            String callbackUrl = getFullUrl(configPath);
            // The body travels in the query string as ENCODE_DATA, and the sign is computed over
            // the raw JSON, not over the encoded form.
            String encodedBody = VideoPromotionChecker.encode(requestBody);
            String digitalSign = null;
            try {
                // If signing throws, the request still goes out, and String.format renders the
                // null sign as the text null.
                digitalSign = VideoPromotionChecker.sign(requestBody);
            } catch (Exception e) {
                e.printStackTrace();
            }
            String encodeUrlStr = String.format(Locale.ENGLISH, "?ENCODE_DATA=%s&sign=%s", 
                    encodedBody, digitalSign);
            String fullUrl = callbackUrl + encodeUrlStr;

            ConfigUtils.logParams("【callback】上报事件名称 = " + eventName + "" 
                    + requestBody + "" + fullUrl);

            BizStringRequest req = new BizStringRequest(Request.Method.POST, fullUrl, 
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(final String response) {
                            // A null decrypt result skips both removal and retry, leaving the
                            // event as it was.
                            String jsonContent = ConfigUtils.decrypt(response);
                            ConfigUtils.logParams("【callback】json解密成功：" + jsonContent);
                            
                            if (jsonContent != null) {
                                try {
                                    JSONObject checkData = new JSONObject(jsonContent);
                                    // getString throws JSONException when code is absent; since
                                    // that is only printed, such a reply neither clears nor
                                    // retries the event.
                                    String code = checkData.getString("code");
                                    if ("0000".equals(code)) {
                                        // 上报成功，移除缓存
                                        configStore.removeAbConfig(eventName, true);
                                        ConfigUtils.logParams("【callback】" + eventName + " 上报成功，移除缓存。");
                                    } else {
                                        // Any code other than 0000 counts as a failed upload, the
                                        // same as a network error below.
                                        retryCallbackUpload(eventName, requestBody);
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }, 
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError volleyError) {
                            retryCallbackUpload(eventName, requestBody);
                        }
                    }) {
                @Override
                protected boolean useFrameworkEncryption() {
                    return true;
                }

                @Override
                public String getBizName() {
                    return HostConstants.REMOTECFG.getBizName();
                }
            };
            req.setTag("OnlineConfigNewCallbackThread");
            this.requestQueue.add(req);
        }
    }

    private String getFullUrl(String suffix) {
        // Every endpoint shares one fixed base, and the suffix carries the path and any query
        // string.
        String curBaseUrl = "https://config.example:8608" + suffix;
        ConfigUtils.logParams("getFullUrl  curBaseUrl:" + curBaseUrl);
        return curBaseUrl;
    }

    /**
     * 重试上报
     */
    private void retryUpload(final String eventName, final String requestBody) {
        uploadCallback(eventName, requestBody);
    }

    /**
     * 上报失败后 10s 重试，超过 3 次则移除缓存
     */
    private void retryCallbackUpload(final String eventName, String requestBodyJson) {
        ConfigUtils.logParams("【callback】" + eventName + " 10s 后重试上报。");
        // The count is kept in OnlineConfigCache. Stored counts 0, 1 and 2 each schedule another
        // attempt and store 1, 2 and 3, and the next failure, seeing 3, drops the event, so there
        // are at most three retries after the first send.
        int retryCount = configStore.getRetryCount(eventName);

        if (retryCount < 3) {
            int retryCountInt = retryCount + 1;
            configStore.putRetryCount(eventName, String.valueOf(retryCountInt));

            // The main looper only supplies the 10 s delay; the retried request itself is still
            // queued on requestQueue.
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    retryUpload(eventName, requestBodyJson);
                }
            }, 10000);
        } else {
            // At the limit the event is removed with false, unlike the true passed after a
            // successful upload.
            configStore.removeAbConfig(eventName, false);
        }
    }

    /**
     * 从服务器拉取游戏参数
     */
    private AdRequest2 fetchParams() throws Exception {
        // Request exceptions such as a timeout propagate out of the task, while a reply that fails
        // to parse comes back as an AdRequest2 with success false.
        String response = this.requestOnlineParams(this.requestQueue);
        return this.responseHandler.parseResponse(this.context, response);
    }

    /**
     * 拉取在线参数
     */
    private String requestOnlineParams(RequestQueue requestQueue) throws Exception {
        RequestFuture<String> future = RequestFuture.newFuture();
        // 拼接请求数据
        Map<String, Object> params = this.paramBuilder.buildParams(this.context, 
                this.configStore.getRequestHash());
        Gson gson = new Gson();
        String jsonParams = gson.toJson(params);
        ConfigUtils.logParams("" + jsonParams);
        
        String encodedParams = VideoPromotionChecker.encode(jsonParams);
        String digitalSign = VideoPromotionChecker.sign(jsonParams);
        String urlParams = String.format(Locale.ENGLISH, "?ENCODE_DATA=%s&sign=%s&scVer=%s", 
                encodedParams, digitalSign, "1.1");
        String fullUrl = this.getFullUrl(syncPath + urlParams);

        BizStringRequest req = new BizStringRequest(Request.Method.POST, fullUrl, future, future) {
            @Override
            protected boolean useFrameworkEncryption() {
                return true;
            }

            @Override
            public String getBizName() {
                return HostConstants.REMOTECFG.getBizName();
            }
        };
        // The request UUID becomes the relation id that reportOssEvent attaches, tying later OSS
        // statistics to this sync request.
        this.onlineState.setRelationId(req.getRequestUUID());
        req.setTag("OnlineConfigNewThread");
        req.setShouldCache(false);
        // Volley is given a 5 s timeout with zero retries, and the future below waits up to 10 s,
        // so a slow server normally surfaces as a Volley error before the wait ends; further
        // attempts are left to the scheduler.
        req.setRetryPolicy(new DefaultRetryPolicy(5 * 1000, 0, 0.0f));
        requestQueue.add(req);

        // get throws ExecutionException on a Volley error and TimeoutException after 10 s, and
        // both escape to the caller.
        String json = future.get(10000, TimeUnit.MILLISECONDS);
        json = ConfigUtils.decrypt(json);
        ConfigUtils.logParams("" + json);

        return json;
    }

    /**
     * 以 GET 请求获取指定地址的内容
     */
    public String fetchUrlContent(String url) throws Exception {
        RequestFuture<String> future = RequestFuture.newFuture();
        // This GET skips framework encryption and is attributed to the CDN business name, so its
        // body is returned as received, with no decrypt step.
        BizStringRequest req = new BizStringRequest(Request.Method.GET, url, future, future) {
            @Override
            protected boolean useFrameworkEncryption() {
                return false;
            }

            @Override
            public String getBizName() {
                return HostConstants.CDN.getBizName();
            }
        };
        req.setTag("OnlineConfigNewThread");
        req.setRetryPolicy(new DefaultRetryPolicy(5 * 1000, 0, 0.0f));
        requestQueue.add(req);
        return future.get(10000, TimeUnit.MILLISECONDS);
    }

    /**
     * 启动在线参数请求任务
     */
    public void startSync() {
        AppLog.logWarn(AppLog.ONLINE_CONFIG);

        // Keeps a single scheduler and listener; repeated startSync calls only call start again on
        // the same instance.
        if (syncTimer == null) {
            syncTimer = new TaskScheduler(() -> this.fetchParams());

            syncTimer.setListener(new TaskScheduler.TaskListener() {
                @Override
                public void onStart() {
                    ConfigUtils.logParams("在线参数请求任务开始执行~");
                    onlineState.reportStart();
                }

                @Override
                public void onSuccess(AdRequest2 result) {
                    // The number of failures before this success goes out as the count in the
                    // success statistic.
                    int count = syncTimer.getFailCount();
                    ConfigUtils.logParams("" + count + "");
                    onlineState.reportSuccess(count);
                    // The cache is marked ready before notifyLoadState runs the success listeners,
                    // so those listeners see it ready.
                    configStore.markReady();

                    // Load state 2 means the server reported parameters unchanged and 1 means
                    // fresh data was applied; in this class 0 is sent only on give-up.
                    onlineState.notifyLoadState(result.cached ? 2 : 1);

                    AppLog.logDebug(AppLog.ONLINE_CONFIG);
                }

                @Override
                public void onRetry(int runCount) {
                    ConfigUtils.logParams("同步失败，重试runCount:" + runCount + "" + System.currentTimeMillis());
                }

                @Override
                public void onGiveUp() {
                    ConfigUtils.logParams("同步失败，重复" + syncTimer.getFailCount() + "");
                    // State 0 still reaches the game callback, but OnlineConfigState does not run
                    // success listeners for it.
                    onlineState.notifyLoadState(0);
                    onlineState.reportFailure();
                }
            });
        }
        
        syncTimer.start();
    }

    /**
     * 重启在线参数请求
     */
    public boolean restartSync(boolean force) {
        ConfigUtils.logParams("重置在线参数请求");
        
        // A sync in progress is interrupted only when force is set, and the method returns false
        // without side effects if startSync was never called.
        if (syncTimer != null && (!syncTimer.isExecuting() || force)) {
            syncTimer.stop();
            if (paramBuilder != null) {
                // Clearing the cached request parameters makes the restarted run rebuild them from
                // current state.
                paramBuilder.clearCache();
            }
            syncTimer.start();
            return true;
        }
        return false;
    }

    /**
     * 触发事件上报
     * @param eventName 事件名称
     */
    public void triggerPendingCallback(String eventName) {
        Map<String, String> callbackConfig = configStore.getAbConfig();
        // Events with no entry in the stored config are ignored.
        if (callbackConfig != null && callbackConfig.containsKey(eventName)) {
            if (DebugFlags.isDebug()) {
                ConfigUtils.logParams("【callback】匹配到事件名称 = " + eventName);
            }
            String retryCountKey = eventName + "_RETRY_COUNT";
            // A present retry key means an upload for this event has already started, so nothing
            // is sent again; this branch only logs in debug builds.
            if (callbackConfig.containsKey(retryCountKey)) {
                if (DebugFlags.isDebug()) {
                    String currentRetryCount = callbackConfig.get(retryCountKey);
                    ConfigUtils.logParams("匹配到事件名称 = " + eventName + " 当前重试次数 = " + currentRetryCount);
                }
            } else {
                if (DebugFlags.isDebug()) {
                    ConfigUtils.logParams("【callback】上报事件名称 = " + eventName);
                }
                // Writing the retry key before sending makes a later call that sees this same map
                // skip the event.
                callbackConfig.put(retryCountKey, "0");
                String requestBody = callbackConfig.get(eventName);
                uploadCallback(eventName, requestBody);
            }
        }
    }

    /**
     * 执行回调上报
     */
    public void uploadPendingCallbacks() {
        // Every stored event key passes through triggerPendingCallback, including its duplicate
        // check.
        List<String> abKeys = configStore.getAbKeys();

        if (abKeys != null) {
            for (String eventName : abKeys) {
                this.triggerPendingCallback(eventName);
            }
        }
    }
}
