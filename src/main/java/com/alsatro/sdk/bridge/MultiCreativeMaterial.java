/*
 * Holds the values read from a native ad markup: texts, an image, an icon with its size, the
 * destination link and its fallback, and click, impression and event trackers. Parsing fills the
 * fields through the setters. clickUrl and clickReportUrls have no setters, so they stay null and
 * empty until complete runs. Calling complete again after a setter changes the link or the
 * trackers recomputes both.
 */
package com.alsatro.sdk.bridge;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The fields parsed from a native (OpenRTB native) adm: assets, link, trackers. complete() derives
 * the click target (the link, else its fallback) and the click reports once parsing is done.
 */
public class MultiCreativeMaterial {
    public String title;
    public String description;
    public String imageUrl;
    public String iconUrl;
    /**
     * The icon dimensions have setters but no getters; toString prints them as width x height.
     */
    public int iconWidth;
    public int iconHeight;
    public String buttonText;
    public String source;
    public String linkUrl;
    public String fallbackUrl;
    /**
     * The tracker lists start empty, but a setter can replace them with null; complete treats a
     * null clickTrackers as empty.
     */
    public List<String> clickTrackers = new ArrayList<>();
    public List<String> impTrackers = new ArrayList<>();
    public String eventTrackerUrl;
    /**
     * Derived by complete; null before it runs.
     */
    public String clickUrl;
    public List<String> clickReportUrls = new ArrayList<>();

    public void complete() {
        // TextUtils.isEmpty treats null and "" alike, so an empty link falls back: linkUrl "" and
        // fallbackUrl "b" give clickUrl "b". If both are empty, the fallback's value is used as it
        // is.
        clickUrl = !TextUtils.isEmpty(linkUrl) ? linkUrl : fallbackUrl;
        // This is a copy, so later changes to clickTrackers don't alter the click reports, and the
        // result is never null.
        clickReportUrls = clickTrackers != null ? new ArrayList<>(clickTrackers) : new ArrayList<>();
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public void setIconWidth(int iconWidth) {
        this.iconWidth = iconWidth;
    }

    public void setIconHeight(int iconHeight) {
        this.iconHeight = iconHeight;
    }

    public String getButtonText() {
        return buttonText;
    }

    public void setButtonText(String buttonText) {
        this.buttonText = buttonText;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public String getLinkUrl() {
        return linkUrl;
    }

    public void setLinkUrl(String linkUrl) {
        this.linkUrl = linkUrl;
    }

    public String getFallbackUrl() {
        return fallbackUrl;
    }

    public void setFallbackUrl(String fallbackUrl) {
        this.fallbackUrl = fallbackUrl;
    }

    public List<String> getClickTrackers() {
        return clickTrackers;
    }

    public void setClickTrackers(List<String> clickTrackers) {
        // Stores the caller's list as it is, null included; complete copies it later.
        this.clickTrackers = clickTrackers;
    }

    public List<String> getImpTrackers() {
        return impTrackers;
    }

    public void setImpTrackers(List<String> impTrackers) {
        this.impTrackers = impTrackers;
    }

    public String getEventTrackerUrl() {
        return eventTrackerUrl;
    }

    public void setEventTrackerUrl(String eventTrackerUrl) {
        this.eventTrackerUrl = eventTrackerUrl;
    }

    public String getClickUrl() {
        return clickUrl;
    }

    public List<String> getClickReportUrls() {
        return clickReportUrls;
    }

    @Override
    public String toString() {
        // Leaves out the derived clickUrl and clickReportUrls.
        return "MultiCreativeMaterial{title=" + title + ", description=" + description + ", imageUrl=" + imageUrl
                + ", iconUrl=" + iconUrl + " (" + iconWidth + "x" + iconHeight + "), buttonText=" + buttonText
                + ", source=" + source + ", linkUrl=" + linkUrl + ", fallbackUrl=" + fallbackUrl
                + ", clickTrackers=" + clickTrackers + ", impTrackers=" + impTrackers + ", eventTrackerUrl=" + eventTrackerUrl + "}";
    }
}
