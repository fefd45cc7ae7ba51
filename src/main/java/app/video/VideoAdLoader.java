/*
 * Loads and shows one video ad. load starts a timeout and asks VastAdParser for the ad; the parsed
 * video URL is then downloaded by FileDownloader into the app's files directory, and on success
 * the duration is read and AdLoadListener2.onAdLoad fires. The timedOut flag marks the load as
 * finished: success, failure or timeout sets it, and later callbacks check it and destroyed and
 * return early. show registers an EventBus subscriber that wraps the VideoAdListener and launches
 * VideoAct with the file path and VAST tracking URLs. destroy stops downloads, cancels parsing and
 * deletes the cache files.
 */
package app.video;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import ads.render.VastAdParser;

import com.adv.ortb.video.VideoAct;
import com.common.common.UserApp;
import com.safedk.android.utils.Logger;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.util.ArrayList;

import vast.ClickTracking;
import vast.ImpressionTracker;
import vast.TrackingEvent;
import video.VideoEventSubscriber;

/**
 * 视频广告加载器。
 */
public class VideoAdLoader {
    /**
     * Used to build and start the VideoAct intent, where it is cast to Activity, so it must be one
     * by the time show is called.
     */
    private Context context;
    /**
     * Sent to VastAdParser.requestAd on every load.
     */
    private String placementId;
    /**
     * Selects the cache-name kind (4 gives video) and is passed to every report and to VideoAct.
     */
    private int adType;
    /**
     * Integer placed at the start of cache file names; for example, prefix 3 with type 4 and an
     * mp4 URL gives 3video.mp4.
     */
    private int cacheNamePrefix;
    /**
     * Absolute path of the downloaded file; it is set only on download success and cleared by
     * load.
     */
    private String cachedPath;
    /**
     * Cache file name inside the files directory; it is set when a download starts and is not
     * cleared by load, so destroy can still delete the file and its .tmp.
     */
    private String fileName;
    /**
     * Duration in seconds: the VAST value if it is positive, otherwise read from the file's
     * metadata; 0 after load resets it.
     */
    private int durationSec;
    /**
     * Set only by destroy and never cleared, so a destroyed loader ignores every later callback.
     */
    private boolean destroyed;
    /**
     * Set when a load finishes by any route, not only by timeout; load clears it.
     */
    private boolean timedOut;
    /** 视频是否已下载完成、可以播放。 */
    private boolean ready;
    /**
     * Set by setListener and passed to the EventBus subscriber each time show runs.
     */
    private VideoAdListener listener;
    private VastAdParser vastParser;
    /** 加载超时任务（未设置或已清除时为 null）。 */
    private Runnable timeoutTask;
    /**
     * Main-looper handler that runs the load timeout.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * One downloader per loader; after destroy releases it, any later download call returns
     * without starting.
     */
    private final FileDownloader downloader = new FileDownloader();

    /**
     * Subscriber registered on the default EventBus by show and removed again by destroy or by the
     * next show.
     */
    private VideoEventSubscriber tracker;

    public VideoAdLoader(Context ctx, String placementId, int adType, int cacheNamePrefix) {
        this.context = ctx;
        this.placementId = placementId;
        this.adType = adType;
        this.cacheNamePrefix = cacheNamePrefix;
    }

    /** 启动 {@code VideoAct} 播放已下载的视频，并传入展示与跟踪信息。 */
    private void launchVideoActivity() {
        // Collects the end image, click-through, click tracking and error URLs from the parser
        // that the current load produced.
        String endImageUrl = vastParser.getEndImageUrl();
        String endImageTrack = vastParser.getEndImageTrackingUrl();
        String clickPath = vastParser.getClickThrough();
        ArrayList<ClickTracking> clickTrackings = vastParser.getClickTrackings();
        ArrayList<String> clickTrackingUrls = new ArrayList<>();
        for (ClickTracking clickTracking : clickTrackings) {
            clickTrackingUrls.add(clickTracking.getUrl());
        }
        String errorUrl = vastParser.getErrorUrl();
        ArrayList<ImpressionTracker> impressions = vastParser.getImpressions();
        ArrayList<TrackingEvent> trackingEvents = vastParser.getTrackingEvents();
        ArrayList<String> startUrls = new ArrayList<>();
        ArrayList<String> firstQuartileUrls = new ArrayList<>();
        ArrayList<String> midpointUrls = new ArrayList<>();
        ArrayList<String> thirdQuartileUrls = new ArrayList<>();
        ArrayList<String> completeUrls = new ArrayList<>();
        // The end-image tracking URL, if any, is sent along with the completion trackers.
        if (!TextUtils.isEmpty(endImageTrack)) {
            completeUrls.add(endImageTrack);
        }
        // Impression URLs are grouped with the start trackers.
        for (ImpressionTracker impression : impressions) {
            startUrls.add(impression.getUrl());
        }
        // 按事件类型分组；未识别的事件归入完成列表
        for (TrackingEvent trackingEvent : trackingEvents) {
            // For example, events named pause or complete both end up in completeUrls.
            switch (trackingEvent.getEvent()) {
                case "midpoint":
                    midpointUrls.add(trackingEvent.getUrl());
                    break;
                case "thirdQuartile":
                    thirdQuartileUrls.add(trackingEvent.getUrl());
                    break;
                case "start":
                    startUrls.add(trackingEvent.getUrl());
                    break;
                case "firstQuartile":
                    firstQuartileUrls.add(trackingEvent.getUrl());
                    break;
                default:
                    completeUrls.add(trackingEvent.getUrl());
                    break;
            }
        }
        Bundle bundle = new Bundle();
        bundle.putString("videoPath", cachedPath);
        bundle.putString("clickPath", clickPath);
        bundle.putInt("videoDuration", durationSec);
        bundle.putString("endImageUrl", endImageUrl);
        bundle.putString("endImageTrack", endImageTrack);
        bundle.putString("adTitle", vastParser.getAdTitle());
        bundle.putString("adDescription", vastParser.getDescription());
        // The icon reuses the end image URL.
        bundle.putString("iconUrl", endImageUrl);
        bundle.putStringArrayList("clickTrackingUrls", clickTrackingUrls);
        bundle.putStringArrayList("startTrackingUrls", startUrls);
        bundle.putStringArrayList("firstQTrackingUrls", firstQuartileUrls);
        bundle.putStringArrayList("midTrackingUrls", midpointUrls);
        bundle.putStringArrayList("thirdQTrackingUrls", thirdQuartileUrls);
        bundle.putStringArrayList("completeTrackingUrls", completeUrls);
        bundle.putInt("adType", adType);
        bundle.putString("errorUrl", errorUrl);
        Intent intent = new Intent(context, VideoAct.class);
        intent.putExtras(bundle);
        // The cast requires the constructor's context to be an Activity; any other Context throws
        // ClassCastException here.
        VideoAdLoader.startActivitySafe((Activity) context, intent);
    }

    /** 读取视频时长（秒）；若 VAST 已提供则直接用，否则用 MediaMetadataRetriever 从文件读取。 */
    private int readVideoDuration(String localPath) {
        // A positive VAST duration is used without opening the file.
        int durSec = vastParser.getDurationSeconds();
        if (durSec > 0) return durSec;
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(localPath);
            String dur = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            // The metadata is in milliseconds and integer division truncates it, so 15999 becomes
            // 15.
            if (!TextUtils.isEmpty(dur)) durSec = Integer.parseInt(dur) / 1000;
        } catch (RuntimeException ignored) {
        } finally {
            try {
                // Exceptions from release are swallowed so the duration is still returned.
                retriever.release();
            } catch (Exception ignored) {
            }
        }
        return durSec;
    }

    /** 标记加载流程已结束并取消超时任务；之后到达的回调都会被忽略。 */
    private void markTimedOut() {
        timedOut = true;
        cancelTimer();
    }

    /** 移除待执行的超时回调（若仍残存）。 */
    private void cancelTimer() {
        if (timeoutTask != null) {
            mainHandler.removeCallbacks(timeoutTask);
            timeoutTask = null;
        }
    }

    /** 把视频文件下载到本地缓存。 */
    private void startDownload(final String url) {
        // The name must be set before cacheFilePath is called, because that method reads fileName.
        fileName = buildCacheName(url);
        VideoReporter.reportEvent(adType, "VIDEO_DOWNLOAD");
        downloader.download(url, new File(cacheFilePath()), new FileDownloader.DownloadCallback() {
            @Override
            public void onFailure() {
                if (destroyed || timedOut) return; // 已销毁或已结束
                // Marking the load finished first stops the timeout and any other pending callback
                // from reporting a second outcome.
                markTimedOut();
                VideoReporter.reportError(adType, "VIDEO_DOWNLOAD_ERROR", url);
                loadListener.onAdFail();
            }

            @Override
            public void onSuccess(String localPath) {
                if (destroyed || timedOut) return; // 已销毁或已结束
                markTimedOut();
                // ready is set only after the path and duration are stored, so isReady being true
                // means both can be used.
                cachedPath = localPath;
                durationSec = readVideoDuration(localPath);
                ready = true;
                loadListener.onAdLoad();
            }
        });
    }

    /** 设置加载总超时（请求 + 下载）；{@code ms <= 0} 时不设置。 */
    private void scheduleTimeout(long ms) {
        // Any earlier timer is removed first, so a second load does not leave an older timeout
        // running.
        cancelTimer();
        if (ms <= 0) return;
        timeoutTask = new Runnable() {
            @Override
            public void run() {
                if (destroyed || timedOut) return;
                // Setting the flag makes download and parser callbacks that arrive later return
                // early.
                timedOut = true;
                // 使进行中的下载作废
                downloader.bumpGeneration();
                // 取消仍在进行的 VAST 请求
                if (vastParser != null) {
                    vastParser.cancel();
                    // Nulling the parser lets destroy skip a second cancel.
                    vastParser = null;
                }
                VideoReporter.reportFailure(adType, "VIDEO_DOWNLOAD_TIMEOUT");
                loadListener.onAdFail();
            }
        };
        mainHandler.postDelayed(timeoutTask, ms);
    }

    private String cacheFilePath() {
        // Builds the path from the application's files directory obtained through UserApp, not
        // from the constructor's context.
        return UserApp.curApp().getFilesDir().getAbsolutePath() + File.separator + fileName;
    }

    /** 根据 URL 生成缓存文件名，格式 {@code <prefix><type>.<ext>}。 */
    private String buildCacheName(String url) {
        // An empty URL gives an empty name, and destroy then skips the by-name cache cleanup.
        if (TextUtils.isEmpty(url)) return "";
        String ext = getFileExtension(url);
        // Only type 4 is named video; every other type uses inter, so prefix 3, type 2 and a webm
        // URL give 3inter.webm.
        String typeStr = (adType == 4) ? "video" : "inter";
        return cacheNamePrefix + typeStr + "." + ext;
    }

    /** 删除本地文件（若存在）。 */
    private void deleteFile(String path) {
        if (TextUtils.isEmpty(path)) return;
        File file = new File(path);
        // The delete result is ignored.
        if (file.exists()) file.delete();
    }

    public void setListener(VideoAdListener l) {
        this.listener = l;
    }

    private AdLoadListener2 loadListener;

    public void load(final AdLoadListener2 l, long timeoutMs) {
        // Clears the previous result so isReady stays false until this load's download succeeds;
        // fileName is kept so cleanup can still find the old file.
        ready = false;
        cachedPath = null;
        durationSec = 0;
        timedOut = false;
        this.loadListener = l;
        // The timer starts before the request, so one limit covers both VAST parsing and the
        // download.
        scheduleTimeout(timeoutMs);
        vastParser = new VastAdParser(new VastAdParser.VastParseCallback() {
            @Override
            public void onAdParsed(final String videoUrl) {
                if (destroyed || timedOut) return;
                // The URL is downloaded only while the load is still open.
                startDownload(videoUrl);
            }

            @Override
            public void onParseError(String errType, String errDetail) {
                if (destroyed || timedOut) return;
                // A parse error ends the load before the failure is reported.
                markTimedOut();
                VideoReporter.reportFailure(adType, errType);
                loadListener.onAdFail();
            }
        });
        VideoReporter.reportEvent(adType, "VAST_PARSER");
        // The request is sent only after the callbacks and the timer are in place.
        vastParser.requestAd(placementId);
    }

    /** 从 URL 路径提取文件扩展名；无扩展时默认为 "mp4"。 */
    public String getFileExtension(String url) {
        // For example, the path /v/clip.mp4 gives mp4, /v.d/clip gives mp4 because its last dot
        // comes before the last slash, and clip. gives an empty extension.
        try {
            Uri uri = Uri.parse(url);
            String path = uri.getPath();
            if (path != null) {
                int dot = path.lastIndexOf(".");
                if (dot >= 0 && dot > path.lastIndexOf('/')) {
                    return path.substring(dot + 1);
                }
            }
        } catch (Exception ignored) {
        }
        return "mp4";
    }

    public boolean isReady() {
        return ready;
    }

    public void destroy() {
        destroyed = true;
        // This cancels the timeout and makes any outcome callback still in flight return early.
        markTimedOut();
        // 停止下载
        downloader.release();

        // 清理缓存文件
        deleteFile(cachedPath);
        // Also deletes the expected cache file and its temp sibling by name, which covers
        // downloads that never reported success.
        if (!TextUtils.isEmpty(fileName)) {
            deleteFile(cacheFilePath());
            deleteFile(cacheFilePath() + ".tmp");
        }
        // Cancels a request still in progress; after a timeout the parser is already null.
        if (vastParser != null) {
            vastParser.cancel();
        }
        // The isRegistered check limits unregistering to a subscriber the default EventBus
        // actually holds.
        if (tracker != null && EventBus.getDefault().isRegistered(tracker)) {
            EventBus.getDefault().unregister(tracker);
        }
    }

    public void show() {
        // The previous subscriber is removed first, so repeated show calls never leave more than
        // one of them registered.
        if (tracker != null && EventBus.getDefault().isRegistered(tracker)) {
            EventBus.getDefault().unregister(tracker);
        }
        // The subscriber gets the listener as it is now, so a later setListener does not reach it.
        tracker = new VideoEventSubscriber(listener);
        EventBus.getDefault().register(tracker);
        this.launchVideoActivity();
    }

    /** 记录 SafeDK 日志后启动 Activity。 */
    public static void startActivitySafe(Activity activity, Intent intent) {
        // Logs a fixed marker line first; a null intent returns right after logging, without
        // starting anything.
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/app/Activity;->startActivity(Landroid/content/Intent;)V");
        if (intent == null) {
            return;
        }
        activity.startActivity(intent);
    }
}
