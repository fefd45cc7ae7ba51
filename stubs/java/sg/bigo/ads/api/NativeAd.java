// Stand-in for Bigo Ads' native ad: its texts and picture; a registered view gets the texts in its
// views tagged title (2), description (6) and call to action (7), makes the impression when it is
// attached and reports taps on its clickable views as clicks.
package sg.bigo.ads.api;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import stub.ads.StubAds;

public class NativeAd {
    public enum CreativeType {
        IMAGE
    }

    private final String creativeId;
    private AdInteractionListener listener;

    NativeAd(String creativeId) {
        this.creativeId = creativeId;
    }

    public String getCreativeId() {
        return creativeId;
    }

    public CreativeType getCreativeType() {
        return CreativeType.IMAGE;
    }

    /**
     * Fixed texts here, the same for every ad. The real SDK returns the loaded creative's own
     * title, description and call to action.
     */
    public String getTitle() {
        return "Bigo native ad";
    }

    public String getDescription() {
        return "A plain stand-in ad";
    }

    public String getCallToAction() {
        return "Open";
    }

    public String getAdvertiser() {
        return "Bigo";
    }

    public String getWarning() {
        return "";
    }

    public boolean hasIcon() {
        return false;
    }

    public float getMediaContentAspectRatio() {
        return 16f / 9f;
    }

    public VideoController getVideoController() {
        return null;
    }

    public void setAdInteractionListener(AdInteractionListener listener) {
        this.listener = listener;
    }

    public void registerViewForInteraction(ViewGroup adView, MediaView mediaView, ImageView iconView,
                                           View optionsView, List<View> clickViews) {
        // The media view gets only a coloured label carrying the title, not the creative's image
        // or video as in the real SDK.
        mediaView.removeAllViews();
        mediaView.addView(StubAds.view(mediaView.getContext(), getTitle(), null));
        text(adView.findViewWithTag(2), getTitle());
        text(adView.findViewWithTag(6), getDescription());
        text(adView.findViewWithTag(7), getCallToAction());
        for (View v : clickViews) {
            v.setOnClickListener(x -> {
                if (listener != null) {
                    listener.onAdClicked();
                }
            });
        }
        if (adView.isAttachedToWindow()) {
            impression();
            return;
        }
        adView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                v.removeOnAttachStateChangeListener(this);
                impression();
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
            }
        });
    }

    private static void text(View view, String text) {
        if (view instanceof TextView) {
            ((TextView) view).setText(text);
        }
    }

    private void impression() {
        if (listener != null) {
            listener.onAdImpression();
        }
    }
}
