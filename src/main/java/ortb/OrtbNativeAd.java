/*
 * Parses one native bid markup, then drives the ad's clicks and impressions. loadAd parses
 * synchronously and posts the outcome to the main thread. The parsed fields and tracker lists then
 * serve the getters, the click handlers that registerViews installs and the one-time display
 * callback. Tracker URLs are fired as plain GETs on short-lived threads, and their answers are
 * ignored.
 */
package ortb;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import network.HttpUtil;

/**
 * A native ad from an OpenRTB bid (Native 1.2 response markup, with or without its "native"
 * wrapper): title, description (data type 2), call to action (data type 12) and main image; the
 * link opens on a click of a registered view and its click trackers fire; the impression trackers
 * fire once the ad view is on screen.
 */
public class OrtbNativeAd {
    /**
     * Native data asset type codes read here; data assets of any other type are ignored.
     */
    private static final int DATA_DESC = 2;
    private static final int DATA_CTA = 12;

    private final String nativeJson;
    private final Context context;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private OrtbNativeAdClickListener clickListener;
    private String title;
    private String desc;
    private String ctaText;
    private String mediaUrl;
    private String linkUrl;
    private final List<String> clickTrackers = new ArrayList<>();
    private final List<String> impTrackers = new ArrayList<>();
    /**
     * Set on the first attach so impression trackers and onDisplay run only once per ad object.
     */
    private boolean displayed = false;

    public OrtbNativeAd(String nativeJson, Context context) {
        this.nativeJson = nativeJson;
        this.context = context;
    }

    public void setClickListener(OrtbNativeAdClickListener clickListener) {
        this.clickListener = clickListener;
    }

    /**
     * Reads the markup; an ad without a title or an image fails.
     */
    public void loadAd(final OrtbNativeAdLoadListener listener) {
        // Parsing runs on the caller's thread; only the listener call moves to the main looper, so
        // it arrives on a later main-loop turn even when loadAd was called there.
        final boolean ok = parse();
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (ok) {
                    listener.onAdLoad();
                } else {
                    listener.onAdFail();
                }
            }
        });
    }

    private boolean parse() {
        try {
            JSONObject root = new JSONObject(nativeJson);
            JSONObject ad = root.optJSONObject("native") != null ? root.optJSONObject("native") : root;
            JSONArray assets = ad.optJSONArray("assets");
            // Each asset counts once, checked in the order title, img, data; a later asset of the
            // same kind overwrites an earlier one.
            for (int i = 0; assets != null && i < assets.length(); i++) {
                JSONObject asset = assets.getJSONObject(i);
                if (asset.has("title")) {
                    title = asset.getJSONObject("title").optString("text");
                } else if (asset.has("img")) {
                    mediaUrl = asset.getJSONObject("img").optString("url");
                } else if (asset.has("data")) {
                    JSONObject data = asset.getJSONObject("data");
                    if (data.optInt("type") == DATA_DESC) {
                        desc = data.optString("value");
                    } else if (data.optInt("type") == DATA_CTA) {
                        ctaText = data.optString("value");
                    }
                }
            }
            JSONObject link = ad.optJSONObject("link");
            if (link != null) {
                linkUrl = link.optString("url");
                addAll(clickTrackers, link.optJSONArray("clicktrackers"));
            }
            addAll(impTrackers, ad.optJSONArray("imptrackers"));
            // optString gives "" for a missing text or url, so both cases fail here; for example,
            // a title asset plus an img asset with a url loads even without data or a link.
            return !TextUtils.isEmpty(title) && !TextUtils.isEmpty(mediaUrl);
        } catch (Exception e) {
            // Any malformed JSON, such as an asset that is not an object, ends in failure instead
            // of an exception.
            return false;
        }
    }

    private static void addAll(List<String> list, JSONArray urls) {
        for (int i = 0; urls != null && i < urls.length(); i++) {
            list.add(urls.optString(i));
        }
    }

    public String getTitle() {
        return title;
    }

    public String getDesc() {
        return desc;
    }

    public String getCtaText() {
        return ctaText;
    }

    public String getMediaUrl() {
        return mediaUrl;
    }

    /**
     * Taps on the click views open the ad's link; the ad view's first attach to a window is its
     * display.
     */
    public void registerViews(List<View> clickViews, View adView) {
        // Null entries in clickViews are skipped; every tap fires the click trackers again, since
        // no flag limits clicks.
        for (View view : clickViews) {
            if (view == null) {
                continue;
            }
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    fire(clickTrackers);
                    openLink();
                    if (clickListener != null) {
                        clickListener.onClick();
                    }
                }
            });
        }
        // Only attaches after this call are seen, so register before the ad view is added to a
        // window; an already attached view counts as displayed only after it attaches again.
        adView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                if (displayed) {
                    return;
                }
                displayed = true;
                fire(impTrackers);
                if (clickListener != null) {
                    clickListener.onDisplay();
                }
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
            }
        });
    }

    private void openLink() {
        // Without a link, a click still fires trackers and notifies the listener but opens
        // nothing.
        if (TextUtils.isEmpty(linkUrl)) {
            return;
        }
        try {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(linkUrl)));
        } catch (ActivityNotFoundException e) {
            // No app takes the link.
        }
    }

    /**
     * Each call starts its own thread that requests the URLs one after another with 3000 ms
     * connect and read timeouts, so a slow tracker delays the rest.
     */
    private static void fire(final List<String> urls) {
        if (urls.isEmpty()) {
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                for (String url : urls) {
                    HttpUtil.requestUrl(url, 3000);
                }
            }
        }, "ortb-tracker").start();
    }
}
