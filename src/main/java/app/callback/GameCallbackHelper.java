/*
 * Turns platform-side callbacks into numbered events. Most public on... methods log their
 * arguments, pack them into a new HashMap under fixed string keys, and pass that map with a fixed
 * string id to dispatchCallback. List results go to dispatchListEvent instead. getInstance builds
 * one concrete subclass, chosen by the app type read from UserApp, and that subclass supplies both
 * dispatch methods and the other abstract operations. The static appType field is refreshed on
 * each getInstance call. It is read later by logMessage, which prefixes it to every log line, and
 * by onLoginCallback, which uses it to decide whether to rewrite a -1 code.
 */
package app.callback;

import com.common.common.AppType;
import com.common.common.UserApp;
import com.common.common.utils.DebugFlags;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 游戏回调分发助手类，按回调编号把参数交给子类分发
 */
public abstract class GameCallbackHelper {
    /**
     * Tag passed to DebugFlags.log for every message written through logMessage.
     */
    private static String logTag = "COM-GameCallbackHelper";
    /**
     * Holds the value most recently read from UserApp.getAppType inside getInstance. It keeps the
     * "Undefined" default until the first getInstance call.
     */
    private static String appType = "Undefined"; // 游戏类型
    /**
     * The single shared instance. It is volatile so that the unlocked null check in getInstance
     * sees a fully constructed object once another thread has published it.
     */
    protected static volatile GameCallbackHelper instance;

    /**
     * 无法实例化
     */
    protected GameCallbackHelper() {
    }

    /**
     * GameCallbackHelper单列
     *
     * @return GameCallbackHelper实例
     */
    public static GameCallbackHelper getInstance() {
        // Runs on every call, not only the first, so appType tracks the current UserApp value even
        // after the instance exists. The subclass chosen below stays fixed by whatever app type
        // was in effect on the first call.
        appType = UserApp.getAppType();
        // Double-checked locking. The outer test skips the lock once the instance exists. The
        // inner test, inside the class lock, stops two threads that both saw null from each
        // building an instance.
        if (instance == null) {
            synchronized (GameCallbackHelper.class) {
                if (instance == null) {
                    // Only an exact match with AppType.C_GAME_APP gives GameApiBridge. Any other
                    // value, including the "Undefined" default or null, gives
                    // PaymentCallbackDispatcher.
                    if (AppType.C_GAME_APP.equals(appType)) {
                        instance = new GameApiBridge();
                    } else {
                        instance = new PaymentCallbackDispatcher();
                    }
                }
            }
        }
        return instance;
    }

    /**
     * gameServiceGetUserInfoCallback回调，code: 是否成功 userInfo: 用户信息
     */
    public void onUserInfo(final int code, final String userInfo) {
        // The full userInfo string is logged in plain form together with the code before the map
        // for id 38 is built.
        logMessage("gameServiceGetUserInfoCallback(38)---code:" + code + ",userInfo:" + userInfo);

        // Each callback builds a fresh map per call. The only maps not created here are the
        // caller's own map in onSetGameAdsConfig and the nested gameParam map in onAdValue.
        HashMap<String, Object> params = new HashMap<>(4);
        params.put("code", code);
        params.put("userInfo", userInfo);
        dispatchCallback("38", params);
    }

    /**
     * 核销激活码
     */
    public void onExchangeCodeVerify(String code, String msg) {
        // Unlike most callbacks here, code arrives and is stored as a String. Receivers of id 53
        // therefore get a String under code rather than an Integer, and ids 54 through 58 behave
        // the same way.
        logMessage("exchangeCodeVerifyCallback(53)---code:" + code + ",msg:" + msg);
        HashMap<String, Object> params = new HashMap<String, Object>(4);
        params.put("code", code);
        params.put("msg", msg);
        dispatchCallback("53", params);
    }

    /**
     * needCertificationCallback回调，result: 认证结果
     */
    @Deprecated
    public void onNeedCertification(int result) {
        // The deprecation marker does not change behaviour: id 20 is still dispatched, with result
        // boxed to Integer.
        logMessage("needCertificationCallback(20)---result:" + result);

        HashMap<String, Object> params = new HashMap<>(2);
        params.put("result", result);
        dispatchCallback("20", params);
    }

    public void onPullFenriRexBatch(int code, String msg, String keys,String valueJson,String mark) {
        // Only the callback name is logged; none of the arguments or the JSON payload are written
        // to the log.
        logMessage("pullFenriRexBatchCallback(50)");

        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("code", code);
        params.put("msg", msg);
        params.put("keys", keys);
        // parseJsonToMap copies only the top-level keys of valueJson. Null, empty or malformed
        // JSON gives an empty map here, while the valueJson entry below still carries the original
        // text unchanged.
        params.put("value", parseJsonToMap(valueJson));
        params.put("valueJson", valueJson);
        params.put("mark", mark);
        // Shares id 50 with onPullFenriRex. Here "value" holds a Map, but there it holds the
        // raw String. Receivers of 50 must handle both types and may use the presence of
        // "valueJson" or "mark" to tell them apart.
        dispatchCallback("50", params);
    }

    /**
     * Sends id 88 with a null params map rather than an empty one, so dispatchCallback must accept
     * null. Ids 87, 93 and 102 do the same.
     */
    public void onAppEnterBackground2() {
        logMessage("onAppEnterBackground(88)");
        dispatchCallback("88", null);
    }

    /**
     * notifyScreenSizeChanged回调
     *
     * @param width  宽度
     * @param height 高度
     */
    public void onScreenSizeChanged(int width, int height) {
        logMessage("notifyScreenSizeChanged(86)");

        HashMap<String, Object> params = new HashMap<>(4);
        // width and height are boxed to Integer and sent as given. Nothing checks their sign or
        // whether they differ from earlier values.
        params.put("width", width);
        params.put("height", height);
        dispatchCallback("86", params);
    }

    public void onMessageConnectState(int state) {
        logMessage("receiveMessageConnectStateCallBack(110)");

        HashMap<String, Object> params = new HashMap<String, Object>(2);
        params.put("state", state);
        dispatchCallback("110", params);
    }

    public void onLoginUserData(int code, String key, String info) {
        // Id 14 carries only code, key and info. onLoginUserDataWithId logs the same callback name
        // but dispatches id 52 and adds a userId entry.
        logMessage("loginGetUserDataCallback(14), code:" + code + ",key:" + key + ",info:" + info);

        HashMap<String, Object> params = new HashMap<String, Object>(4);
        params.put("code", code);
        params.put("key", key);
        params.put("info", info);
        dispatchCallback("14", params);
    }

    /**
     * loginGetUserInfoCallback回调，userInfo：用户信息
     */
    public void onLoginUserInfo(final String userInfo) {
        logMessage("loginGetUserInfoCallback(17)---userInfo:" + userInfo);

        HashMap<String, Object> params = new HashMap<>(2);
        params.put("userInfo", userInfo);
        dispatchCallback("17", params);
    }

    /**
     * Key is singular here, while the batch pull and the delete callback send a keys entry
     * instead.
     */
    public void onUploadFenriRex(int code, String msg, String key) {
        logMessage("uploadFenriRexCallback(49)");

        HashMap<String, Object> params = new HashMap<String, Object>(4);
        params.put("code", code);
        params.put("msg", msg);
        params.put("key", key);
        dispatchCallback("49", params);
    }

    public void onFileFromWatch(String filePath) {
        logMessage("receiveFileFromWatchCallBack(109)");

        HashMap<String, Object> params = new HashMap<String, Object>(2);
        params.put("filePath", filePath);
        dispatchCallback("109", params);
    }

    /**
     * uatt获取回调
     */
    public void onUatt(String value) {
        logMessage("uattCallBack(106)");

        HashMap<String, Object> params = new HashMap<String, Object>(4);
        // code is always the constant 1, whatever happens; the caller supplies only value.
        params.put("code", 1);
        params.put("value", value);
        dispatchCallback("106", params);
    }

    /**
     * adECPMCallBack回调
     */
    public void onAdEcpm(int adzType, double ecpm) {
        logMessage("adECPMCallBack(69), adzType:" + adzType + " ecpm:" + ecpm);

        HashMap<String, Object> params = new HashMap<String, Object>(4);
        // adzType is boxed to Integer and ecpm to Double, so receivers of id 69 get numeric
        // wrapper types, not strings.
        params.put("adzType", adzType);
        params.put("ecpm", ecpm);
        dispatchCallback("69", params);
    }

    /**
     * 请求兑换码
     */
    public void onRedeemGetCode(String code, String msg) {
        logMessage("redeemGetCodeCallback(56)---code:" + code + ",msg:" + msg);
        HashMap<String, Object> params = new HashMap<String, Object>(4);
        params.put("code", code);
        params.put("msg", msg);
        dispatchCallback("56", params);
    }

    /**
     * setWallpaperForResult回调，返回设置结果
     */
    public void onSetWallpaperResult(boolean result) {
        logMessage("setWallpaperForResult(95)---result:" + result);

        HashMap<String, Object> params = new HashMap<>(2);
        // result is boxed to Boolean. Ids 44, 91 and 119 also send a Boolean under their single
        // key.
        params.put("result", result);
        dispatchCallback("95", params);
    }

    public void onOnlineIsoCountryCode(String result) {
        logMessage("OnlineIsoCountryCodeCallback(61)---result:" + result);

        HashMap<String, Object> params = new HashMap<>(2);
        params.put("result", result);
        dispatchCallback("61", params);
    }

    public void onSendFileToWatchResult(final int code) {
        logMessage("sendFileToWatchSendResultCallBack(112)");

        HashMap<String, Object> params = new HashMap<String, Object>(2);
        params.put("code", code);
        dispatchCallback("112", params);
    }

    /**
     * 视频播放流程打点，result 固定为 0
     */
    public void onVideoPlayTimestamp(int videoFlag, long actionTime) {
        // Reuses the id 67 path with result fixed at 0. Example: onVideoPlayTimestamp(3, 1700)
        // sends videoFlag 3, result 0 and actionTime 1700, the same map a real result of 0 at that
        // time would produce.
        onVideoPlayResultWithTime(videoFlag, 0, actionTime);
    }

    public void onExternalPurchaseSuccess(String orderID, String errorMsg) {
        logMessage("onExternalPurchaseSuccessCallBack(117)");

        HashMap<String, Object> params = new HashMap<String, Object>(2);
        // Both values go out exactly as passed, including null. Unlike onAfInviteShortLink, no
        // defaulting to empty strings is done.
        params.put("orderID", orderID);
        params.put("errorMsg", errorMsg);
        dispatchCallback("117", params);
    }

    public void onAdsClick2(int adzType) {
        logMessage("onAdsClick(71)---adzType: " + adzType);

        HashMap<String, Object> params = new HashMap<String, Object>(2);
        params.put("adzType", adzType);
        dispatchCallback("71", params);
    }

    public void onDownloadGoogleAssetSchedule(String moduleName, long totalSize, long downloadSize) {
        logMessage("downloadGoogleAssetScheduleCallBack(76)");

        // totalSize and downloadSize are boxed to Long and no ratio is computed here. Dividing the
        // two gives the fraction; for example, 250 downloaded of 1000 total is 0.25.
        HashMap<String, Object> params = new HashMap<String, Object>(4);
        params.put("moduleName", moduleName);
        params.put("totalSize", totalSize);
        params.put("downloadSize", downloadSize);
        dispatchCallback("76", params);
    }

    /**
     * getCancelAccountStatusCallback回调
     *
     * @param code   回调状态码
     * @param status 当前注销状态
     * @param result 回调结果
     */
    public void onCancelAccountStatus(int code, int status, String result) {
        logMessage("getCancelAccountStatusCallback(15)---code:" + code + ",status:" + status + ",result:" + result);

        HashMap<String, Object> params = new HashMap<>(4);
        params.put("code", code);
        params.put("status", status);
        params.put("result", result);
        dispatchCallback("15", params);
    }

    public void onQrCode(String path) {
        logMessage("获取二维码的回调(42), path:" + path);

        HashMap<String, Object> params = new HashMap<>(2);
        params.put("path", path);
        dispatchCallback("42", params);
    }

    public void onSendFileToWatchProgress(long progress) {
        logMessage("querySendFileToWatchProgress(113)");

        HashMap<String, Object> params = new HashMap<String, Object>(2);
        // progress goes out as a Long exactly as received, with no range check or scaling.
        params.put("progress", progress);
        dispatchCallback("113", params);
    }

    public void onLocation(int code, String country, String state, String city, String subLocality, double lat,
                           double lng) {
        logMessage("locationCallback(63), code:" + code + ",country:" + country + ",state:" + state + ",city:" + city
                + ",subLocality:" + subLocality + ",lat:" + lat + ",lng:" + lng);

        // Initial capacity 16 covers the seven entries below without a resize at the default load
        // factor.
        HashMap<String, Object> params = new HashMap<>(16);
        params.put("code", code);
        params.put("country", country);
        params.put("state", state);
        params.put("city", city);
        params.put("subLocality", subLocality);
        // lat and lng are boxed to Double with no range check. They are sent next to code even
        // when code reports a failure, holding whatever the caller passed.
        params.put("lat", lat);
        params.put("lng", lng);
        dispatchCallback("63", params);
    }

    /**
     * getQryGivenGiftCallback回调
     *
     * @param giftList 赠送物品列表
     */
    public void onQryGivenGift(List<Map<String, String>> giftList) {
        logMessage("getQryGivenGiftCallback(31)");
        // The list is handed to dispatchListEvent unchanged, with no map built and no copy made
        // here. Ids 26, 27, 28 and 30 follow the same path.
        dispatchListEvent("31", giftList);
    }

    /**
     * locationByIpCallback回调
     */
    public void onLocationByIp(String country, String city) {
        logMessage("locationByIpCallback(62)---code:" + country + ",msg:" + city);
        HashMap<String, Object> params = new HashMap<String, Object>(4);
        // The country goes under key code and the city under key msg, matching the logged labels
        // rather than the parameter names.
        params.put("code", country);
        params.put("msg", city);
        dispatchCallback("62", params);
    }

    /**
     * loginUploadUserDataCallback回调
     *
     * @param code Int 状态码
     * @param key  String 上传的key
     */
    public void onLoginUploadUserData(int code, String key) {
        logMessage("loginUploadUserDataCallback(13), code:" + code + ",key:" + key);

        HashMap<String, Object> params = new HashMap<>(4);
        params.put("code", code);
        params.put("key", key);
        // code is boxed to Integer and key is sent as given, including null.
        dispatchCallback("13", params);
    }

    /**
     * 图片相册和拍照获取权限的回调
     *
     * @param permission 是否获取到权限
     */
    public void onPhotoAlbumPermission(boolean permission) {
        logMessage("图片相册和拍照获取成功的回调(44), permission:" + permission);

        HashMap<String, Object> params = new HashMap<>(2);
        params.put("permission", permission);
        dispatchCallback("44", params);
    }

    /**
     * FeedbackOver回调
     *
     * @param tag String 标签
     */
    public void onFeedbackOver(String tag) {
        logMessage("feedbackOverCallback(92) tag:" + tag);

        HashMap<String, Object> params = new HashMap<String, Object>(2);
        params.put("tag", tag);
        dispatchCallback("92", params);
    }

    public void onOfferWallAdsReward(String adsCode, int reward) {
        // reward is boxed to Integer; adsCode and reward both appear in the log as well as in the
        // map for id 98.
        logMessage("offerWallAdsRewardCallback(98)---adsCode:" + adsCode + ",reward:" + reward);
        HashMap<String, Object> params = new HashMap<String, Object>(4);
        params.put("adsCode", adsCode);
        params.put("reward", reward);
        dispatchCallback("98", params);
    }

    public void onRecordAudioPermission(boolean result) {
        logMessage("requestRecordAudioPermissionCallback(119), success:" + result);

        HashMap<String, Object> params = new HashMap<String, Object>(2);
        params.put("result", result);
        dispatchCallback("119", params);
    }

    public void onMessageFromWatch(String msg) {
        logMessage("receiveMessageFromWatchCallBack(108)");

        HashMap<String, Object> params = new HashMap<String, Object>(2);
        params.put("msg", msg);
        dispatchCallback("108", params);
    }

    /**
     * getFailedOrdersByPlatCallback回调
     *
     * @param giftList 失败订单列表
     */
    public void onFailedOrdersByPlat(List<Map<String, String>> giftList) {
        logMessage("getFailedOrdersByPlatCallback(27)");
        dispatchListEvent("27", giftList);
    }

    /**
     * adValueCallBack回调
     */
    public void onAdValue(String adzCode, double revenue, HashMap<String, Object> gameParam) {
        // gameParam is logged through its toString and placed in the map as a nested HashMap, so
        // id 68 carries a map within a map.
        logMessage("adValueCallBack(68), adzCode:" + adzCode + " revenue:" + revenue + " gameParam:" + gameParam);

        HashMap<String, Object> params = new HashMap<>(4);
        params.put("adzCode", adzCode);
        params.put("revenue", revenue);
        params.put("gameParam", gameParam);
        dispatchCallback("68", params);
    }

    /**
     * loginGetUserDataCallback回调
     *
     * @param code   Int 状态码
     * @param userId String 获取数据的userId
     * @param key    String 获取的key
     * @param info   String 获取的value
     */
    public void onLoginUserDataWithId(int code, String userId, String key, String info) {
        // The log shows the same callback name as id 14, but this dispatches id 52 with an extra
        // userId entry. The two ids must stay distinct when either method is edited.
        logMessage("loginGetUserDataCallback(52), code:" + code + ",userId:" + userId + ",key:" + key + ",info:" + info);

        HashMap<String, Object> params = new HashMap<>(8);
        params.put("code", code);
        params.put("userId", userId);
        params.put("key", key);
        params.put("info", info);
        dispatchCallback("52", params);
    }

    /**
     * gameLogUploadSusCallback回调
     */
    public void onGameLogUploadSuccess() {
        logMessage("gameLogUploadSusCallback(93)");
        dispatchCallback("93", null);
    }

    /**
     * checkThirdSensitiveInfoCallback回调
     *
     * @param result 检查结果
     */
    public void onThirdSensitiveInfoChecked(String result) {
        logMessage("checkThirdSensitiveInfoCallback(60)---result:" + result);

        HashMap<String, Object> params = new HashMap<>(2);
        params.put("result", result);
        dispatchCallback("60", params);
    }

    public void onDownloadGoogleAssetFail(String moduleName, int errorCode) {
        // errorCode is boxed to Integer. The success and progress outcomes of the same download
        // use ids 77 and 76 instead.
        logMessage("downloadGoogleAssetFailCallBack(78)");

        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("moduleName", moduleName);
        params.put("errorCode", errorCode);
        dispatchCallback("78", params);
    }

    public void onCancelFileToWatchResult(int code) {
        logMessage("cancelFileToWatchCancelResultCallBack(114)");

        HashMap<String, Object> params = new HashMap<String, Object>(2);
        params.put("code", code);
        dispatchCallback("114", params);
    }

    /**
     * 获取所有的兑换信息
     */
    public void onRedeemGetAllInfo(String code, String msg) {
        logMessage("redeemGetAllInfoCallback(55)---code:" + code + ",msg:" + msg);
        HashMap<String, Object> params = new HashMap<String, Object>(4);
        params.put("code", code);
        params.put("msg", msg);
        dispatchCallback("55", params);
    }

    /**
     * showGDPRInAppCallback回调
     *
     * @param requestType 请求类型
     * @param code        状态码
     * @param msg         消息
     */
    public void onShowGdprInApp(int requestType, int code, String msg) {
        logMessage("showGDPRInAppCallback(96)---requestType:" + requestType + ",code:" + code + ",msg:" + msg);

        HashMap<String, Object> params = new HashMap<>(4);
        params.put("requestType", requestType);
        params.put("code", code);
        params.put("msg", msg);
        dispatchCallback("96", params);
    }

    /**
     * 插屏广告展示回调 showInterstitialResultCallback
     *
     * @param result 展示结果
     */
    public void onShowInterstitialResult(int result) {
        logMessage("插屏广告展示回调 showInterstitialResultCallback(64)---result:" + result);
        HashMap<String, Object> params = new HashMap<String, Object>(4);
        params.put("result", result);
        // The timestamp is taken here at dispatch time, in epoch milliseconds. For id 67, by
        // contrast, the caller supplies actionTime.
        params.put("actionTime", System.currentTimeMillis());
        dispatchCallback("64", params);
    }

    /**
     * loginAppServerCallback回调 code: 状态码, userInfo：用户信息
     */
    public void onLoginAppServer(int code, String userInfo) {
        logMessage("loginAppServerCallback(12), code:" + code + ",userInfo:" + userInfo);

        HashMap<String, Object> params = new HashMap<>(4);
        params.put("code", code);
        params.put("userInfo", userInfo);
        dispatchCallback("12", params);
    }

    /**
     * ranklistQueryRankCallback回调数据
     *
     * @param code   状态码
     * @param result String 获取的query信息
     */
    public void onRanklistQueryRank(int code, String result) {
        logMessage("ranklistQueryRankCallback(34), code:" + code + ",result:" + result);

        HashMap<String, Object> params = new HashMap<>(4);
        params.put("code", code);
        params.put("result", result);
        dispatchCallback("34", params);
    }

    /**
     * ranklistQueryRankListCallback回调数据
     *
     * @param code   状态码
     * @param result String 获取的query信息
     */
    public void onRanklistQueryRankList(int code, String result) {
        logMessage("ranklistQueryRankListCallback(37), code:" + code + ",result:" + result);

        HashMap<String, Object> params = new HashMap<>(4);
        params.put("code", code);
        params.put("result", result);
        dispatchCallback("37", params);
    }

    /**
     * Builds a new mutable map from a JSON object string. It is used for the batch FenriRex value
     * and is protected so subclasses can call it too.
     */
    protected Map<String, Object> parseJsonToMap(String jsonStr) {
        Map<String, Object> configMap = new HashMap<String, Object>();
        try {
            // Null or empty input skips parsing, and the empty map is returned.
            if (jsonStr != null && !jsonStr.isEmpty()) {
                // A malformed string throws from the JSONObject constructor before any entry is
                // added, so after the catch the map is still empty.
                JSONObject json = new JSONObject(jsonStr);
                Iterator<String> it = json.keys();
                // Copies only the top-level keys. json.opt returns nested objects and arrays as
                // JSONObject and JSONArray values, not maps or lists, and JSON null comes back as
                // JSONObject.NULL. Example: {"a":1,"b":{"c":2}} gives a mapped to 1 and b mapped
                // to a JSONObject holding c.
                while (it.hasNext()) {
                    String key = it.next();

                    configMap.put(key, json.opt(key));
                }
            }

        } catch (Exception e) {
            // Errors are only printed, never rethrown, so callers always get a non-null map.
            e.printStackTrace();
        }
        return configMap;
    }

    /**
     * 图片相册和拍照获取成功的回调
     *
     * @param type   获取方式
     * @param result 获取结果
     */
    public void onPhotoAlbumResult(int type, int result) {
        logMessage("图片相册和拍照获取成功的回调(39), type:" + type + "result:" + result);

        HashMap<String, Object> params = new HashMap<>(4);
        params.put("type", type);
        params.put("result", result);
        // type and result are both boxed to Integer and sent under id 39. Id 43 carries the path
        // from the same flow.
        dispatchCallback("39", params);
    }

    /**
     * 线上参数拉去结果回调
     *
     * @param code code码
     */
    public void onOnlineParamLoadState(int code) {
        logMessage("onlineParamLoadStateCallBack(83)，code：" + code);
        HashMap<String, Object> params = new HashMap<>(2);
        params.put("code", code);
        dispatchCallback("83", params);
    }

    /**
     * checkCertificationedCallback回调,result 认证结果
     */
    public void onCheckCertification(int result) {
        logMessage("checkCertificationedCallback(22)---result:" + result);
        HashMap<String, Object> params = new HashMap<>(2);
        params.put("result", result);
        dispatchCallback("22", params);
    }

    /**
     * 游戏登入回调，非U3D游戏时 -1 会转换为 0
     *
     * @param code     状态码
     * @param userInfo String 登入返回信息
     */
    public void onLoginCallback(int code, String userInfo) {
        logMessage("loginCallback(11) 游戏登入回调, code:" + code + ",userInfo:" + userInfo);

        HashMap<String, Object> params = new HashMap<>(4);

        // Rewrites -1 to 0 unless appType equals AppType.U3D_GAME_APP. With another app type, code
        // -1 reaches id 11 as 0; with the U3D type it stays -1. Any other code, such as 1 or -2,
        // passes through unchanged either way. The log line above still shows the original value.
        if (!AppType.U3D_GAME_APP.equals(appType)) {
            if (code == -1) {
                code = 0;
            }
        }
        params.put("code", code);
        params.put("userInfo", userInfo);
        dispatchCallback("11", params);
    }

    public void onSendMessageToWatchResult(final int code) {
        logMessage("sendMessageToWatchSendResultCallBack(111)");

        HashMap<String, Object> params = new HashMap<String, Object>(2);
        params.put("code", code);
        dispatchCallback("111", params);
    }

    public void onPullFenriRex(int code, String msg, String key, String value) {
        logMessage("pullFenriRexCallback(50)");

        // Only four entries are needed, and key is singular here. The batch variant under the same
        // id sends keys, valueJson and mark as well.
        HashMap<String, Object> params = new HashMap<String, Object>(4);
        params.put("code", code);
        params.put("msg", msg);
        params.put("key", key);
        // Raw string under "value", unlike the parsed map sent under the same id 50 by
        // onPullFenriRexBatch.
        params.put("value", value);
        dispatchCallback("50", params);
    }

    public void onOfferWallAdsPageClosed(String adsCode) {
        logMessage("closedOfferWallAdsPageCallback(97)---adsCode:" + adsCode);
        HashMap<String, Object> params = new HashMap<String, Object>(2);
        params.put("adsCode", adsCode);
        dispatchCallback("97", params);
    }

    /**
     * 视频播放回调
     *
     * @param videoFlag 视频广告id
     * @param result    播放结果
     */
    public void onVideoPlayResult(int videoFlag, int result) {
        // Id 67 without an actionTime entry. onVideoPlayResultWithTime sends the same id with
        // actionTime, so receivers of 67 may get either shape.
        logMessage("视频播放回调(67), videoFlag:" + videoFlag + ",result:" + result);

        HashMap<String, Object> params = new HashMap<String, Object>(2);
        params.put("videoFlag", videoFlag);
        params.put("result", result);
        dispatchCallback("67", params);
    }

    /**
     * cancelAccountCallback回调
     *
     * @param code   回调状态码
     * @param status 注销状态
     * @param result 回调结果
     */
    public void onCancelAccount(int code, int status, String result) {
        logMessage("cancelAccountCallback(16)---code:" + code + ",status:" + status + ",result:" + result);

        HashMap<String, Object> params = new HashMap<>(4);
        params.put("code", code);
        params.put("status", status);
        params.put("result", result);
        dispatchCallback("16", params);
    }

    /**
     * 设置激励视频按钮状态
     *
     * @param status 按钮状态
     */
    public void onRewardVideoButtonStatus(int status) {
        logMessage("设置激励视频按钮状态(66), status:" + status);
        HashMap<String, Object> params = new HashMap<>(2);
        params.put("status", status);
        dispatchCallback("66", params);
    }

    /**
     * 确认兑换
     */
    public void onExchangeCodeConfirm(String code, String msg) {
        logMessage("exchangeCodeConfirmCallback(54)---code:" + code + ",msg:" + msg);
        HashMap<String, Object> params = new HashMap<String, Object>(4);
        params.put("code", code);
        params.put("msg", msg);
        dispatchCallback("54", params);
    }

    public void onDownloadGoogleAssetSuccess(String moduleName, String assetPath) {
        logMessage("downloadGoogleAssetSuccessCallBack(77)");

        HashMap<String, Object> params = new HashMap<String, Object>(4);
        params.put("moduleName", moduleName);
        params.put("assetPath", assetPath);
        dispatchCallback("77", params);
    }

    public void onServerFileSelector(String value) {
        logMessage("serverFileSelectorCallBack(81)");
        HashMap<String, Object> params = new HashMap<String, Object>(2);
        // The value parameter is stored under key path, not value.
        params.put("path", value);
        dispatchCallback("81", params);
    }

    protected void logMessage(String msg) {
        // Prefixes each message with appType as it stands at the moment of logging. That value
        // changes whenever getInstance reads a new app type.
        DebugFlags.log(logTag, appType + " " + msg);
    }

    /**
     * ranklistAddRankDataCallback回调数据
     *
     * @param code   状态码
     * @param result String 返回信息
     */
    public void onRanklistAddRankData(int code, String result) {
        logMessage("ranklistAddRankDataCallback(35), code:" + code + ",result:" + result);

        HashMap<String, Object> params = new HashMap<>(4);
        params.put("code", code);
        params.put("result", result);
        dispatchCallback("35", params);
    }

    /**
     * getRefundProductCallback回调
     *
     * @param productList 退款商品列表
     */
    public void onRefundProduct(List<Map<String, String>> productList) {
        logMessage("getRefundProductCallback(30)");
        dispatchListEvent("30", productList);
    }

    /**
     * gameOver大图广告拉取回调
     *
     * @param result 拉取结果
     */
    public void onGameOverBigAds(int result) {
        logMessage("requestGameOverBigAdsCallback(70),result:" + result);
        HashMap<String, Object> params = new HashMap<>(2);
        params.put("result", result);
        dispatchCallback("70", params);
    }

    /**
     * redeemVerifyCodeCallback回调
     *
     * @param code String 状态码
     * @param msg  String 返回信息
     */
    public void onRedeemVerifyCode(String code, String msg) {
        logMessage("redeemVerifyCodeCallback(57)---code:" + code + ",msg:" + msg);

        HashMap<String, Object> params = new HashMap<String, Object>(4);
        params.put("code", code);
        params.put("msg", msg);

        dispatchCallback("57", params);
    }

    /**
     * copy2SystemDCIMCallback回调, status:是否成功
     */
    public void onCopyToSystemDcim(int status) {
        logMessage("copy2SystemDCIMCallback(40)---status:" + status);

        HashMap<String, Object> params = new HashMap<>(2);
        params.put("status", status);
        dispatchCallback("40", params);
    }

    /**
     * initWatchConnect回调
     *
     * @param state 连接结果
     */
    public void onWatchConnectInit(int state) {
        logMessage("initWatchConnect(107)");
        HashMap<String, Object> params = new HashMap<String, Object>(2);
        params.put("state", state);
        dispatchCallback("107", params);
    }

    public void onDeleteFenriRex(int code, String msg, String keys) {
        // The keys string is passed through as given. No splitting or parsing is done here.
        logMessage("deleteFenriRexCallback(51)");

        HashMap<String, Object> params = new HashMap<String, Object>(4);
        params.put("code", code);
        params.put("msg", msg);
        params.put("keys", keys);
        dispatchCallback("51", params);
    }

    /**
     * getSubscriptionResultCallBack回调数据
     */
    public void onSubscriptionResult(String pProductID, int iStatue, String expiresDate) {
        logMessage("getSubscriptionResultCallBack(29), pProductID:" + pProductID + ",iStatue:" + iStatue
                + ",expiresDate:" + expiresDate);

        HashMap<String, Object> params = new HashMap<>(4);
        params.put("pProductID", pProductID);
        // The keys keep the spellings pProductID and iStatue exactly. expiresDate is sent as the
        // raw string, with no date parsing.
        params.put("iStatue", iStatue);
        params.put("expiresDate", expiresDate);
        dispatchCallback("29", params);
    }

    /**
     * 获取邀请用户的短链接，空值以空字符串传递
     */
    public void onAfInviteShortLink(String activityId, String url) {
        logMessage("afInviteShortLinkCallback(129), activityId:" + activityId + " url:" + url);
        HashMap<String, Object> params = new HashMap<String, Object>(4);
        // A null activityId or url becomes an empty string, so the map for id 129 never holds null
        // under these two keys.
        params.put("activityId", (activityId == null ? "" : activityId));
        params.put("url", (url == null ? "" : url));
        dispatchCallback("129", params);
    }

    /**
     * ranklistQueryUserRankListCallback回调数据
     *
     * @param code   状态码
     * @param result String 获取的query信息
     */
    public void onRanklistQueryUserRankList(int code, String result) {
        logMessage("ranklistQueryUserRankListCallback(36), code:" + code + ",result:" + result);

        HashMap<String, Object> params = new HashMap<>(4);
        params.put("code", code);
        params.put("result", result);
        dispatchCallback("36", params);
    }

    /**
     * serverNoUiLoginCallBack回调 state: 是否成功, serverCode：服务器的返回值
     */
    public void onServerNoUiLogin(String state, String serverCode) {
        logMessage("serverNoUiLoginCallBack(2) -- state:" + state + " serverCode:" + serverCode);

        HashMap<String, Object> params = new HashMap<>(4);
        // state and serverCode are both Strings here, whereas onServerLoginResult sends an Integer
        // under type for id 1.
        params.put("state", state);
        params.put("serverCode", serverCode);

        dispatchCallback("2", params);
    }

    /**
     * afterShareAppCallback回调
     *
     * @param platType 分享平台类型
     */
    public void onAfterShareApp(int platType) {
        logMessage("afterShareApp(84)，platType：" + platType);
        HashMap<String, Object> params = new HashMap<>(2);
        params.put("platType", platType);
        dispatchCallback("84", params);
    }

    /**
     * isRequestLocationInEeaOrUnknownCallback回调
     *
     * @param result 查询结果
     */
    public void onEeaLocationRequested(boolean result) {
        logMessage("isRequestLocationInEeaOrUnknownCallback(91)，result：" + result);
        HashMap<String, Object> params = new HashMap<>(2);
        params.put("result", result);
        dispatchCallback("91", params);
    }

    /**
     * 应用升级状态回调
     *
     * @param state 升级状态
     * @param showCloseBtn 是否显示关闭按钮
     */
    public void onUpgradeState(int state, int showCloseBtn) {
        logMessage("upgradeStateCallback(126), state:" + state + " showCloseBtn:" + showCloseBtn);
        HashMap<String, Object> params = new HashMap<>(2);
        params.put("state", state);
        // Both values are boxed to Integer. showCloseBtn is an int flag, not a boolean.
        params.put("showCloseBtn", showCloseBtn);
        dispatchCallback("126", params);
    }

    /**
     * unZipPathToPathCallback回调
     *
     * @param errorCode 状态码
     * @param path      解压信息
     * @param mark      标记，传入保留字段
     */
    public void onUnzipPathToPath(int errorCode, String path, String mark) {
        logMessage("unZipPathToPathCallback(90), mark: " + mark);
        HashMap<String, Object> params = new HashMap<>(4);
        // The keys differ from the parameter names: errorCode goes under code and path under info.
        // mark is passed back untouched.
        params.put("code", errorCode);
        params.put("info", path);
        params.put("mark", mark);
        dispatchCallback("90", params);
    }

    /**
     * 插屏广告关闭回调
     */
    public void onInterstitialClosed() {
        logMessage("插屏广告关闭回调 showInterstitialCloseCallback(65)");
        // Sends an empty map rather than null, unlike ids 87, 88, 93 and 102.
        dispatchCallback("65", new HashMap<>(2));
    }

    /**
     * 追踪平台的订单状态
     *
     * @param orderId     游戏方id
     * @param orderStatus 订单状态
     * @param resMsg      返回信息
     * @param platOrderID 平台订单id
     * @param finishDate  订单完成时间
     * @param receipt     支付凭据
     */
    public void onTrackPlatPayResult(String orderId, String orderStatus, String resMsg, String platOrderID,
                                     long finishDate, String receipt) {
        logMessage("trackPlatPayResultToServer(33)---ordrID:" + orderId + ",orderStatus:" + orderStatus + ",resMsg:"
                + resMsg + ",platOrderID:" + platOrderID + ",finishDate:" + finishDate + ",receipt:" + receipt);

        HashMap<String, Object> params = new HashMap<String, Object>(8);
        // The map keys are spelled ordrID and ordrStatus, not orderId or orderStatus. Renaming
        // them here changes what receivers of id 33 get.
        params.put("ordrID", orderId);
        params.put("ordrStatus", orderStatus);
        params.put("resMsg", resMsg);
        params.put("platOrderID", platOrderID);
        // finishDate is boxed to Long as received, with no unit conversion.
        params.put("finishDate", finishDate);
        params.put("receipt", receipt);
        dispatchCallback("33", params);
    }

    /**
     * getFixOrdersByPlatCallback回调
     *
     * @param giftList 修复订单列表
     */
    public void onFixOrdersByPlat(List<Map<String, String>> giftList) {
        logMessage("getFixOrdersByPlatCallback(28)");
        dispatchListEvent("28", giftList);
    }

    /**
     * 图片相册和拍照获取成功的回调
     */
    public void onPhotoAlbumPath(String path) {
        logMessage("图片相册和拍照获取成功的回调(43), path:" + path);
        HashMap<String, Object> params = new HashMap<String, Object>(2);
        params.put("path", path);
        dispatchCallback("43", params);
    }

    /**
     * setGameAdsConfig
     *
     * @param adConfig 广告配置信息
     */
    public void onSetGameAdsConfig(HashMap<String, Object> adConfig) {
        logMessage(" setGameAdsConfig(72) gameAdsConfig " + adConfig);
        // The caller's map is handed on as params itself. No copy is made and no keys are added,
        // so later changes the caller makes to adConfig affect that same object.
        dispatchCallback("72", adConfig);
    }

    /**
     * 兑换线下兑换码
     */
    public void onRedeemOffCode(String code, String msg) {
        logMessage("redeemOffCodeCallback(58)---code:" + code + ",msg:" + msg);
        HashMap<String, Object> params = new HashMap<String, Object>(4);
        params.put("code", code);
        params.put("msg", msg);
        dispatchCallback("58", params);
    }

    /**
     * gameServiceSignInCallback回调
     *
     * @param code    状态码
     * @param message 返回信息
     */
    public void onGameServiceSignIn(int code, String message) {
        logMessage("gameServiceSignInCallback(118)---code:" + code + "---message:" + message);
        HashMap<String, Object> params = new HashMap<>();
        params.put("code", code);
        // code is boxed to Integer and message is sent as given under id 118.
        params.put("message", message);
        dispatchCallback("118", params);
    }

    public void onAppEnterForeground2() {
        logMessage("onAppEnterForeground(87)");
        // Sends id 87 with null params, the same as its background counterpart for id 88.
        dispatchCallback("87", null);
    }

    /**
     * startRestoreStaticCallback回调
     *
     * @param giftList 恢复结果列表
     */
    public void onStartRestoreStatic(List<Map<String, String>> giftList) {
        logMessage("startRestoreStaticCallback(26)");
        dispatchListEvent("26", giftList);
    }

    /**
     * 视频播放回调，附带打点时间
     */
    public void onVideoPlayResultWithTime(int videoFlag, int result, long actionTime) {
        logMessage("视频播放回调(67), videoFlag:" + videoFlag + ",result:" + result);

        HashMap<String, Object> params = new HashMap<String, Object>(4);
        params.put("videoFlag", videoFlag);
        params.put("result", result);
        // actionTime is the caller's value, passed through unchanged. onVideoPlayTimestamp reaches
        // this point with result 0.
        params.put("actionTime", actionTime);
        dispatchCallback("67", params);
    }

    /**
     * 服务器登录回调
     *
     * @param type       状态码
     * @param serverCode 服务器的返回值
     */
    public void onServerLoginResult(int type, String serverCode) {
        logMessage("serverLoginResultCallBack(1)---type:" + type + " serverCode:" + serverCode);
        HashMap<String, Object> params = new HashMap<>(4);
        // type is stored under key type, not code, with serverCode alongside it.
        params.put("type", type);
        params.put("serverCode", serverCode);
        dispatchCallback("1", params);
    }

    public void onBackKeyBoard() {
        logMessage("backKeyBoard(102)");
        // Sends id 102 with null params, as the foreground and background callbacks do.
        dispatchCallback("102", null);
    }

    /**
     * certificationCallback回调
     *
     * @param result 认证结果
     */
    public void onCertification(int result) {
        logMessage("certificationCallback(21)---result:" + result);
        HashMap<String, Object> params = new HashMap<>(2);
        params.put("result", result);
        dispatchCallback("21", params);
    }

    /**
     * None of the abstract operations from here on are called anywhere in this class. The concrete
     * subclass built by getInstance supplies them, and callers reach them through the returned
     * instance.
     */
    public abstract int getStateCode();

    public abstract int mapCode(int stateCode);

    public abstract void sendEvent(String jsonString, String jsonCall);

    public abstract void dispatchEvent(String jsonString, int isThread, String method);

    /**
     * Receives every callback id string with its map. params may be null (ids 87, 88, 93, 102),
     * empty (id 65), or a map the caller still holds (id 72), so implementations must handle all
     * three.
     */
    protected abstract void dispatchCallback(String method, HashMap<String, Object> params);

    /**
     * Receives the list exactly as the five list callbacks were given it, including null if a
     * caller passes null.
     */
    protected abstract void dispatchListEvent(String method, List<Map<String, String>> results);

    public abstract boolean isSupported();

    public abstract void initialize();

    public abstract void setState(int stateCode);

    public abstract int getStatus();

    public abstract void handleMessage(String jsonStr);

    public abstract int processRequest(int handler, String jsonStr);
}
