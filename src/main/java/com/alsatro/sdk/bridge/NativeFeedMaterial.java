/*
 * Plain holder for the material of a native feed ad, read through the BXFeedMaterial getters; some
 * interface names map to fields with other names.
 */
package com.alsatro.sdk.bridge;

import com.alsatro.sdk.ads.interfaces.nativead.BXFeedMaterial;

import java.util.List;

/**
 * The self-rendered material the caller reads from a native feed ad.
 */
public class NativeFeedMaterial implements BXFeedMaterial {
    public int type;
    public String title;
    public String description;
    public String imageUrl;
    public String iconUrl;
    public String buttonText;
    public String source;
    public String linkUrl;
    public String fallbackUrl;
    public List<String> clickTrackers;

    @Override
    public String getTitle() {
        return title;
    }

    @Override
    public String getDesc() {
        return description;
    }

    @Override
    public String getAdWords() {
        // The button text is what the interface calls the ad words.
        return buttonText;
    }

    @Override
    public String getImgUrl() {
        return imageUrl;
    }

    @Override
    public String getAdLogoUrl() {
        // The icon is what the interface calls the ad logo.
        return iconUrl;
    }

    @Override
    public String getAdSource() {
        return source;
    }

    @Override
    public String toString() {
        // Leaves out type, fallbackUrl and clickTrackers.
        return "NativeFeedMaterial{title=" + title + ", description=" + description + ", imageUrl=" + imageUrl
                + ", iconUrl=" + iconUrl + ", buttonText=" + buttonText + ", source=" + source + ", linkUrl=" + linkUrl + "}";
    }
}
