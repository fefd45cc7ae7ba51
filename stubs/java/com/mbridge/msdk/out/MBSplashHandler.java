// Stand-in for Mintegral's (MBridge) splash handler: a preload answers on the main looper with the
// run's fill (network "mintegral"); show puts the plain splash into the container, counts down 5 s
// (a tick a second) and dismisses it, or dismisses it when Close is tapped.
package com.mbridge.msdk.out;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import java.util.UUID;

import stub.ads.StubAdSettings;
import stub.ads.StubAds;

/**
 * Unlike the MBridge SDK, which tells the load listener through isSupportZoomOut whether the
 * splash can zoom out and then reports zoom-out play, this stub ignores setSupportZoomOut and
 * never calls isSupportZoomOut, onZoomOutPlayStart or onZoomOutPlayFinish.
 */
public class MBSplashHandler {
    private static final int DISMISS_SKIPPED = 1;
    private static final int DISMISS_TIMED_OUT = 2;

    private final Activity activity;
    private final MBridgeIds ids;
    private final String unitId;
    private MBSplashLoadListener loadListener;
    private MBSplashShowListener showListener;
    private boolean supportZoomOut;
    private String readyToken;
    private String requestId;
    private View shown;

    public MBSplashHandler(Activity activity, String placementId, String unitId) {
        this.activity = activity;
        this.unitId = unitId;
        this.ids = new MBridgeIds(placementId, unitId, "");
    }

    public void setSupportZoomOut(boolean supportZoomOut) {
        this.supportZoomOut = supportZoomOut;
    }

    public void setSplashLoadListener(MBSplashLoadListener loadListener) {
        this.loadListener = loadListener;
    }

    public void setSplashShowListener(MBSplashShowListener showListener) {
        this.showListener = showListener;
    }

    public void preLoad() {
        preLoadByToken("");
    }

    public void preLoadByToken(String token) {
        StubAds.post(() -> {
            if (StubAdSettings.fill("mintegral")) {
                readyToken = token;
                requestId = UUID.randomUUID().toString();
                if (loadListener != null) {
                    loadListener.onLoadSuccessed(ids, 1);
                }
            } else if (loadListener != null) {
                loadListener.onLoadFailed(ids, "no fill", 1);
            }
        });
    }

    public boolean isReady() {
        return readyToken != null;
    }

    public boolean isReady(String token) {
        return readyToken != null && readyToken.equals(token);
    }

    public String getRequestId() {
        return requestId;
    }

    public String getCreativeIdWithUnitId() {
        return requestId == null ? null : unitId + "_" + requestId;
    }

    public void show(ViewGroup container) {
        show(container, readyToken);
    }

    public void show(ViewGroup container, String token) {
        if (readyToken == null || !readyToken.equals(token)) {
            if (showListener != null) {
                showListener.onShowFailed(ids, "ad not ready");
            }
            return;
        }
        readyToken = null;
        View view = StubAds.closableView(activity, "Mintegral splash", () -> {
            if (showListener != null) {
                showListener.onAdClicked(ids);
            }
        }, () -> dismiss(DISMISS_SKIPPED));
        shown = view;
        container.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        if (showListener != null) {
            showListener.onShowSuccessed(ids);
        }
        tick(view, 5000);
    }

    private void tick(View view, long left) {
        if (shown != view) {
            return;
        }
        if (left <= 0) {
            dismiss(DISMISS_TIMED_OUT);
            return;
        }
        if (showListener != null) {
            showListener.onAdTick(ids, left);
        }
        view.postDelayed(() -> tick(view, left - 1000), 1000);
    }

    private void dismiss(int type) {
        View view = shown;
        if (view == null) {
            return;
        }
        shown = null;
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        if (showListener != null) {
            showListener.onDismiss(ids, type);
        }
    }

    public void onPause() {
    }

    public void onResume() {
    }

    public void onDestroy() {
        shown = null;
        loadListener = null;
        showListener = null;
    }
}
