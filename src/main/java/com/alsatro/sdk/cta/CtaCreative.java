package com.alsatro.sdk.cta;

import java.io.File;

/**
 * What the CTA banner shows for one video offer (CtaMaterialUtils.buildCta): icon, texts, the
 * click-through, and the video whose first frame stands in for a missing icon.
 */
public final class CtaCreative {
    public final String iconUrl;
    public final String title;
    public final String subtitle;
    public final String rating;
    public final String ctaText;
    public final String clickThrough;
    public final File videoFile;
    public final String videoUrl;

    public CtaCreative(String iconUrl, String title, String subtitle, String rating, String ctaText,
                       String clickThrough, File videoFile, String videoUrl) {
        this.iconUrl = iconUrl;
        this.title = title;
        this.subtitle = subtitle;
        this.rating = rating;
        this.ctaText = ctaText;
        this.clickThrough = clickThrough;
        this.videoFile = videoFile;
        this.videoUrl = videoUrl;
    }
}
