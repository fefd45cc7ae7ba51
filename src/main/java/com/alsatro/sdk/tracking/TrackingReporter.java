/*
 * Sends tracking pings for clicks, impressions and auction outcomes as GET requests through the
 * shared HttpClient, and probes whether a video URL can be streamed. Click URLs are looped through
 * on the SDK's main executor. Impression and auction pings first replace URL macros with an
 * encrypted price, and for losses a reason code, and then issue one request each. Results are only
 * logged, and each reporting method catches Throwable, so a failed report never reaches the
 * caller. checkVideoStreamable does blocking network I/O and returns its answer directly, so on
 * Android it has to run off the main thread.
 */
package com.alsatro.sdk.tracking;

import android.text.TextUtils;

import com.alsatro.sdk.mraid.MraidLogger;
import com.alsatro.sdk.device.AdLogger;
import com.alsatro.sdk.device.AesUtils;
import com.alsatro.sdk.http.HttpCallback;
import com.alsatro.sdk.http.HttpClient;
import com.alsatro.sdk.common.core.PlatformSdk;
import com.alsatro.sdk.common.error.InnerError;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

/**
 * 跟踪事件上报类 (曝光/点击/竞价结果/视频在线播放)
 */
public class TrackingReporter {


    /**
     * 发起点击事件上报
     */
    public static void reportClicks(final List<String> clickTrackers, final String tag) {
        try {
            // A null or empty list does nothing. Otherwise the task reads the caller's list itself
            // when it runs, not a copy taken at this point.
            if (null != clickTrackers && clickTrackers.size() > 0) {
                final List<String> urls = clickTrackers;
                // 在线程池中逐个上报
                PlatformSdk.getMainExecutor().submit(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            for (int i = 0; i < urls.size(); i++) {
                                final String url = urls.get(i);
                                // Empty entries are skipped. Each URL gets its own request and its
                                // own callback, so one failure does not affect the others.
                                if (!TextUtils.isEmpty(url)) {
                                    HttpClient.InstanceHolder.getInstance().get(url, new HttpCallback() {
                                        @Override
                                        public void onError(InnerError e) {
                                            AdLogger.logError(tag + "点击事件上报失败 : " + e.getMessage());
                                        }

                                        @Override
                                        public void onSuccess(byte[] bytes) {
                                            AdLogger.logInfo(tag + "点击事件上报成功 : " + new String(bytes));
                                        }
                                    });
                                }
                            }
                        } catch (Throwable e) {
                            // Only exceptions thrown while issuing requests land here; failures
                            // reported by a request go to its onError.
                            MraidLogger.logError(new StringBuilder(), tag, "点击事件循环上报异常: ", e);
                        }
                    }
                });
            }
        } catch (Throwable t) {
            AdLogger.logError(tag + "点击事件上报异常 : " + t);
        }
    }

    // 曝光事件上报，将${AUCTION_PRICE}替换为编码后的竞胜价格
    public static void reportExposure(final double opb, final String url, final String tag) {
        try {
            if (!TextUtils.isEmpty(url)) {
                AdLogger.logDebug(tag + "曝光事件上报竞胜价格 = " + opb);
                // The price is turned into text by string concatenation before encryption; for
                // example, 1.5 becomes "1.5" and 2 becomes "2.0". An empty URL is logged and
                // returns before any encryption.
                String aesOpb = AesUtils.encrypt("" + opb);
                reportExposureUrl(aesOpb, url, tag);
            } else {
                AdLogger.logError(tag + "曝光事件上报失败,url为空1");
            }
        } catch (Throwable t) {
            AdLogger.logError(tag + "曝光事件上报异常1 : " + t);
        }
    }

    // 真正的上报方法
    public static void reportExposureUrl(final String aesOpb, final String url, final String tag) {
        try {
            if (!TextUtils.isEmpty(url)) {
                // Every occurrence of the literal macro is replaced. A URL without the macro is
                // sent unchanged.
                String reportStr = url.replace("${AUCTION_PRICE}", aesOpb);
                HttpClient.InstanceHolder.getInstance().get(reportStr, new HttpCallback() {
                    @Override
                    public void onError(InnerError e) {
                        AdLogger.logError(tag + "曝光事件上报失败 : " + e.getMessage());
                    }

                    @Override
                    public void onSuccess(byte[] bytes) {
                        AdLogger.logInfo(tag + "burl " + "曝光事件上报成功  : " + new String(bytes));
                    }
                });
            } else {
                AdLogger.logError(tag + "曝光事件上报失败,url为空2");
            }
        } catch (Throwable t) {
            AdLogger.logError(tag + "曝光事件上报异常2 : " + t);
        }
    }

    /**
     * 竞价失败上报
     *
     * @param lurl 竞价失败url
     * @param bid  竞价出价
     * @param code 失败原因码
     */
    public static void reportAuctionLost(final String lurl, final double bid, final int code) {
        // Passes the loss code through so it can be substituted into the URL.
        reportAuction(lurl, bid, false, code);
    }

    /**
     * 竞价成功上报
     *
     * @param nurl 竞价成功url
     * @param bid  竞价出价
     */
    public static void reportAuctionWon(final String nurl, final double bid) {
        // Passes -1 as the code, so the loss macro is left untouched in win URLs.
        reportAuction(nurl, bid, true, -1);
    }

    /**
     * 竞价成功/失败上报
     *
     * @param bidUrl 竞价成功/失败url
     * @param bid    竞价出价
     * @param isWin  是否成功
     * @param code   失败原因码，小于0时不替换
     */
    public static void reportAuction(final String bidUrl, final double bid, final boolean isWin, final int code) {
        // Chooses the label used in every log line below.
        final String name = isWin ? "竞价成功事件" : "竞价失败事件"; //上报内容名称
        try {
            if (!TextUtils.isEmpty(bidUrl)) {
                String aesOpb = AesUtils.encrypt("" + bid);
                String reportStr = bidUrl.replace("${AUCTION_PRICE}", aesOpb);
                // Only a non-negative code is substituted; for example, code 102 writes "102",
                // while a negative code leaves ${AUCTION_LOSS} in the URL.
                if (code >= 0) {
                    reportStr = reportStr.replace("${AUCTION_LOSS}", "" + code);
                }
                HttpClient.InstanceHolder.getInstance().get(reportStr, new HttpCallback() {
                    @Override
                    public void onError(InnerError e) {
                        AdLogger.logError(name + "上报失败 : " + e.getMessage());
                    }

                    @Override
                    public void onSuccess(byte[] bytes) {
                        AdLogger.logInfo(name + "上报成功 : " + new String(bytes));
                    }
                });
            } else {
                AdLogger.logError(name + "上报时,url链接为空,取消上报");
            }
        } catch (Throwable t) {
            AdLogger.logError(name + "上报异常 : " + t);
        }
    }

    /**
     * 检查视频广告是否支持在线播放
     */
    public static boolean checkVideoStreamable(String videoUrl, String tag) {
        // Sends a HEAD request and returns true only when Content-Type starts with "video/" or
        // equals the HLS playlist type, and Accept-Ranges is exactly "bytes". Any exception,
        // including a malformed URL, yields false. The connection is always closed in finally.
        HttpURLConnection connection = null;
        boolean isSupport = false;
        try {
            URL url = new URL(videoUrl);
            connection = (HttpURLConnection) url.openConnection();
            connection.setRequestMethod("HEAD");
            connection.connect();
            String contentType = connection.getHeaderField("Content-Type");
            AdLogger.logDebug(tag + "检查视频广告是否支持在线播放,contentType = " + contentType);
            if (contentType != null && (contentType.startsWith("video/") ||
                    contentType.equals("application/vnd.apple.mpegurl"))) {
                String acceptRanges = connection.getHeaderField("Accept-Ranges");
                // The comparison is exact and case-sensitive; "bytes" passes, while "none" or a
                // missing header fails.
                if (!TextUtils.isEmpty(acceptRanges) && "bytes".equals(acceptRanges)) {
                    isSupport = true;
                }
            }
        } catch (Throwable t) {
            AdLogger.logError(tag + "检查视频广告是否支持在线播放出现异常 : " + t);
        } finally {
            if (null != connection) {
                connection.disconnect();
            }
        }
        return isSupport;
    }
}
