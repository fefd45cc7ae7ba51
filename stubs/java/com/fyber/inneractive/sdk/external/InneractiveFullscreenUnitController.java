// Stand-in for Fyber (DT Exchange) Marketplace's full-screen controller: show opens the plain ad;
// closing it completes the video.
package com.fyber.inneractive.sdk.external;

import android.content.Context;

import stub.ads.StubAdActivity;

public class InneractiveFullscreenUnitController extends InneractiveUnitController {
    private InneractiveFullscreenAdEventsListener listener;
    private InneractiveFullscreenVideoContentController video;

    public void setEventsListener(InneractiveFullscreenAdEventsListener listener) {
        this.listener = listener;
    }

    public void addContentController(InneractiveFullscreenVideoContentController video) {
        this.video = video;
    }

    public void show(Context context) {
        InneractiveAdSpot spot = this.spot;
        if (spot == null || !spot.take()) {
            if (listener != null) {
                listener.onAdEnteredErrorState(spot, new AdDisplayError("no ad to show"));
            }
            return;
        }
        StubAdActivity.show(context, "Fyber video", new StubAdActivity.Listener() {
            @Override
            public void onShown() {
                if (listener != null) {
                    listener.onAdImpression(spot);
                }
            }

            @Override
            public void onClicked() {
                if (listener != null) {
                    listener.onAdClicked(spot);
                }
            }

            // Closing reports the video completed however early it happens, while Fyber's content
            // controller reports completion when the video ends.
            @Override
            public void onClosed() {
                if (video != null && video.listener != null) {
                    video.listener.onCompleted();
                }
                if (listener != null) {
                    listener.onAdDismissed(spot);
                }
            }
        });
    }
}
