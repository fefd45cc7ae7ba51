/*
 * Routes ad show requests to concrete slots and relays the ad SDK's callbacks back to the listener
 * the game registered for the requested slot, even when a shared cache pool served the request
 * from a different slot. show() converts the requested code and dispatches to AdzManager. On
 * success it stores the requested code in showShareAdzCode. Later callbacks pass through
 * getCurrentShowAdsCode, which swaps the real code back to the requested one, and onCloseAd clears
 * it. A main-thread countdown started in onShowAd decides when a video, or an interstitial shown
 * in place of a video, counts as rewarded; it pauses while the app is in the background.
 */
package com.jh.sdk;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;

import com.ads.utils.SessionIntervalProvider;
import com.common.common.AppLifecycleListener;
import com.common.common.UserAppHelper;
import com.common.common.utils.AppForegroundWatcher;
import com.common.common.utils.PriceFormatter;
import com.ads.utils.AdSensitivityManager;
import com.ads.utils.LogUtil;
import com.ads.utils.MonitorManager;
import com.ads.utils.OnlineParamsProvider;
import com.ads.utils.RewardMonitor;
import com.ads.utils.VideoAdStats;

import java.util.HashSet;

import lorveno.AdzBaseConfig;
import adlistener.AdListener2;

public class DauShowAdsManager implements AdListener2 {

    private final String TAG = "DAUShowAdsManager ";

    /**
     * Bound to the main looper, so videoFinishRunnable always runs on the main thread;
     * removeCallbacks can cancel it because the same Runnable instance is posted each time.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Holds the requested slot code when a different slot actually served the show; empty means
     * real codes are reported unchanged. It is set in handleTryShowSuccess and cleared at show
     * start, on an empty success code, and at the end of onCloseAd.
     */
    private String showShareAdzCode = "";

    /**
     * True from a successful show until onCloseAd; read through isIntVideoShow().
     */
    private volatile boolean isIntVideoShow = false;

    /**
     * True while a reward countdown is active, whether running or paused in the background; it
     * gates pause, resume, stop and the early-reward stat in onVideoRewarded.
     */
    private volatile boolean isUserVideoTimer = false;

    /**
     * 视频插屏广告 上次开始计时的时间戳
     */
    private long videoLastStartTime;

    /**
     * 视频插屏广告 计时剩余的时间
     */
    private long videoPlayTimeLeft;

    /**
     * 视频插屏广告 计时结束了
     */
    private final Runnable videoFinishRunnable = new Runnable() {
        @Override
        public void run() {
            // Clearing the flag here means a later onVideoRewarded or stop does not record the
            // reward a second time.
            isUserVideoTimer = false;
            videoPlayTimeLeft = 0;
            VideoAdStats.recordVideoAdReward();
            LogUtil.LogDByDebug("ShowAds  VideoPlayTimerTask CountDown Over");
        }
    };

    /**
     * volatile so the double-checked locking in getInstance never publishes a half-built instance.
     */
    private static volatile DauShowAdsManager instance = null;

    /**
     * Each of these is set by the game and may be null; every forward checks for null before
     * calling.
     */
    private AdListener2 dauCustomVideoListener;
    private AdListener2 dauInterstitialListener;
    private AdListener2 dauVideoListener;

    private DauShowAdsManager() {
        // Registered once, on first getInstance. Backgrounding freezes the remaining countdown and
        // foregrounding reposts it, so time spent outside the app does not count toward a reward.
        AppForegroundWatcher.getInstance(UserAppHelper.getApplication()).addLifecycleListener(new AppLifecycleListener() {
            @Override
            public void onAppEnterForeground() {
                resumeVideoPlayTimer();
            }

            @Override
            public void onAppEnterBackground() {
                pauseVideoPlayTimer();
            }
        });
    }

    public static DauShowAdsManager getInstance() {
        // The outer check avoids locking after creation; the inner check stops two threads that
        // both passed the first check from building two instances.
        if (instance == null) {
            synchronized (DauShowAdsManager.class) {
                if (instance == null) {
                    instance = new DauShowAdsManager();
                }
            }
        }
        return instance;
    }

    public void setDauCustomVideoListener(AdListener2 listener) {
        dauCustomVideoListener = listener;
    }

    public void setDauInterstitialListener(AdListener2 listener) {
        this.dauInterstitialListener = listener;
    }

    public void setDauVideoListener(AdListener2 listener) {
        this.dauVideoListener = listener;
    }

    //插视合并对外暴露的对象
    public AdListener2 getDAUInterstitialVideoListener() {
        // Returns the singleton itself, so ad SDK callbacks land in this class's overrides and are
        // remapped before reaching the game's listeners.
        return this;
    }

    private AdListener2 getOriginBaseListener(String adzCode) {
        // Empty or unrecognised codes yield null, and callers then skip forwarding; the three
        // interstitial codes share one listener, while "VIDEO" and "VIDEO3" each have their own.
        if (TextUtils.isEmpty(adzCode)) {
            return null;
        }
        switch (adzCode) {
            case "INTERSTITAL":
            case "INTERSTITAL4":
            case "INTERSTITAL5":
                return dauInterstitialListener;
            case "VIDEO":
                return dauVideoListener;
            case "VIDEO3":
                return dauCustomVideoListener;
            default:
                break;
        }
        return null;
    }

    public void show(String adzCode) {
        // Cleared before the new attempt so its callbacks are not remapped with the previous
        // request's code.
        setShowShareAdzCode("");
        AdzManager.getInstance().reportGameAdsRequest(adzCode);
        // The code actually shown may differ from the caller's; adzCode stays captured in the
        // callbacks so results are reported against what was asked for.
        String convertAdzCode = AdzManager.getInstance().getShowComparePriceAdzCode(adzCode);
        realShowAds(convertAdzCode, new AdShowListener() {
            @Override
            public void onTryShowFailed(String realAdzCode, String errorReason) {
                handleTryShowFailed(adzCode, realAdzCode, errorReason);
            }

            @Override
            public void onTryShowSuccess(String realAdzCode, double showPrice, int source2, String requestId) {
                handleTryShowSuccess(adzCode, realAdzCode, showPrice, source2, requestId);
            }
        });
    }

    private void handleTryShowFailed(String adzCode, String realAdzCode, String errorReason) {
        log(" onTryShowFailed realAdzCode " + realAdzCode + " errorReason " + errorReason + " expectShowAdzCode " + adzCode);
        //没显示出来，刷新下按钮
        AdzManager.getInstance().checkVideoButtonStatus();
        // Failure is routed through onCloseAd with the requested code while the share code is
        // empty, so the game's listener for that slot receives a close and both monitors stop.
        onCloseAd(adzCode);
    }

    private void handleTryShowSuccess(String adzCode, String realAdzCode, double price, int source2, String requestId) {

        AdSensitivityManager.getInstance().onInsertShow(adzCode);
        MonitorManager.getInstance().startMonitor(UserAppHelper.getApplication(), source2, realAdzCode, requestId);
        log(" onTryShowSuccess realAdzCode " + realAdzCode + " expectShowAdzCode " + adzCode + " price " + price);

        // Reward monitoring starts before the empty-code check; its onReward resolves the callback
        // code only when the reward arrives, so it sees the share code set below.
        AdzBaseConfig adzBaseConfig = AdzManager.getInstance().getAdsConfig(realAdzCode);
        if (adzBaseConfig != null) {
            RewardMonitor.getInstance().startMonitor(adzBaseConfig.customParams, realAdzCode, adzCode, new RewardMonitor.RewardListener() {
                @Override
                public void onReward(String excessCode) {
                    String callbackCode = getCurrentShowAdsCode(excessCode);
                    AdListener2 baseListener = getOriginBaseListener(callbackCode);
                    if (baseListener != null) {
                        baseListener.onVideoRewarded(callbackCode, "");
                    }
                }
            });
        }

        // An empty real code counts as a failed show: the share code is cleared and isIntVideoShow
        // is left unchanged.
        if (TextUtils.isEmpty(realAdzCode)) {
            //展示失败
            setShowShareAdzCode("");
            return;
        }

        // Store the requested code only when another slot served it. Example: requested "VIDEO"
        // served by "INTERSTITAL" gives showShareAdzCode "VIDEO"; served by "VIDEO" it stays
        // empty.
        setShowShareAdzCode(TextUtils.equals(realAdzCode, adzCode) ? "" : adzCode);
        // Arguments are (real, requested): true when a video slot filled an interstitial request,
        // e.g. real "VIDEO", requested "INTERSTITAL".
        boolean isVideoToInt = isVideoToInt(realAdzCode, adzCode);
        // A same-slot show, or a video standing in for an interstitial, only resets the price of
        // the slot that served; any other mismatch goes to the else branch.
        if (TextUtils.equals(realAdzCode, adzCode) || isVideoToInt) {
            //未展示其他广告位广告
            if (TextUtils.equals(adzCode, "INTERSTITAL") &&
                    TextUtils.equals(realAdzCode, "INTERSTITAL")) {
                //adzCode 都是插屏时，更新插屏探价
                AdzManager.getInstance().resetIntVideoShareExploratoryPrice(adzCode, realAdzCode, price);
            } else if (TextUtils.equals(adzCode, "VIDEO") &&
                    TextUtils.equals(realAdzCode, "VIDEO")) {
                //adzCode 都是视频时，更新视频探价
                AdzManager.getInstance().resetIntVideoShareExploratoryPrice(adzCode, realAdzCode, price);
            } else if (isVideoToInt) {
                // For a video shown as an interstitial the price is recorded against the video
                // slot alone.
                AdzManager.getInstance().resetIntVideoShareExploratoryPrice(realAdzCode, realAdzCode, price);
            }
        } else {
            log(" 共用缓冲池 更新探价价格：" + "price " + price + " realAdzCode " + realAdzCode + " expectShowAdzCode " + adzCode);
            // Cross-slot fill: the requested slot's price is updated, then the requested-to-real
            // share pair and the real slot's own entry are both reset with the same price.
            AdzManager.getInstance().upDateIntVideoExploratoryPrice(adzCode, price);
            AdzManager.getInstance().resetIntVideoShareExploratoryPrice(adzCode, realAdzCode, price);
            AdzManager.getInstance().resetIntVideoShareExploratoryPrice(realAdzCode, realAdzCode, price);
        }
        isIntVideoShow = true;
    }

    private void realShowAds(String adzCode, AdListener2.AdShowListener baseAdShowListener) {
        // The converted code picks the AdzManager show method; the INTERSTITAL and VIDEO paths
        // pass on the unconverted code, the others take none. For an unrecognised code nothing is
        // shown and the listener is never invoked, so neither success nor failure handling runs.
        String convertAdzCode = convertShare8AdzCode(adzCode);
        log(" realShowAds show adzCode " + adzCode + " convertAdzCode " + convertAdzCode);
        switch (convertAdzCode) {
            case "INTERSTITAL":
                AdzManager.getInstance().showInterstitial(adzCode, baseAdShowListener);
                break;
            case "VIDEO":
                AdzManager.getInstance().showVideo(adzCode, baseAdShowListener);
                break;
            case "INTERSTITAL4":
                AdzManager.getInstance().showInterstitial4(baseAdShowListener);
                break;
            case "VIDEO3":
                AdzManager.getInstance().showCustomVideo(baseAdShowListener);
                break;
            case "INTERSTITAL5":
                AdzManager.getInstance().showGamePlayInterstitial(baseAdShowListener);
                break;
            default:
                log(" realShowAds no adzCode " + adzCode);
                break;
        }
    }

    /**
     * 获取对外展示的Callback
     * 共用缓冲池的情况下 替换 adzCode
     *
     * @param realAdzCode 实际获取的adzCode
     */
    public String getCurrentShowAdsCode(String realAdzCode) {
        // Example: with showShareAdzCode "VIDEO" and a converted code of "INTERSTITAL4", the
        // result is "VIDEO"; with showShareAdzCode empty the converted code is returned as is.
        String convertAdzCode = convertShare8AdzCode(realAdzCode);
        if (TextUtils.isEmpty(showShareAdzCode)) {
            // 未开启共用缓冲池
            return convertAdzCode;
        }
        // Empty codes and codes containing neither INTERSTITAL nor VIDEO are never replaced.
        if (!TextUtils.isEmpty(convertAdzCode) &&
                (convertAdzCode.contains("INTERSTITAL") || convertAdzCode.contains("VIDEO"))) {
            // 在视视、插插、插视的条件下 adzCode 使用调用方
            convertAdzCode = showShareAdzCode;
        }
        return convertAdzCode;
    }

    /**
     * Convert Share8AdzCode 8 adzCode
     */
    public String convertShare8AdzCode(String adzCode) {
        return AdzManager.getInstance().convertShare8AdzCode(adzCode);
    }

    /**
     * 是否是目标广告位
     *
     * @param adzCode
     * @param targetAdzCode
     * @param targetCode
     * @return
     */
    public boolean isTargetAd(String adzCode, String targetAdzCode, String targetCode) {

        // Both codes must contain targetCode as a substring. Example: ("VIDEO3", "VIDEO", "VIDEO")
        // is true; ("INTERSTITAL", "VIDEO", "VIDEO") is false; an empty code on either side is
        // false.
        if (TextUtils.isEmpty(targetAdzCode) || TextUtils.isEmpty(adzCode)) {
            return false;
        }
        if (targetAdzCode.contains(targetCode) && adzCode.contains(targetCode)) {
            return true;
        }
        return false;
    }

    /**
     * 是否是插屏当视频
     *
     * @param adzCode
     * @param targetAdzCode
     * @return
     */
    public boolean isIntToVideo(String adzCode, String targetAdzCode) {
        // Equal codes are never a substitution. Example: ("INTERSTITAL", "VIDEO") is true,
        // ("VIDEO", "INTERSTITAL") is false.
        if (TextUtils.isEmpty(adzCode) || TextUtils.isEmpty(targetAdzCode) || TextUtils.equals(adzCode, targetAdzCode)) {
            return false;
        }
        if (adzCode.contains("INTERSTITAL") && targetAdzCode.contains("VIDEO")) {
            return true;
        }
        return false;
    }

    /**
     * 是否是插屏当视频
     *
     * @param adzCode
     * @return
     */
    public boolean isIntToVideo(String adzCode) {
        // The target is resolved through the current share code, so the answer depends on the show
        // in progress.
        return isIntToVideo(adzCode, getCurrentShowAdsCode(adzCode));
    }

    public boolean isVideoToInt(String adzCode) {
        return isVideoToInt(adzCode, getCurrentShowAdsCode(adzCode));
    }


    /**
     * Mirror of isIntToVideo. Example: ("VIDEO", "INTERSTITAL") is true, ("INTERSTITAL4",
     * "INTERSTITAL") is false.
     */
    public boolean isVideoToInt(String adzCode, String targetAdzCode) {
        if (TextUtils.isEmpty(adzCode) || TextUtils.isEmpty(targetAdzCode) || TextUtils.equals(adzCode, targetAdzCode)) {
            return false;
        }
        if (adzCode.contains("VIDEO") && targetAdzCode.contains("INTERSTITAL")) {
            return true;
        }
        return false;
    }

    ////////////////视频上报功能//////////////////

    @Override
    public void onVideoRewarded(String adzCode, String data) {
        String callbackCode = getCurrentShowAdsCode(adzCode);
        AdListener2 baseListener = getOriginBaseListener(callbackCode);
        if (baseListener != null) {
            baseListener.onVideoRewarded(callbackCode, data);
        }
        // Only when both the real and the reported codes contain VIDEO: a reward arriving while
        // the countdown still runs records the stat early, and stopping the timer keeps
        // videoFinishRunnable from recording it again.
        if (isTargetAd(adzCode, callbackCode, "VIDEO")) {
            if (isUserVideoTimer) {
                VideoAdStats.recordVideoAdReward();
            }
            stopVideoPlayTimerTask();
        }
        log(" onVideoRewarded realAdzCode " + adzCode + " expectAdzCode " + callbackCode);
    }

    /**
     * 视频插屏广告，计时剩余时间
     */
    private void calculateLeftPlayTime() {
        // Subtracts the running time since the last start or resume. Example: 45000 ms left,
        // started at 10000, paused at 22000 gives 33000; an overrun clamps to 0.
        videoPlayTimeLeft -= (SystemClock.elapsedRealtime() - videoLastStartTime);
        videoPlayTimeLeft = (videoPlayTimeLeft < 0) ? 0 : videoPlayTimeLeft;
    }

    private void startVideoPlayTimerTask(String configName, long fallbackSeconds) {
        // Removing any pending finish first means a second show never leaves two countdowns
        // posted.
        handler.removeCallbacks(videoFinishRunnable);
        String timeString = OnlineParamsProvider.getOnlineParamsFormLaunch(configName);
        // The online param holds seconds; fallbackSeconds is passed as the parser's default and
        // also replaces any negative result. Example: "30" gives 30000 ms, "-5" with fallback 45
        // gives 45000 ms.
        long realTime = PriceFormatter.parseLong(timeString, fallbackSeconds);
        if (realTime < 0) {
            realTime = fallbackSeconds;
        }
        // A value of 0 posts the finish with no delay, so the reward is recorded on the next
        // main-loop pass.
        videoPlayTimeLeft = realTime * 1000L;
        isUserVideoTimer = true;
        // elapsedRealtime keeps counting in deep sleep and ignores wall-clock changes, so the
        // pause arithmetic stays consistent.
        videoLastStartTime = SystemClock.elapsedRealtime();
        LogUtil.LogDByDebug("ShowAds  startVideoPlayTimerTask videoPlayTimeLeft " + videoPlayTimeLeft);
        handler.postDelayed(videoFinishRunnable, videoPlayTimeLeft);
    }

    private void pauseVideoPlayTimer() {
        if (isUserVideoTimer) {
            // The remaining time is computed from the last start before the pending finish is
            // removed.
            calculateLeftPlayTime();
            handler.removeCallbacks(videoFinishRunnable);
            LogUtil.LogDByDebug("ShowAds  pauseVideoPlayTimer");
        }
    }

    private void resumeVideoPlayTimer() {
        if (isUserVideoTimer) {
            // Moves the measuring point so the next pause subtracts only foreground time, and
            // posts the milliseconds saved at pause.
            videoLastStartTime = SystemClock.elapsedRealtime();
            handler.postDelayed(videoFinishRunnable, videoPlayTimeLeft);
            LogUtil.LogDByDebug("ShowAds  resumeVideoPlayTimer videoPlayTimeLeft " + videoPlayTimeLeft);
        }
    }

    private void stopVideoPlayTimerTask() {
        if (isUserVideoTimer) {
            handler.removeCallbacks(videoFinishRunnable);
            LogUtil.LogDByDebug("ShowAds  stopVideoPlayTimerTask");
        }
        // State is reset even when no countdown was active, leaving the timer idle for the next
        // show.
        isUserVideoTimer = false;
        videoPlayTimeLeft = 0;
    }
    ////////////////视频上报功能//////////////////

    @Override
    public void onClickAd(String adzCode) {
        // Clicks are counted for the reward monitor before remapping; the click also resolves the
        // pending insert-show entry for the reported slot.
        RewardMonitor.getInstance().increaseCount();
        String showAdsCode = getCurrentShowAdsCode(adzCode);
        AdSensitivityManager.getInstance().onInsertResolved(showAdsCode);
        AdListener2 baseListener = getOriginBaseListener(showAdsCode);
        if (baseListener != null) {
            baseListener.onClickAd(showAdsCode);
        }
        log(" onClickAd adzCode " + adzCode + " expectAdzCode " + showAdsCode);
    }

    @Override
    public void onCloseAd(String adzCode) {
        // Both monitors stop first, including on the failure path from handleTryShowFailed.
        MonitorManager.getInstance().stopMonitor();
        RewardMonitor.getInstance().stopMonitor();

        // Must be read before setShowShareAdzCode("") at the end, otherwise this close would lose
        // its remapping.
        String showAdsCode = getCurrentShowAdsCode(adzCode);

        AdSensitivityManager.getInstance().onInsertResolved(showAdsCode);

        // An interstitial stood in for a video, so its close becomes completed and rewarded
        // callbacks for the video listener. The timer is stopped first so no pending finish fires
        // afterwards; onVideoRewarded's timer branch needs the real code to contain VIDEO, so it
        // is skipped here.
        if (isIntToVideo(adzCode, showAdsCode)) {
            //插屏当视频，插屏关闭，视频回调
            stopVideoPlayTimerTask();
            onVideoCompleted(adzCode);
            onVideoRewarded(adzCode, "");
            VideoAdStats.recordVideoAdClose();
        }

        // Any close where both codes contain VIDEO counts as a video close and ends the countdown.
        if (isTargetAd(adzCode, showAdsCode, "VIDEO")) {
            VideoAdStats.recordVideoAdClose();
            stopVideoPlayTimerTask();
        }

        //外部展示的 广告位回调
        AdListener2 baseListener = getOriginBaseListener(showAdsCode);
        if (baseListener != null) {
            baseListener.onCloseAd(showAdsCode);
        }
        //内部共用广告位刷新
        boolean isVideoToInt = isVideoToInt(adzCode, showAdsCode);
        // Different codes that are not a video-for-interstitial fill: the requested slot gets a
        // fresh request and both share entries are refreshed. Example: real "INTERSTITAL",
        // reported "VIDEO" takes this branch; real "VIDEO", reported "INTERSTITAL" takes the last
        // branch, which refreshes only the video slot.
        if ((!isVideoToInt && !TextUtils.isEmpty(adzCode) && !TextUtils.isEmpty(showAdsCode) && !TextUtils.equals(adzCode, showAdsCode))) {
            //外部展示节点与实际节点不同，刷新外部节点，并且刷新实际节点探价
            log(" 共用缓冲池，额外发起一次探价 realAdzCode " + adzCode + " expectAdzCode " + showAdsCode);
            AdzManager.getInstance().onAdCloseRequest(showAdsCode);
            AdzManager.getInstance().onIntVideoShareCloseRequest(showAdsCode, adzCode);
            AdzManager.getInstance().onIntVideoShareCloseRequest(adzCode, adzCode);
        } else if (TextUtils.equals(showAdsCode, "INTERSTITAL") &&
                TextUtils.equals(adzCode, "INTERSTITAL")) {
            //插插刷新
            AdzManager.getInstance().onIntVideoShareCloseRequest(showAdsCode, adzCode);
        } else if (TextUtils.equals(showAdsCode, "VIDEO") &&
                TextUtils.equals(adzCode, "VIDEO")) {
            //视视刷新
            AdzManager.getInstance().onIntVideoShareCloseRequest(showAdsCode, adzCode);
        } else if (isVideoToInt) {
            //视插刷新
            log(" 共用缓冲池 视频当插屏 视频8发起重请求 realAdzCode " + adzCode);
            AdzManager.getInstance().onIntVideoShareCloseRequest(adzCode, adzCode);
        }
        // Reset after every close so later callbacks are reported under their own codes.
        setShowShareAdzCode("");
        isIntVideoShow = false;
        log(" onCloseAd realAdzCode " + adzCode + " expectAdzCode " + showAdsCode);
    }

    @Override
    public void onAdLoadFailed(String adzCode, String errorMsg) {
        // Load events are not tied to a show, so the code is only converted, never remapped
        // through the share code.
        HashSet<String> hashSet = AdzManager.getInstance().getIntVideoShareCachePools(adzCode);
        String showAdsCode = convertShare8AdzCode(adzCode);
        AdListener2 expectCallback = getOriginBaseListener(showAdsCode);
        if (expectCallback != null) {
            expectCallback.onAdLoadFailed(showAdsCode, errorMsg);
        }
        log(" onAdLoadFailed realAdzCode " + showAdsCode + " hashSet " + hashSet);

        if (hashSet != null) {
            // Every other slot in the shared pool also hears of the result. The interstitial
            // listener hearing of a video slot, and the video listener hearing of an interstitial
            // slot, are each gated by an AdzManager scene switch; other members are notified
            // whenever a listener exists.
            for (String code : hashSet) {
                if (!TextUtils.isEmpty(code) && !TextUtils.equals(code, showAdsCode)) {
                    //加载失败,共用缓冲池，对外回调不同节点
                    AdListener2 baseListener = getOriginBaseListener(code);
                    if (TextUtils.equals(code, "INTERSTITAL") && showAdsCode.contains("VIDEO")) {
                        //与插屏共用的视频 需要开关控制是否上报
                        if (AdzManager.getInstance().currentSceneCanVideoAllToIn1(0.0) && baseListener != null) {
                            baseListener.onAdLoadFailed(code, errorMsg);
                        }
                        // continue keeps a switched-off case from falling through to the
                        // unconditional forward below.
                        continue;
                    }
                    if (TextUtils.equals(code, "VIDEO") && showAdsCode.contains("INTERSTITAL")) {
                        //与视频共用的插屏 需要开关控制是否上报
                        if (AdzManager.getInstance().currentSceneCanIntAllToVideo1() && baseListener != null) {
                            baseListener.onAdLoadFailed(code, errorMsg);
                        }
                        continue;
                    }
                    if (baseListener != null) {
                        baseListener.onAdLoadFailed(code, errorMsg);
                    }
                }
            }
        }
    }

    @Override
    public void onAdLoad(String adzCode) {
        HashSet<String> hashSet = AdzManager.getInstance().getIntVideoShareCachePools(adzCode);
        String showAdsCode = convertShare8AdzCode(adzCode);
        AdListener2 expectCallback = getOriginBaseListener(showAdsCode);
        if (expectCallback != null) {
            expectCallback.onAdLoad(showAdsCode);
        }
        log(" onAdLoad realAdzCode " + showAdsCode + " hashSet " + hashSet);
        if (hashSet != null) {
            // Same pool fan-out and scene-switch gating as onAdLoadFailed, for successful loads.
            for (String code : hashSet) {
                if (!TextUtils.isEmpty(code) && !TextUtils.equals(code, showAdsCode)) {
                    //加载成功,共用缓冲池，对外回调不同节点
                    AdListener2 baseListener = getOriginBaseListener(code);
                    if (TextUtils.equals(code, "INTERSTITAL") && showAdsCode.contains("VIDEO")) {
                        //与插屏共用的视频 需要开关控制是否上报
                        if (AdzManager.getInstance().currentSceneCanVideoAllToIn1(0.0) && baseListener != null) {
                            baseListener.onAdLoad(code);
                        }
                        continue;
                    }
                    if (TextUtils.equals(code, "VIDEO") && showAdsCode.contains("INTERSTITAL")) {
                        //与视频共用的插屏 需要开关控制是否上报
                        if (AdzManager.getInstance().currentSceneCanIntAllToVideo1() && baseListener != null) {
                            baseListener.onAdLoad(code);
                        }
                        continue;
                    }
                    if (baseListener != null) {
                        baseListener.onAdLoad(code);
                    }
                }
            }
        }
    }


    @Override
    public void onVideoCompleted(String adzCode) {
        // Forwarded under the requested code; onCloseAd also calls this for an interstitial that
        // stood in for a video.
        String showAdsCode = getCurrentShowAdsCode(adzCode);
        AdListener2 baseListener = getOriginBaseListener(showAdsCode);
        if (baseListener != null) {
            baseListener.onVideoCompleted(showAdsCode);
        }

        log(" onVideoCompleted realAdzCode " + adzCode + " expectAdzCode " + showAdsCode);
    }

    @Override
    public void onShowAd(String adzCode) {
        String showAdsCode = getCurrentShowAdsCode(adzCode);
        // The show counts are kept for the slot that really showed.
        SessionIntervalProvider.addShowCount(adzCode);
        // Only the exact real code "INTERSTITAL" adds to the int1 count; "INTERSTITAL4" and
        // "INTERSTITAL5" do not.
        if ("INTERSTITAL".equals(adzCode)) {
            AdzManager.getInstance().addCurrentInt1Count();
        }
        if (!TextUtils.isEmpty(showAdsCode)) {
            // Uses the reported code, so a video slot serving an interstitial request is still
            // reported back as an interstitial show.
            if (showAdsCode.contains("INTERSTITAL")) {
                AdzManager.getInstance().reportGameAdsBack(showAdsCode);
            }
        }
        // An interstitial standing in for a video gets a countdown from
        // "online_ad_game_reward_int" with a 15-second default; a real video uses
        // "online_ad_game_reward" with 45 seconds. The countdown starts before the game's onShowAd
        // is called.
        if (isIntToVideo(adzCode, showAdsCode)) {
            //插屏当视频播放，开启计时
            startVideoPlayTimerTask("online_ad_game_reward_int", 15);
        } else if (isTargetAd(adzCode, showAdsCode, "VIDEO")) {
            startVideoPlayTimerTask("online_ad_game_reward", 45);
        }
        AdListener2 baseListener = getOriginBaseListener(showAdsCode);
        if (baseListener != null) {
            baseListener.onShowAd(showAdsCode);
        }
        log(" onShowAd adzCode " + adzCode + " expectAdzCode " + showAdsCode);
    }

    public boolean isIntVideoShow() {
        return isIntVideoShow;
    }

    public boolean isUserVideoTimer() {
        return isUserVideoTimer;
    }

    private void log(String msg) {
        LogUtil.LogDByDebug(TAG + msg);
    }

    private void setShowShareAdzCode(String adzCode) {
        showShareAdzCode = adzCode;
    }
}
