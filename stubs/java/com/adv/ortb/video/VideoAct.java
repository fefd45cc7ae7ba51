// Stand-in for the OpenRTB video player's screen (com.adv.ortb.video.VideoAct): plays the downloaded
// video file as a plain screen (solid colour, the ad's title, "Close"), calls the VAST trackers it is
// given and posts its events on the EventBus. A missing video file is a show error; a tap on the
// colour is a click (click trackers, then the click-through page); Close counts the video as
// watched (quartile and complete trackers), rewards a rewarded ad (adType 4) and closes.
package com.adv.ortb.video;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.adv.ortb.video.event.VideoReportEvent;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import stub.ads.StubAds;

public class VideoAct extends Activity {
    private static final String TAG = "VideoAct";
    private boolean closed;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle extras = getIntent().getExtras() == null ? new Bundle() : getIntent().getExtras();
        String videoPath = extras.getString("videoPath");
        if (TextUtils.isEmpty(videoPath) || !new File(videoPath).exists()) {
            track(single(extras.getString("errorUrl")));
            EventBus.getDefault().post(VideoReportEvent.SHOW_ERROR_EVENT);
            closed = true;
            finish();
            return;
        }
        String title = extras.getString("adTitle");
        String label = "VAST video ad" + (TextUtils.isEmpty(title) ? "" : ": " + title)
                + " (" + extras.getInt("videoDuration") + " s)";
        setContentView(StubAds.closableView(this, label, () -> {
            track(extras.getStringArrayList("clickTrackingUrls"));
            EventBus.getDefault().post(VideoReportEvent.CLICK_EVENT);
            String clickPath = extras.getString("clickPath");
            if (!TextUtils.isEmpty(clickPath)) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(clickPath)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            }
        }, this::finish));
        track(extras.getStringArrayList("startTrackingUrls"));
        EventBus.getDefault().post(VideoReportEvent.DISPLAY_EVENT);
    }

    @Override
    public void finish() {
        if (!closed) {
            closed = true;
            Bundle extras = getIntent().getExtras() == null ? new Bundle() : getIntent().getExtras();
            List<String> watched = new ArrayList<>();
            for (String key : new String[]{"firstQTrackingUrls", "midTrackingUrls", "thirdQTrackingUrls", "completeTrackingUrls"}) {
                if (extras.getStringArrayList(key) != null) {
                    watched.addAll(extras.getStringArrayList(key));
                }
            }
            track(watched);
            EventBus.getDefault().post(VideoReportEvent.COMPLETE_EVENT);
            if (extras.getInt("adType") == 4) {
                EventBus.getDefault().post(VideoReportEvent.REWARD_EVENT);
            }
            EventBus.getDefault().post(VideoReportEvent.CLOSE_EVENT);
        }
        super.finish();
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    private static List<String> single(String url) {
        List<String> urls = new ArrayList<>();
        if (!TextUtils.isEmpty(url)) {
            urls.add(url);
        }
        return urls;
    }

    /** Calls the trackers (GET) off the main thread. */
    private static void track(final List<String> urls) {
        if (urls == null || urls.isEmpty()) {
            return;
        }
        final List<String> copy = new ArrayList<>(urls);
        new Thread(() -> {
            for (String url : copy) {
                if (TextUtils.isEmpty(url)) {
                    continue;
                }
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                    connection.getResponseCode();
                    connection.disconnect();
                } catch (Exception e) {
                    Log.w(TAG, "tracker " + url + ": " + e);
                }
            }
        }, "vast-tracker").start();
    }
}
