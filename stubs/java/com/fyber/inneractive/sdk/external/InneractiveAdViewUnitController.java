// Stand-in for Fyber (DT Exchange) Marketplace's banner controller: binding puts the plain banner into
// the view; the impression comes when it is attached, a tap is a click.
package com.fyber.inneractive.sdk.external;

import android.view.View;
import android.view.ViewGroup;

import stub.ads.StubAds;

public class InneractiveAdViewUnitController extends InneractiveUnitController {
    private InneractiveAdViewEventsListenerWithImpressionData listener;
    private View content;

    public void setEventsListener(InneractiveAdViewEventsListenerWithImpressionData listener) {
        this.listener = listener;
    }

    public void bindView(ViewGroup parent) {
        if (spot == null || !spot.take()) {
            if (listener != null) {
                listener.onAdEnteredErrorState(spot, new AdDisplayError("no ad to show"));
            }
            return;
        }
        ImpressionData data = spot.impressionData();
        content = StubAds.view(parent.getContext(), "Fyber banner", () -> {
            if (listener != null) {
                listener.onAdClicked(spot);
            }
        });
        content.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                v.removeOnAttachStateChangeListener(this);
                if (listener != null) {
                    listener.onAdImpression(spot, data);
                }
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
            }
        });
        parent.addView(content, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    /** The bound ad's size: the plain banner is a 320×50 dp one. */
    public int getAdContentWidth() {
        return content == null ? 0 : (int) (320 * content.getResources().getDisplayMetrics().density);
    }

    public int getAdContentHeight() {
        return content == null ? 0 : (int) (50 * content.getResources().getDisplayMetrics().density);
    }
}
