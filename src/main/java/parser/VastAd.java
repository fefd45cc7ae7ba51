/*
 * Holds the Ads of one parsed VAST document as a list of entries, which the parser in this package
 * fills, and hands out their fields by index. The getters read from the ad and index they are
 * given. A null ad or an out-of-range index reads a blank entry, so the getters return "" or empty
 * lists instead of failing. getMediaUrl is the one exception.
 */
package parser;

import java.util.ArrayList;
import java.util.List;

import vast.AdzConfig2;
import vast.ClickTracking;
import vast.Creative;
import vast.CreativeElement;
import vast.Creatives;
import vast.ImpressionTracker;
import vast.MediaFile;
import vast.TrackingEvent;

/**
 * A VAST document: its Ad elements (InLine or Wrapper) with what the player needs of each.
 */
public class VastAd {
    final List<Entry> entries = new ArrayList<>();

    /** One Ad element. */
    static class Entry {
        String adSystem = "";
        String adTitle = "";
        String description = "";
        String wrapperUri = "";
        String duration = "";
        String endImageUrl = "";
        String endImageTrackingUrl = "";
        final List<String> errorUrls = new ArrayList<>();
        final List<ImpressionTracker> impressions = new ArrayList<>();
        final List<ClickTracking> clickTrackings = new ArrayList<>();
        final List<MediaFile> mediaFiles = new ArrayList<>();
        final Creatives creatives = new Creatives();

        /**
         * Adds one Creative holding a fresh element when the list is empty, so callers always get
         * element 0. The first call therefore changes creatives.
         */
        CreativeElement linear() {
            if (creatives.getItems().isEmpty()) {
                creatives.getItems().add(new Creative(new CreativeElement()));
            }
            return creatives.getItems().get(0).getElement();
        }
    }

    public static AdzConfig2 getConfig(CreativeElement element) {
        return new AdzConfig2(element);
    }

    /**
     * A null ad, a negative index or an index past the end yields a new blank Entry, not a stored
     * one, so any change made through it is lost.
     */
    private static Entry entry(VastAd ad, int index) {
        return ad == null || index < 0 || index >= ad.entries.size() ? new Entry() : ad.entries.get(index);
    }

    public Creatives getCreatives() {
        return entry(this, 0).creatives;
    }

    /** The video file to play: the first MP4 one, else the first one. */
    public String getMediaUrl(VastAd ad, int index) {
        // Types are matched by substring, so "video/mp4" matches. With no such file it falls back
        // to the first file in the list. It throws IllegalStateException when the list is empty,
        // and this includes a blank entry.
        List<MediaFile> files = entry(ad, index).mediaFiles;
        for (MediaFile file : files) {
            if (file.getType().contains("mp4")) {
                return file.getUrl();
            }
        }
        if (files.isEmpty()) {
            throw new IllegalStateException("no media file");
        }
        return files.get(0).getUrl();
    }

    public ArrayList<MediaFile> getMediaFiles(VastAd ad, int index) {
        // Returns a copy, so callers can change the list without touching the entry; the other
        // list getters below do the same.
        return new ArrayList<>(entry(ad, index).mediaFiles);
    }

    public ArrayList<ImpressionTracker> getImpressionTrackers(VastAd ad, int index) {
        return new ArrayList<>(entry(ad, index).impressions);
    }

    public ArrayList<TrackingEvent> getTrackingEvents(VastAd ad, int index) {
        // Reads through linear(), which first gives a blank entry an empty creative, so this never
        // fails for a missing Linear element.
        return new ArrayList<>(entry(ad, index).linear().getTrackingEvents());
    }

    public ArrayList<ClickTracking> getClickTrackings(VastAd ad, int index) {
        return new ArrayList<>(entry(ad, index).clickTrackings);
    }

    public String getAdTitle(VastAd ad, int index) {
        return entry(ad, index).adTitle;
    }

    public String getDescription(VastAd ad, int index) {
        return entry(ad, index).description;
    }

    public String getDuration(VastAd ad, int index) {
        return entry(ad, index).duration;
    }

    public String getErrorUrl(VastAd ad, int index) {
        List<String> urls = entry(ad, index).errorUrls;
        // Only the first Error URL is returned, and "" when there is none.
        return urls.isEmpty() ? "" : urls.get(0);
    }

    public String getEndImageUrl(VastAd ad, int index) {
        return entry(ad, index).endImageUrl;
    }

    public String getEndImageTrackingUrl(VastAd ad, int index) {
        return entry(ad, index).endImageTrackingUrl;
    }

    String getWrapperUri() {
        // Reads only the first Ad; VastParser treats a non-empty value as a Wrapper.
        return entries.isEmpty() ? "" : entries.get(0).wrapperUri;
    }
}
