/*
 * Sends ad tracking pings for clicks, impressions and VAST playback events by issuing HTTP GETs to
 * tracking URLs, after putting the encrypted winning price into the ${AUCTION_PRICE} macro. The
 * list-based entry points and reportUrl hand the work to PlatformSdk's main executor, so the
 * caller returns before any request is made. The HTTP callbacks only write log lines. The
 * per-event helpers all pass through reportTrackingEvent, which filters a VAST tracking list by
 * event name and calls reportUrl once for each matching URL. No state is kept between calls.
 */
package com.alsatro.sdk.tracking;

import android.text.TextUtils;

import com.alsatro.sdk.ads.bean.VAST;
import com.alsatro.sdk.common.core.PlatformSdk;
import com.alsatro.sdk.common.error.InnerError;
import com.alsatro.sdk.device.AdLogger;
import com.alsatro.sdk.device.AesUtils;
import com.alsatro.sdk.http.HttpCallback;
import com.alsatro.sdk.http.HttpClient;

import java.util.List;

public class AdTrackingReporter {


    /**
     * A null or empty list only logs and returns. Otherwise one task is queued that encrypts the
     * price once and sends a GET for each non-null entry with a non-empty URL, so every click URL
     * in the batch carries the same encrypted value.
     */
    public static  void reportClicks(List<VAST.Ad.InLine.Creatives.Creative.Linear.VideoClicks.ClickTracking> clickTrackings, double price,String prefix) {

        // The catch covers only the checks and the submit call; an exception thrown inside run()
        // arises later on the executor thread, not here.
        try {
            if (clickTrackings != null && clickTrackings.size() > 0) {

                PlatformSdk.getMainExecutor().submit(new Runnable() {
                    @Override
                    public void run() {
                        AdLogger.logInfo(prefix+"点击事件上报竞胜价格 = " + price);
                        // String concatenation gives the double's Java text form, so 1.5 becomes
                        // "1.5" and 2 becomes "2.0", and that text is what gets encrypted.
                        String priceString = AesUtils.encrypt("" + price);
                        for (int i = 0; i < clickTrackings.size(); i++) {
                            VAST.Ad.InLine.Creatives.Creative.Linear.VideoClicks.ClickTracking clickTracking = clickTrackings.get(i);
                            // Null entries are skipped with no log line, unlike empty URLs, which
                            // are logged below with their list index.
                            if (clickTracking != null) {

                                String clickUrl = clickTracking.getUrl();
                                if (!TextUtils.isEmpty(clickUrl)) {
                                    // fill the winning price macro before sending
                                    clickUrl = clickUrl.replace("${AUCTION_PRICE}", priceString);
                                    // The loop does not inspect results; the callback only logs
                                    // the outcome, and nothing is returned to the caller.
                                    HttpClient.InstanceHolder.getInstance().get(clickUrl, new HttpCallback() {
                                        @Override
                                        public void onError(InnerError error) {
                                            AdLogger.logError(prefix+"点击事件上报失败 : " + error.getMessage());
                                        }

                                        @Override
                                        public void onSuccess(byte[] body) {
                                            AdLogger.logDebug(prefix+"点击事件上报成功 : " + new String(body));
                                        }
                                    });

                                } else {
                                    AdLogger.logError(prefix+"点击事件上报时,第"+i+"条url链接为空,取消上报");
                                }
                            }
                        }
                    }
                });


            } else {
                AdLogger.logError(prefix+"点击事件的链接为空,无需上报");
            }
        } catch (Exception e) {
            AdLogger.logError(prefix+"adClickReport 上报发生异常" + e.getMessage());
        }

    }

    /**
     * Same flow as reportClicks but over plain URL strings: a null or empty list is logged without
     * queuing, empty entries are logged with their index and skipped, and the price is encrypted
     * once per batch.
     */
    public static void reportImpressions(List<String> impList,double price,String prefix) {

        try {

            if (impList != null && impList.size() > 0) {
                PlatformSdk.getMainExecutor().submit(new Runnable() {
                    @Override
                    public void run() {
                        AdLogger.logInfo(prefix+"曝光事件上报竞胜价格 = " + price);
                        String priceString = AesUtils.encrypt("" + price);
                        for (int i = 0; i < impList.size(); i++) {
                            String impString = impList.get(i);
                            if (!TextUtils.isEmpty(impString)) {
                                // String.replace swaps every literal occurrence of the macro
                                // rather than treating it as a regex, so a URL without the macro
                                // is sent unchanged.
                                impString = impString.replace("${AUCTION_PRICE}", priceString);
                                HttpClient.InstanceHolder.getInstance().get(impString, new HttpCallback() {
                                    @Override
                                    public void onError(InnerError error) {
                                        AdLogger.logError(prefix+"曝光事件上报失败 : " + error.getMessage());
                                    }

                                    @Override
                                    public void onSuccess(byte[] body) {
                                        AdLogger.logDebug(prefix+"impList 曝光事件上报成功 : " + new String(body));
                                    }
                                });
                            } else {
                                AdLogger.logError(prefix+"曝光事件上报时,第"+i+"条url链接为空,取消上报");
                            }
                        }
                    }
                });
            } else {
                AdLogger.logError(prefix+"曝光事件的链接为空,无需上报");
            }
        } catch (Exception e) {
            AdLogger.logError(prefix+"adShowReport 上报发生异常" + e.getMessage());
        }
    }


    /**
     * Each wrapper passes a VAST event name to match and appends a readable label to prefix for
     * the log lines; the matching in reportTrackingEvent ignores case.
     */
    public static void reportMute(List<VAST.Ad.InLine.Creatives.Creative.Linear.TrackingEvents.Tracking> trackingList, double price,String prefix) {
        reportTrackingEvent(trackingList,price,"mute",prefix+"静音");
    }
    public static void reportCreativeView(List<VAST.Ad.InLine.Creatives.Creative.Linear.TrackingEvents.Tracking> trackingList, double price,String prefix) {
        reportTrackingEvent(trackingList,price,"creativeView",prefix+"creativeView");
    }
    public static void reportUnmute(List<VAST.Ad.InLine.Creatives.Creative.Linear.TrackingEvents.Tracking> trackingList, double price,String prefix) {

        reportTrackingEvent(trackingList,price,"unmute",prefix+"打开声音");
    }
    public static void reportPause(List<VAST.Ad.InLine.Creatives.Creative.Linear.TrackingEvents.Tracking> trackingList, double price,String prefix) {

        reportTrackingEvent(trackingList,price,"pause",prefix+"暂停");
    }
    public static void reportComplete(List<VAST.Ad.InLine.Creatives.Creative.Linear.TrackingEvents.Tracking> trackingList, double price,String prefix) {

        reportTrackingEvent(trackingList,price,"complete",prefix+"播放完成");
    }
    public static void reportFirstQuartile(List<VAST.Ad.InLine.Creatives.Creative.Linear.TrackingEvents.Tracking> trackingList, double price,String prefix) {

        reportTrackingEvent(trackingList,price,"firstQuartile",prefix+"播放25%");
    }
    public static void reportMidpoint(List<VAST.Ad.InLine.Creatives.Creative.Linear.TrackingEvents.Tracking> trackingList, double price,String prefix) {

        reportTrackingEvent(trackingList,price,"midpoint",prefix+"播放50%");
    }
    public static void reportThirdQuartile(List<VAST.Ad.InLine.Creatives.Creative.Linear.TrackingEvents.Tracking> trackingList, double price,String prefix) {
        reportTrackingEvent(trackingList,price,"thirdQuartile",prefix+"播放75%");
    }
    public static void reportResume(List<VAST.Ad.InLine.Creatives.Creative.Linear.TrackingEvents.Tracking> trackingList, double price,String prefix) {
        reportTrackingEvent(trackingList,price,"resume",prefix+"重新开始播放");
    }
    public static void reportStart(List<VAST.Ad.InLine.Creatives.Creative.Linear.TrackingEvents.Tracking> trackingList, double price,String prefix) {
        reportTrackingEvent(trackingList,price,"start",prefix+"开始播放");
    }
    /**
     * A single banner impression URL goes straight to reportUrl with no list filtering.
     */
    public static void reportBannerImpression(String impUrl, double price,String prefix) {
        reportUrl(impUrl,price,prefix+"Banner曝光");
    }
    /**
     * Unlike the list methods, each call encrypts the price on its own and has no surrounding
     * catch; a null or empty url is logged and nothing is queued.
     */
    public static void reportUrl(String url, double price,String prefix) {

        if (!TextUtils.isEmpty(url)) {
            PlatformSdk.getMainExecutor().submit(new Runnable() {
                @Override
                public void run() {
                    AdLogger.logInfo(prefix+"事件上报竞胜价格 = " + price);
                    String priceString = AesUtils.encrypt("" + price);
                    String mUrl = url.replace("${AUCTION_PRICE}", priceString);
                    HttpClient.InstanceHolder.getInstance().get(mUrl, new HttpCallback() {
                        @Override
                        public void onError(InnerError error) {
                            AdLogger.logError(prefix+"事件上报失败 : " + error.getMessage());
                        }
                        @Override
                        public void onSuccess(byte[] body) {
                            AdLogger.logDebug(prefix+"事件上报成功 : " + new String(body));
                        }
                    });
                }
            });
        } else {
            AdLogger.logError(prefix+"事件上报失败,url为空");
        }
    }
    // reports every tracking entry whose event matches
    public static void reportTrackingEvent(List<VAST.Ad.InLine.Creatives.Creative.Linear.TrackingEvents.Tracking> trackingList, double price,String event,String prefix) {
        if (trackingList != null && trackingList.size() > 0) {
            for (int i = 0; i < trackingList.size(); i++) {
                VAST.Ad.InLine.Creatives.Creative.Linear.TrackingEvents.Tracking tracking = trackingList.get(i);
                if (tracking != null) {
                    String str_event = tracking.getEvent();
                    String url = tracking.getUrl();
                    // The emptiness checks run first, so equalsIgnoreCase is never called on a
                    // null event string.
                    if (!TextUtils.isEmpty(str_event) && !TextUtils.isEmpty(url) && str_event.equalsIgnoreCase(event)) {
                        reportUrl(url, price,prefix);
                    }
                }
            }
        }
    }
}
