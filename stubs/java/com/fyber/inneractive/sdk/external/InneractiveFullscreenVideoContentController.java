// Stand-in for Fyber (DT Exchange) Marketplace's full-screen video controller (its progress events).
package com.fyber.inneractive.sdk.external;

public class InneractiveFullscreenVideoContentController {
    VideoContentListener listener;

    public void setEventsListener(VideoContentListener listener) {
        this.listener = listener;
    }
}
