/*
 * Shows a VAST video banner. loadAd posts its work onto the main thread, where it stores the ad
 * data, inflates the layout, reads the Linear creative's tracking events, fills in the title and
 * description, wires the layout, close, logo and click listeners, and then hands the inflated view
 * to the load listener. Playback starts from the TextureView surface callback: a MediaPlayer plays
 * the cached file when it exists and otherwise streams videoUrl, and the video only starts once it
 * is both prepared and laid out visibly on screen. playToken is bumped whenever a player is
 * dropped, so callbacks from an older player are ignored, and playState (10 not yet played, 11
 * playing, 12 completed, 13 failed) gates pause, resume, clicks and error handling. Quartile,
 * pause, resume, mute, click, impression and completion events go to the VAST trackers, and also
 * to an OM SDK session when the bid supports one.
 */
package com.alsatro.sdk.banner;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alsatro.sdk.ads.R;
import com.alsatro.sdk.ads.bean.VAST;
import com.alsatro.sdk.ads.interfaces.ad.BXBannerAdListener;
import com.alsatro.sdk.ads.interfaces.ad.BXTemplateAd;
import com.alsatro.sdk.R.AdEventHandler;
import com.alsatro.sdk.R.AdSessionCallback;
import com.alsatro.sdk.concurrent.SafeHandler;
import com.alsatro.sdk.ad2.StopListener;
import com.alsatro.sdk.adtypes.BannerAd2;
import com.alsatro.sdk.appopen.ErrorReporter;
import com.alsatro.sdk.config3.AppConstants;
import com.alsatro.sdk.common.core.PlatformSdk;
import com.alsatro.sdk.common.error.BxErrorCode;
import com.alsatro.sdk.common.error.InnerError;
import com.alsatro.sdk.common.proto.AdData;
import com.alsatro.sdk.device.FileUris;
import com.alsatro.sdk.device.ImageLoader;
import com.alsatro.sdk.device.AdLogger;
import com.alsatro.sdk.device.UiUtils;
import com.alsatro.sdk.device.ViewClickListener;
import com.alsatro.sdk.log.ErrorLogger;
import com.alsatro.sdk.omsdk2.OMSDKManager;
import com.alsatro.sdk.omsdk2.OmidAdSession;
import com.alsatro.sdk.model.LoadedAd;
import com.alsatro.sdk.tracking.AdTrackingReporter;
import com.alsatro.sdk.tracking.TrackingReporter;
import com.alsatro.sdk.vast.AdClickUtils;
import com.alsatro.sdk.omsdk.VerificationParams;
import com.iab.omid.library.bluexadai.adsession.FriendlyObstructionPurpose;

import java.io.File;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Registers itself as the listener of its own TextureView in initView, and only the
 * surface-available callback does any work.
 */
public class BannerVideoAdView implements TextureView.SurfaceTextureListener {

    private final String logPrefix = "Banner视频->";

    /**
     * 广告实例展示布局
     */
    private View contentView;

    private Context context;

    private ImageView coverImage;

    private TextureView textureView;

    private MediaPlayer player;

    private Surface videoSurface;

    /**
     * Generation counter for the current MediaPlayer. Each listener captures the value it was set
     * up with and returns early once the counter has moved on; stopPlayback and startVideoPlayback
     * both move it.
     */
    private final AtomicInteger playToken = new AtomicInteger(0);

    /**
     * Local copy of the video. When it is set and exists on disk, it is used ahead of videoUrl
     * both for playback and for the cover frame.
     */
    private File cacheFile;

    /**
     * Banner size in pixels from loadAd. The container is resized only when both values are
     * positive, and height is also passed to resizeTextureView when playback starts.
     */
    private int width;
    private int height;

    /**
     * Passed together with duration to UiUtils.checkExposure before the first impression is
     * reported; if that check fails, no impression callbacks or trackers fire.
     */
    private long exposureTime = 0;

    //可视化区域填充点击处理事件
    private FrameLayout videoContainer;

    private TextView logoView;

    private ImageView closeButton;

    /**
     * This is not the video length. The value comes from loadAd (defaulting to
     * AppConstants.SHORT_CACHE_DURATION_MS) and only feeds the exposure check, while the progress
     * timer receives the player's own duration as a parameter that shadows this field.
     */
    private long duration = AppConstants.SHORT_CACHE_DURATION_MS;

    private LinearLayout loadingParent;

    //视频时长
    private double videoTime = 0;

    /**
     * Key into the static BannerAd2.shownById and loadedById maps, which hold the once-per-ad
     * flags for the click and impression reports. onPageDestroy removes both entries and resets
     * this key to empty.
     */
    private String responseId = "";

    private String videoUrl;

    //预缓存的广告
    private LoadedAd adInstance;

    //预加载广告事件回调
    private AdEventHandler adEventListener;

    //预加载回调
    private AdSessionCallback adLoadListener;

    //交互监听回调
    private BXTemplateAd.AdListener adListener;

    /**
     * Tracking events of the first Linear creative that has any. It stays null when none is found,
     * and that null is then what every AdTrackingReporter call receives.
     */
    private List<VAST.Ad.InLine.Creatives.Creative.Linear.TrackingEvents.Tracking> trackingList = null;

    private AdData.BidResponse.SeatBid.Bid bid;

    //Linear标签信息
    private VAST.Ad.InLine.Creatives.Creative.Linear linear;

    //标题和描述
    private TextView titleView;
    private TextView descView;

    //当前播放状态（默认：未播放）
    private int playState = 10;

    private VAST.Ad.InLine vastInLine;

    /**
     * Each flag makes its quartile report fire at most once. Nothing resets them, so any later
     * playback of the same view sends no quartile events again.
     */
    private boolean firstQuartileSent = false;  // 25%进度标记
    private boolean midpointSent = false;       // 50%进度标记
    private boolean thirdQuartileSent = false;  // 75%进度标记

    /**
     * Main-thread handler that runs the progress timer. stopTimer sets it to null, and
     * startProgressTimer creates a new one whenever it finds it null.
     */
    private Handler handler = new SafeHandler(Looper.getMainLooper());
    private Runnable progressTimer;

    //OM-SDK视频追踪会话
    private OmidAdSession omSession;

    /**
     * One-shot flag for onShow in reportAdViewAppear; onPageDestroy clears it.
     */
    private boolean adViewAppeared = false;
    /**
     * pageExposed and videoPrepared must both be true before startPlaybackIfReady starts the
     * player. Whichever of the layout listener and the prepared listener comes second is the one
     * that triggers playback.
     */
    private boolean pageExposed = false;
    private boolean videoPrepared = false;

    /**
     * Only the two listeners are stored here, and setCallbacks can replace them later. Views, data
     * and the player are all set up once loadAd runs.
     */
    public BannerVideoAdView(AdEventHandler eventListener,
                             AdSessionCallback adListener) {
        this.adEventListener = eventListener;
        this.adLoadListener = adListener;
    }

    /**
     * Reads the context, bid, vastInLine, width and height that loadAd assigned just before
     * calling it. A failure in the size or OM SDK block is only logged, while a failure inflating
     * the layout or finding views goes through handlePlayError and marks the ad as failed.
     */
    private void initView() {
        try {
            // Inflated with no parent; loadAd hands the view out through adInstance.view once
            // everything is wired.
            contentView = LayoutInflater.from(context).inflate(R.layout.bx_ads_banner_video, null);
            videoContainer = contentView.findViewById(R.id.bx_ads_banner_video_parent);
            closeButton = contentView.findViewById(R.id.bx_ads_banner_video_close);
            textureView = contentView.findViewById(R.id.bx_ads_banner_video_view);
            textureView.setSurfaceTextureListener(this);
            coverImage = contentView.findViewById(R.id.bx_ads_banner_video_cover);
            titleView = contentView.findViewById(R.id.bx_ads_banner_video_title);
            descView = contentView.findViewById(R.id.bx_ads_banner_video_desc);
            logoView = contentView.findViewById(R.id.bx_ads_banner_video_logo);
            try {
                if (videoContainer != null && width > 0 && height > 0) {
                    FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width, height);
                    videoContainer.setLayoutParams(params);
                }

                // An OM session is created only when the bid supports OM SDK and the VAST InLine
                // yields verification params. Otherwise omSession stays null and every OM report
                // in this class is skipped.
                if (OMSDKManager.supportsOmsdk(bid)) {
                    // 1. 从VAST提取验证资源
                    VerificationParams verificationParams = OMSDKManager.extractParamsFromLine(vastInLine);
                    if (verificationParams != null) {
                        // 2. 创建视频追踪会话
                        omSession = OMSDKManager.createVideoSession(
                                context, textureView, verificationParams, logPrefix
                        );
                        // 3. 注册关键干扰视图（优化可视度计算精度）
                        if (omSession != null) {
                            if (closeButton != null) {
                                omSession.addFriendlyObstruction(
                                        closeButton,
                                        FriendlyObstructionPurpose.CLOSE_AD,
                                        "BannerVideoCloseButton"
                                );
                            }
                            if (logoView != null) {
                                omSession.addFriendlyObstruction(
                                        logoView,
                                        FriendlyObstructionPurpose.OTHER,
                                        "BannerVideoLogo"
                                );
                            }
                        }
                    }
                }
            } catch (Throwable e) {
                AdLogger.logError(logPrefix + "OM-SDK初始化异常 : " + e);
            }
        } catch (Throwable e) {
            handlePlayError("initView()异常: " + e);
        }
    }

    private void initData() {
        try {

            if (vastInLine != null) {
                //进行Linear标签信息的解析
                VAST.Ad.InLine.Creatives creatives = vastInLine.getCreatives();
                if (creatives != null) {
                    List<VAST.Ad.InLine.Creatives.Creative> creativeList = creatives.getCreativeList();
                    if (creativeList != null && creativeList.size() > 0) {
                        // The loop stops at the first Linear that carries tracking events, but a
                        // Linear without them still overwrites linear and the loop goes on. For
                        // creatives [A: Linear without tracking, B: Linear with tracking], both
                        // linear and trackingList end up as B's. If no Linear has tracking, linear
                        // is the last one seen and trackingList stays null.
                        for (int i = 0; i < creativeList.size(); i++) {
                            VAST.Ad.InLine.Creatives.Creative item = creativeList.get(i);
                            if (item != null) {
                                if (item.getLinear() != null) {
                                    linear = item.getLinear();
                                    if (linear != null) {
                                        //获取跟踪事件列表
                                        VAST.Ad.InLine.Creatives.Creative.Linear.TrackingEvents trackingEvents = linear.getTrackingEvents();
                                        if (trackingEvents != null) {
                                            trackingList = trackingEvents.getTrackingList();
                                            break;
                                        }
                                    }
                                }
                            }

                        }
                    }
                }
            }
            // Title and description come from the bid extension, not from VAST. An empty value
            // leaves the layout's default text in place.
            if (bid != null) {
                AdData.BidResponse.SeatBid.Bid.BidExt bidExt = bid.getExt();
                if (bidExt != null) {
                    String title = bidExt.getTitle();
                    String desc = bidExt.getDesc();
                    if (titleView != null && !TextUtils.isEmpty(title)) {
                        titleView.setText(title);
                    }
                    if (descView != null && !TextUtils.isEmpty(desc)) {
                        descView.setText(desc);
                    }
                }
            }
        } catch (Throwable e) {
            handlePlayError("initData()方法初始化异常 : " + e);
        }
    }

    /**
     * Must run after initView, because it dereferences contentView and closeButton directly; a
     * null there lands in handlePlayError.
     */
    private void initEvent() {
        try {
            // 1. 页面可见性监听：反映在页面中展示（上报可以展示事件，改变广告状态）
            contentView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    try {
                        // Runs on every layout pass until the view has a visible rectangle on
                        // screen. It then reports the appearance, marks the page exposed, removes
                        // itself and tries to start playback, which only goes ahead if the player
                        // is already prepared.
                        if (contentView != null && contentView.getGlobalVisibleRect(new Rect())) {
                            reportAdViewAppear(contentView);
                            pageExposed = true;
                            // 移除监听，避免重复触发
                            contentView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                            AdLogger.logDebug(logPrefix + "页面已曝光,尝试播放视频");
                            // 先判断是否可以进行播放，如果已经播放了，就没有必要进行播放了（和第一帧冲突）
                            startPlaybackIfReady(player, playToken.get());
                        }
                    } catch (Throwable e) {
                        // 出现异常后移除监听，避免重复触发
                        ErrorLogger.log(logPrefix + "页面曝光出现异常 : ", e);
                        contentView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    }
                }
            });
            //关闭按钮点击事件
            closeButton.setOnClickListener(new ViewClickListener() {
                @Override
                public void onViewClick(View view) {
                    // Closing sends onDurationUpdated(0), ends the OM session and notifies
                    // adListener. It does not stop or release the player; onPageDestroy does that.
                    if (adEventListener != null) {
                        adEventListener.onDurationUpdated(0);
                    }
                    if (omSession != null) {
                        OMSDKManager.endSession(omSession);
                        omSession = null;
                    }
                    //广告点击关闭
                    if (adListener != null) {
                        adListener.onAdClose();
                    }
                }
            });
            // Logo clicks receive the same stopListener that the video click-through passes on.
            AdClickUtils.bindLogoClickWithListener(context, logoView, logPrefix, stopListener);

            //视频容器区域点击处理
            bindClickListener(videoContainer);
        } catch (Throwable e) {
            handlePlayError("initEvent()异常 : " + e);
        }
    }

    /**
     * Called when a click leaves for another page. The player is paused at once, and 100 ms later
     * a window-focus listener is added to the container; the first time the window regains focus,
     * that listener removes itself and resumes playback. Nothing happens when videoContainer is
     * null.
     */
    private final StopListener stopListener = new StopListener() {
        @Override
        public void onStop() {
            try {
                if (videoContainer != null) {
                    PlatformSdk.MainHandlerHolder.getHandler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // 重定向到web之后，监测是否已经获取窗口焦点，如果获取了才调用恢复播放
                            videoContainer.getViewTreeObserver().addOnWindowFocusChangeListener(new ViewTreeObserver.OnWindowFocusChangeListener() {
                                @Override
                                public void onWindowFocusChanged(boolean b) {
                                    try {
                                        AdLogger.logInfo(logPrefix + "======页面焦点发生变化====== " + b);
                                        if (b) {
                                            if (videoContainer != null) {
                                                // 移除焦点监听
                                                videoContainer.getViewTreeObserver().removeOnWindowFocusChangeListener(this);
                                            }
                                            //调用恢复广告播放方法
                                            resumePlayback();
                                        }
                                    } catch (Throwable e) {
                                        ErrorLogger.log(logPrefix + "页面焦点处理异常:", e);
                                    }
                                }
                            });
                        }
                    }, 100);
                    //调用暂停广告播放方法
                    pausePlayback();
                }
            } catch (Throwable e) {
                ErrorLogger.log(logPrefix + "Web重定向暂停计时后,监测焦点出现异常 : ",e);
            }
        }
    };

    private void pausePlayback() {
        try {
            // Acts only in state 11. The VAST and OM pause reports are sent even if the player was
            // not playing at that moment. Removing progressTimer keeps the quartile ticks from
            // running while paused.
            if (playState == 11) {
                if (player != null && player.isPlaying()) {
                    player.pause();
                    if (handler != null && progressTimer != null) {
                        handler.removeCallbacks(progressTimer);
                    }
                    AdLogger.logDebug(logPrefix + "视频暂停播放");
                }
                AdTrackingReporter.reportPause(trackingList, videoTime, logPrefix);

                if (omSession != null) {
                    omSession.reportVideoPause();
                }
            }
        } catch (Throwable e) {
            ErrorLogger.log(logPrefix + "视频暂停异常: ", e);
        }
    }

    /**
     * 触发播放
     */
    private void startVideoPlayback() {
        try {
            if (context == null || textureView == null) {
                handlePlayError("未发现有效资源,播放失败");
                return;
            }

            // Drops any earlier player first. stopPlayback already bumps playToken once and the
            // increment below bumps it again, so the new listeners hold a value that no old
            // callback can match.
            stopPlayback();
            int token = playToken.incrementAndGet();

            if (adLoadListener != null) {
                adLoadListener.onSessionReset();
            }

            if (omSession != null) {
                omSession.reportLoaded();
            }

            player = new MediaPlayer();
            // 设置播放用的 Surface
            Surface surface = new Surface(textureView.getSurfaceTexture());
            videoSurface = surface;
            player.setSurface(surface);
            //默认判断有本地缓存文件,进行本地播放，否则进行在线视频播放
            if (cacheFile != null && cacheFile.exists()) {
                Uri shareableUri = FileUris.getShareableUri(context, cacheFile);
                if (shareableUri != null) {
                    AdLogger.logInfo(logPrefix + "准备播放 本地 视频");
                    player.setDataSource(context, shareableUri);
                    player.prepare();
                    setPlayerListeners(token);
                    return;
                } else {
                    AdLogger.logError(logPrefix + "本地视频资源uri为空,即将在线播放");
                }
            }

            // The online path shows the loading indicator, which startPlaybackIfReady hides once
            // playback starts. The prepared listener registered right after prepareAsync is what
            // sets videoPrepared.
            if (!TextUtils.isEmpty(videoUrl)) {
                AdLogger.logInfo(logPrefix + "准备播放 在线 视频");
                loadingParent = contentView.findViewById(R.id.bx_ads_banner_video_loading_parent);
                UiUtils.showView(loadingParent);
                ImageView loadingImage = contentView.findViewById(R.id.bx_ads_banner_video_loading);
                ImageLoader.loadLoadingAnimation(context, loadingImage);
                player.setDataSource(videoUrl);
                //准备操作比较耗时,进行异步操作;
                player.prepareAsync();
                setPlayerListeners(token);
                return;
            }

            // Reached when there is neither a usable cache file nor a URL. The player created
            // above is then released by the stopPlayback inside handlePlayError.
            handlePlayError("未发现有效资源,播放失败");

        } catch (Throwable e) {
            handlePlayError("视频准备异常 : " + e);
        }
    }

    /**
     * 恢复播放逻辑
     */
    private void resumePlayback() {
        try {
            // Only acts in state 11, so it cannot start a video that never began, has finished
            // (12) or has failed (13). Restarting the player re-posts progressTimer, because
            // pausePlayback removed it and the timer also stops rescheduling itself whenever the
            // player is not playing.
            if (playState == 11) {
                //准备好的,未播放的进行恢复播放；
                if (player != null && !player.isPlaying()) {
                    player.start();
                    if (handler != null && progressTimer != null) {
                        handler.post(progressTimer);
                    }
                    AdLogger.logDebug(logPrefix + "视频继续播放");
                }
                //如果是调用了暂停操作,可以进行上报，第一次播放无需上报
                AdTrackingReporter.reportResume(trackingList, videoTime, logPrefix);

                if (omSession != null) {
                    omSession.reportVideoResume();
                }
            }
        } catch (Throwable e) {
            ErrorLogger.log(logPrefix + "视频恢复异常: ", e);
        }
    }

    /**
     * 完全停止播放并释放资源
     */
    private void stopPlayback() {
        try {
            // player is set to null before release, so later calls here see no player while the
            // old one is being freed. The actual stop and release run on the media executor.
            if (player != null) {
                // 使旧的播放会话失效
                playToken.incrementAndGet();
                MediaPlayer toRelease = player;
                player = null;
                releasePlayer(toRelease);
            }
            // The surface is released even when no player existed, for example on the error path
            // before a player was created.
            releaseSurface();
        } catch (Throwable e) {
            ErrorLogger.log(logPrefix + "视频停止播放异常: ", e);
        }
    }

    private void releaseSurface() {
        if (videoSurface != null) {
            videoSurface.release();
            videoSurface = null;
        }
    }

    /**
     * Listeners are cleared first so the released player cannot call back into this view. Each
     * step has its own try, so a failed stop still lets release run.
     */
    private void releasePlayer(final MediaPlayer mp) {
        if (mp == null) return;
        PlatformSdk.getMediaExecutor().execute(() -> {
            try {
                mp.setOnPreparedListener(null);
                mp.setOnCompletionListener(null);
                mp.setOnErrorListener(null);
            } catch (Throwable ignore) {}
            try {
                if (mp.isPlaying()) {
                    mp.stop();
                }
            } catch (Throwable e) {
                ErrorLogger.log(logPrefix + "停止播放器异常: ", e);
            }
            try {
                mp.release();
            } catch (Throwable e) {
                ErrorLogger.log(logPrefix + "释放播放器异常: ", e);
            }
        });
    }

    /**
     * 播放时的进度计时控制器
     * @param duration 总时长（毫秒）
     */
    private void startProgressTimer(long duration) {
        // The parameter is the player's duration in ms and shadows the duration field. Each tick
        // runs only while the player is playing and re-posts itself after 1000 ms; a tick that
        // finds the player stopped just ends the chain, which is why resumePlayback posts it
        // again.
        try {
            if (handler == null) {
                handler = new SafeHandler(Looper.getMainLooper());
            }
            //创建一个计时器Runnable
            progressTimer = new Runnable() {
                @Override
                public void run() {
                    try {
                        if (player != null && player.isPlaying()) {
                            // 获取当前播放毫秒数
                            int currentPosition = player.getCurrentPosition();

                            // remainingSeconds truncates toward zero, so ticks keep going until
                            // the position is at least 1000 ms past duration. For example, a
                            // remainingMs of -500 still gives 0 and passes the check.
                            long remainingMs = duration - currentPosition;
                            long remainingSeconds = remainingMs / 1000;

                            if (remainingSeconds >= 0) {
                                //播放进度百分比
                                long percent = currentPosition * 100 / duration; // 计算播放进度百分比
                                if (percent >= 25 && percent < 50) {
                                    // 25%进度
                                    if (!firstQuartileSent) {
                                        firstQuartileSent = true;
                                        AdTrackingReporter.reportFirstQuartile(trackingList, videoTime, logPrefix);
                                    }
                                } else if (percent >= 50 && percent < 75) {
                                    // 50%（中点）进度
                                    if (!midpointSent) {
                                        midpointSent = true;
                                        AdTrackingReporter.reportMidpoint(trackingList, videoTime, logPrefix);
                                    }
                                } else if (percent >= 75 && percent < 100) {
                                    // 75%进度
                                    if (!thirdQuartileSent) {
                                        thirdQuartileSent = true;
                                        AdTrackingReporter.reportThirdQuartile(trackingList, videoTime, logPrefix);
                                    }
                                }
                                if (omSession != null) {
                                    // OM progress receives the same position and the player's
                                    // duration narrowed back to int.
                                    omSession.reportVideoProgress(currentPosition, (int) duration);
                                }
                                // 每秒检查一次
                                if (handler != null) {
                                    handler.postDelayed(this, 1000);
                                }
                            }
                        }
                    } catch (Throwable e) {
                        ErrorLogger.log(logPrefix + "计时系统处理出现异常: ", e);
                    }
                }
            };
            handler.post(progressTimer); // 立即执行第一次
        } catch (Throwable e) {
            ErrorLogger.log("倒计时功能异常 : ", e);
        }
    }

    /**
     * 加载视频的第一帧图片
     */
    private void loadCoverImage() {
        // Shows the first video frame in place of the TextureView after completion or failure,
        // preferring the cache file over the URL. On success the cover gets the same click handler
        // as the container, so clicks keep working once the video view is hidden. Nothing is
        // loaded if neither source is present.
        try {
            if (context != null && coverImage != null) {
                if (cacheFile != null && cacheFile.exists()) {
                    ImageLoader.loadVideoFirstFrame(context, cacheFile, coverImage, new ImageLoader.LoadCallback() {
                        @Override
                        public boolean onSuccess() {
                            AdLogger.logError(logPrefix + "加载本地视频第一帧图片成功");
                            bindClickListener(coverImage);
                            UiUtils.showView(coverImage);
                            UiUtils.hideView(textureView);
                            return false;
                        }

                        @Override
                        public boolean onFailed(String error) {
                            AdLogger.logError(logPrefix + "加载本地视频第一帧图片失败");
                            return false;
                        }
                    });
                    return;
                }
                if (!TextUtils.isEmpty(videoUrl)) {
                    ImageLoader.loadVideoFirstFrame(context, videoUrl, coverImage, new ImageLoader.LoadCallback() {
                        @Override
                        public boolean onSuccess() {
                            AdLogger.logError(logPrefix + "加载网络视频第一帧图片成功");
                            bindClickListener(coverImage);
                            UiUtils.showView(coverImage);
                            UiUtils.hideView(textureView);
                            return false;
                        }

                        @Override
                        public boolean onFailed(String error) {
                            AdLogger.logError(logPrefix + "加载网络视频第一帧图片失败");
                            return false;
                        }
                    });
                }
            } else {
                AdLogger.logError(logPrefix + "加载第一帧图片失败,view为空");
            }
        } catch (Throwable e) {
            ErrorLogger.log(logPrefix + "加载足厚一帧图片异常: ", e);
        }
    }

    /**
     * 绑定点击事件
     *
     * @param view
     */
    private void bindClickListener(View view) {
        // Clicks are ignored while playState is 10; in states 11, 12 and 13 every click goes on to
        // the click-through. adListener.onAdClick, the VAST click trackers and the OM click fire
        // once per responseId, and only when shownById maps that key to false, which is then
        // flipped to true. A missing key means they never fire.
        if (view == null) return;
        view.setOnClickListener(new ViewClickListener() {
            @Override
            public void onViewClick(View v) {
                try {
                    // 只有播放成功了,才允许回调,否则不回调
                    if (playState != 10) {
                        AdLogger.logError(logPrefix + "触发点击事件,判断是否需要回调,responseId = " + responseId + " -> "
                                + (BannerAd2.shownById != null ? BannerAd2.shownById.toString() : "集合为空"));
                        if (adEventListener != null) {
                            adEventListener.onVisibilityChanged(true);
                        }
                        if (BannerAd2.shownById != null && BannerAd2.shownById.containsKey(responseId)) {
                            if (!BannerAd2.shownById.get(responseId)) {
                                //设置上报fb状态回调状态
                                BannerAd2.shownById.put(responseId, true);
                                //上报点击事件
                                if (adListener != null) {
                                    adListener.onAdClick();
                                }

                                if (linear != null) {
                                    VAST.Ad.InLine.Creatives.Creative.Linear.VideoClicks videoClicks = linear.getVideoClicks();
                                    if (videoClicks != null) {
                                        AdTrackingReporter.reportClicks(videoClicks.getClickTrackingList(), videoTime, logPrefix);
                                    }
                                }
                                //OM-SDK点击上报
                                if (omSession != null) {
                                    omSession.reportVideoClick();
                                }
                            }
                        }
                        //点击跳转落地页
                        if (linear != null) {
                            VAST.Ad.InLine.Creatives.Creative.Linear.VideoClicks videoClicks = linear.getVideoClicks();
                            if (videoClicks != null) {
                                String clickThrough = videoClicks.getClickThrough();
                                AdClickUtils.dispatchAdClick(context, clickThrough, stopListener, adEventListener, 1, "");
                            }
                        }
                    }
                } catch (Throwable e) {
                    ErrorLogger.log(logPrefix + "视频点击事件处理异常 : ", e);
                }
            }
        });
    }

    /**
     * Skipped in state 12, so a finished video is not restarted when the surface is recreated. In
     * any other state, including 13 after a failure, it builds a new player.
     */
    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        // SurfaceTexture 准备好后，未播放完成时开始播放视频
        if (playState != 12) {
            AdLogger.logInfo(logPrefix + "TextureView 可用,可以开始播放视频");
            startVideoPlayback();
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {

    }

    /**
     * Returning true lets the TextureView release the SurfaceTexture itself once this returns.
     */
    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {

    }

    /**
     * 页面销毁调用。
     */
    public void onPageDestroy() {
        // Stops and releases the player, ends the OM session, removes this ad's entries from the
        // shared BannerAd2 maps and drops the ad data. The listeners from the constructor or
        // setCallbacks, the context, the handler and progressTimer are left as they are.
        try {
            AdLogger.logError(logPrefix + "开始执行页面销毁方法");
            adViewAppeared = false;
            // 停止播放 & 结束 OM 会话
            stopPlayback();
            if (omSession != null) {
                OMSDKManager.endSession(omSession);
                omSession = null;
            }
            // An empty responseId skips the map cleanup, so a second call does not touch the maps
            // again.
            if (!TextUtils.isEmpty(responseId)) {
                if (BannerAd2.shownById != null) {
                    BannerAd2.shownById.remove(responseId);
                }
                if (BannerAd2.loadedById != null) {
                    BannerAd2.loadedById.remove(responseId);
                }
                responseId = "";
            }
            // 释放实例字段，避免内存泄漏
            contentView = null;
            pageExposed = false;
            videoPrepared = false;
            adInstance = null;
            vastInLine = null;
            bid = null;
            videoUrl = null;
            cacheFile = null;
            adListener = null;
            linear = null;
            exposureTime = 0;
        } catch (Throwable e) {
            ErrorLogger.log(logPrefix + "页面销毁异常: ", e);
        }
    }

    /**
     * Also clears handler, so the pause and resume paths skip the timer until startProgressTimer
     * builds a new handler. It does nothing if no timer was ever started.
     */
    private void stopTimer() {
        try {
            if (handler != null && progressTimer != null) {
                handler.removeCallbacks(progressTimer);
                handler = null;
                progressTimer = null;
            }
        } catch (Throwable e) {
            ErrorLogger.log(logPrefix + "stopTimer()异常: ", e);
        }
    }

    /**
     * Null arguments are ignored and the existing listeners are kept, so this cannot clear a
     * listener.
     */
    public void setCallbacks(AdEventHandler eventListener, AdSessionCallback adListener) {
        if (eventListener != null) {
            adEventListener = eventListener;
        }
        if (adListener != null) {
            adLoadListener = adListener;
        }
    }

    /**
     * 设置广告交互监听器（用于接收广告点击、关闭等事件）
     */
    public void setAdListener(BXTemplateAd.AdListener listener) {
        AdLogger.logDebug(logPrefix + "收到交互监听设置接口");
        // loadAd never sets adListener, so close, click and show callbacks only reach this
        // listener after this call; onPageDestroy clears it.
        this.adListener = listener;
    }

    public void setVideoTime(double videoTime) {
        // Passed unchanged to every tracking report.
        BannerVideoAdView.this.videoTime = videoTime;
    }

    public void setCacheFile(File cacheFile) {
        this.cacheFile = cacheFile;
    }

    /**
     * 唯一加载入口:
     *
     * @param context
     * @param adInstance
     * @param vastInLine
     * @param bid
     * @param videoUrl
     * @param cacheFile
     * @param duration
     * @param exposureTime
     * @param responseId
     * @param WidthPixel
     * @param HeightPixel
     * @param loadListener
     */
    public void loadAd(Context context, LoadedAd adInstance,
                       VAST.Ad.InLine vastInLine,
                       AdData.BidResponse.SeatBid.Bid bid, String videoUrl,
                       File cacheFile,
                       long duration, long exposureTime, String responseId,
                       int WidthPixel, int HeightPixel,
                       BXBannerAdListener loadListener) {
        // All work is posted to the main handler, so this returns before the view exists. Fields
        // are assigned first because initView, initData and initEvent read them. onSuccess is sent
        // only when a layout was inflated and both loadListener and adInstance are non-null, after
        // the view is attached to adInstance and it is marked ready. Playback itself waits for the
        // surface callback.
        PlatformSdk.MainHandlerHolder.getHandler().post(new Runnable() {
            @Override
            public void run() {
                try {
                    BannerVideoAdView.this.context = context;
                    BannerVideoAdView.this.adInstance = adInstance;
                    BannerVideoAdView.this.vastInLine = vastInLine;
                    BannerVideoAdView.this.bid = bid;
                    BannerVideoAdView.this.videoUrl = videoUrl;
                    BannerVideoAdView.this.cacheFile = cacheFile;
                    BannerVideoAdView.this.exposureTime = exposureTime;
                    BannerVideoAdView.this.duration = duration;
                    BannerVideoAdView.this.responseId = responseId;
                    BannerVideoAdView.this.width = WidthPixel;
                    BannerVideoAdView.this.height = HeightPixel;
                    initView();
                    initData();
                    initEvent();
                    if (contentView != null) {
                        if (loadListener != null && adInstance != null) {
                            adInstance.view = contentView;
                            adInstance.setReady(true);
                            loadListener.onSuccess(adInstance);
                        }
                    }
                } catch (Throwable e) {
                    handlePlayError("广告页面实例化异常: " + e);
                }
            }
        });
    }

    /**
     * 播放错误
     *
     * @param error
     */
    private void handlePlayError(String error) {
        // Sets state 13, reports RESOURCE_RENDER_FAILED with the message to adLoadListener, shows
        // the cover frame and releases any player. After this, pause and resume do nothing, clicks
        // still reach the click-through, and errors from the player are no longer acted on.
        try {
            playState = 13;
            if (adLoadListener != null) {
                InnerError innerError = InnerError.fromErrorCodeWithMessage(BxErrorCode.RESOURCE_RENDER_FAILED, error);
                adLoadListener.onSessionError(innerError);
            }
            AdLogger.logError(logPrefix + error);
            loadCoverImage();
            stopPlayback();
        } catch (Throwable e) {
            ErrorLogger.log(logPrefix + "playError处理异常: ", e);
        }
    }

    /**
     * 触发广告展示了,只有绘制完成才可以展示
     *
     * @param adRootView
     */
    private void reportAdViewAppear(View adRootView) {
        try {
            // Sends onShow at most once per view. It requires the view to be shown in a window and
            // to have a visible part on screen; otherwise it returns without setting the flag.
            if (!adViewAppeared && adEventListener != null && adRootView != null) {
                // 校验View是否有效（已挂载到窗口、可见）
                if (!adRootView.isShown()) {
                    return;
                }
                // 校验View在屏幕内的可见区域
                Rect globalVisibleRect = new Rect();
                if (!adRootView.getGlobalVisibleRect(globalVisibleRect)) {
                    return;
                }
                adViewAppeared = true;
                adEventListener.onShow();
            }
        } catch (Throwable e) {
            ErrorReporter.logThrowable(e, new StringBuilder(logPrefix + "reportAdViewAppear 异常: "));
        }
    }

    private void startPlaybackIfReady(MediaPlayer mp,int newPlayToken) {
        try {
            // 播放会话已失效则不处理
            if (newPlayToken != playToken.get()) return;

            AdLogger.logError(logPrefix + "尝试播放,视频是否准备完成: " + videoPrepared + " ,页面是否曝光: " + pageExposed);
            // On each start it calls adLoadListener.onSessionEnd and adEventListener.onClose
            // before sizing the view and starting the player, then onReady afterwards, so
            // listeners see these calls in that order.
            if (mp != null && videoPrepared && pageExposed) {
                if (adLoadListener != null) {
                    adLoadListener.onSessionEnd();
                }
                if (adEventListener != null) {
                    adEventListener.onClose();
                }
                // 1. 获取视频的宽高
                int videoWidth = mp.getVideoWidth();
                int videoHeight = mp.getVideoHeight();
                AdLogger.logInfo(logPrefix + "视频即将播放->width= " + videoWidth + ", height= " + videoHeight);
                // 2. 动态调整 TextureView 大小以适应视频比例
                UiUtils.resizeTextureView(textureView, videoWidth, videoHeight, height, coverImage);
                // 3. 启动进度计时
                startProgressTimer(mp.getDuration());
                // State 11 is set only after start returns. A throw before this point leaves the
                // earlier state and goes to handlePlayError.
                mp.start();
                playState = 11;
                //触发广告页面展示方法,可以再次恢复视频播放;
                if (adEventListener != null) {
                    adEventListener.onReady();
                }
                UiUtils.hideView(loadingParent);
                //和首帧图冲突，准备播放和多次播放，只有当第一视频播放的时候才进行上报
                if (BannerAd2.loadedById != null && BannerAd2.loadedById.containsKey(responseId)) {
                    if (!BannerAd2.loadedById.get(responseId)) {
                        //只有播放显示了才进行回调
                        BannerAd2.loadedById.put(responseId, true);
                        //首次播放上报，添加广告曝光验证
                        if (adInstance != null && adInstance.isReady()
                                && UiUtils.checkExposure(exposureTime, duration, logPrefix)) {
                            // 上报广告展示
                            if (adEventListener != null) {
                                adEventListener.onClick();
                            }
                            if (adListener != null) {
                                adListener.onAdShow();
                            }
                            AdTrackingReporter.reportImpressions(vastInLine.getImpList(), videoTime, logPrefix);
                            if (bid != null) {
                                List<String> burlList = AdClickUtils.getBurlList(bid);
                                if (!burlList.isEmpty()) {
                                    for (int i = 0; i < burlList.size(); i++) {
                                        String item = burlList.get(i);
                                        // 上报三方曝光
                                        TrackingReporter.reportExposure(videoTime, item, logPrefix + "三方-" + i);
                                    }
                                }
                            }
                        } else {
                            AdLogger.logError(logPrefix + "广告资源已过期,曝光无效,不上报也不回调");
                        }
                    }
                }
                //首次播放需要进行静音的操作
                try {
                    // Volume 0 on both channels is set on every start, and the mute tracker is
                    // reported with it. A failure here is swallowed so playback continues.
                    mp.setVolume(0.0f, 0.0f); // 直接设置音量为0
                    AdTrackingReporter.reportMute(trackingList, videoTime, logPrefix);
                } catch (Throwable e) {

                }
                // The creativeView and start trackers are submitted to the main executor instead
                // of running inline.
                PlatformSdk.getMainExecutor().submit(new Runnable() {
                    @Override
                    public void run() {
                        AdTrackingReporter.reportCreativeView(trackingList, videoTime, logPrefix);
                        AdTrackingReporter.reportStart(trackingList, videoTime, logPrefix);
                    }
                });

                if (omSession != null) {
                    omSession.reportVideoStart(mp.getDuration());
                }
            }
        } catch (Throwable e) {
            handlePlayError("视频准备完播放时出现异常 : " + e);
        }
    }

    /**
     * 设置视频播放监听
     */
    private void setPlayerListeners(int newPlayToken) {
        try {
            // 准备监听
            player.setOnPreparedListener(mp -> {
                try {
                    if (newPlayToken != playToken.get()) return;

                    if (mp != null) {
                        videoPrepared = true;
                        startPlaybackIfReady(mp,newPlayToken);
                    }
                } catch (Throwable e) {
                    //ignore
                }
            });
            //播放完成监听
            player.setOnCompletionListener(mp -> {
                try {
                    if (newPlayToken != playToken.get()) return;
                    AdLogger.logInfo(logPrefix + "视频播放完成");
                    // State 12 stops onSurfaceTextureAvailable from building a new player for this
                    // view.
                    playState = 12;
                    stopTimer();
                    //播放完成触发方法
                    if (adEventListener != null) {
                        adEventListener.onDestroy();
                    }
                    //完成之后只要是填充区域可点击一样可以再次播放
                    loadCoverImage();
                    // 2. 上报 VAST complete 事件
                    AdTrackingReporter.reportComplete(trackingList, videoTime, logPrefix);
                    if (omSession != null) {
                        omSession.reportVideoComplete();
                    }
                    //播放完成后停止播放，释放底层播放器资源；
                    this.player = null;
                    releaseSurface();
                    releasePlayer(mp);
                } catch (Throwable e) {
                    ErrorLogger.log("视频播放完成后处理出现异常 : ", e);
                }
            });
            //播放错误监听
            player.setOnErrorListener((mp, what, extra) -> {
                // Returns true for every error, stale or not, which tells MediaPlayer the error
                // was handled so it does not also call the completion listener. Only errors in
                // states 10 and 11 stop the timer and go to handlePlayError.
                try {
                    if (newPlayToken != playToken.get()) return true;
                    // 只有播放错误发生在该对象未播放阶段（loadad之后）和播放中
                    if (playState == 10 || playState == 11) {
                        stopTimer();
                        handlePlayError("视频播放失败, what = " + what + " ,extra = " + extra + ", 播放状态 = " + playState);
                    }
                } catch (Throwable e) {
                }
                return true; // 表示错误被处理了
            });
        } catch (Throwable e) {
            handlePlayError("设置视频播放监听异常 : " + e);
        }
    }
}
