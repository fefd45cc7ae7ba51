/*
 * Holds, in one mutable object, the pieces of a two-part video ad. For each part it keeps the bid,
 * its price, the parsed VAST InLine, the Linear, click and tracking data, the video URL, the video
 * file, the duration and the end card, plus one side-by-side end card for the pair. Fields are
 * filled one at a time through setters and read back through getters, with no checks and no
 * copying, so callers decide the order and which parts are present. The only derived value is the
 * total duration, which prefers the two video files and falls back to the first part's VAST
 * duration.
 */
package com.alsatro.sdk.ads.bean;

import com.alsatro.sdk.ads.utils.VideoDurationUtils;
import com.alsatro.sdk.common.proto.AdData;

import java.io.File;
import java.util.List;

/**
 * 用途：多素材实体类
 */
public class MultiCreativeMaterial {
    /**
     * Starts false, so a new instance counts as single-material until setMulti(true) is called;
     * every other field starts null or 0 until its setter runs.
     */
    private boolean isMulti = false;// 是否为多素材
    private AdData.BidResponse.SeatBid.Bid firstAd;// 第一段广告素材
    private AdData.BidResponse.SeatBid.Bid secondAd;// 第二段广告素材
    /**
     * Prices are plain doubles with no currency or range check; an unset price reads as 0.0, which
     * cannot be told apart from a real zero price.
     */
    private double firstPrice;// 第一段广告价格
    private double secondPrice;// 第二段广告价格
    private VAST.Ad.InLine firstInLine;// 第一段广告VAST被解析的类
    private VAST.Ad.InLine secondInLine;// 第二段广告VAST被解析的类
    private String firstVideoUrl;// 第一段广告素材url
    private String secondVideoUrl;// 第二段广告素材url
    private VAST.Ad.InLine.Creatives.Creative.Linear firstLinear;// 第一段广告Linear
    private VAST.Ad.InLine.Creatives.Creative.Linear secondLinear;// 第二段广告Linear
    private VAST.Ad.InLine.Creatives.Creative.Linear.VideoClicks firstVideoClicks;// 第一段广告VideoClicks
    private VAST.Ad.InLine.Creatives.Creative.Linear.VideoClicks secondVideoClicks;// 第二段广告VideoClicks
    /**
     * Both lists use the Linear tracking type, not the Companion one, so companion end-card
     * tracking entries cannot be put in these lists.
     */
    private List<VAST.Ad.InLine.Creatives.Creative.Linear.TrackingEvents.Tracking> firstTrackingList;// 第一段广告埋点集合
    private List<VAST.Ad.InLine.Creatives.Creative.Linear.TrackingEvents.Tracking> secondTrackingList;// 第二段广告埋点集合
    private File firstVideoFile;// 第一段广告视频文件
    private File secondVideoFile;// 第二段广告视频文件
    /**
     * Durations are ints with no unit stated here; 0 means unset, and only firstDuration is ever
     * read by getTotalDuration.
     */
    private int firstDuration;// VAST中的第一段广告视频时长
    private int secondDuration;// VAST中的第二段广告视频时长
    private VAST.Ad.InLine.Creatives.Creative.CompanionAds.Companion firstEndCard;// 第一段endCard信息
    private VAST.Ad.InLine.Creatives.Creative.CompanionAds.Companion secondEndCard;// 第二段endCard信息
    /**
     * Unlike the per-part end cards, this one has no first or second counterpart and is only read
     * back through getDualEndCard.
     */
    private VAST.Ad.InLine.Creatives.Creative.CompanionAds.Companion dualEndCard;// 并排endCard信息

    public VAST.Ad.InLine.Creatives.Creative.CompanionAds.Companion getDualEndCard() {
        return dualEndCard;
    }

    public AdData.BidResponse.SeatBid.Bid getFirstAd() {
        return firstAd;
    }

    public int getFirstDuration() {
        return firstDuration;
    }

    public VAST.Ad.InLine.Creatives.Creative.CompanionAds.Companion getFirstEndCard() {
        return firstEndCard;
    }

    public VAST.Ad.InLine getFirstInLine() {
        return firstInLine;
    }

    public VAST.Ad.InLine.Creatives.Creative.Linear getFirstLinear() {
        return firstLinear;
    }

    public double getFirstPrice() {
        return firstPrice;
    }

    /**
     * Returns the stored list itself, so adding to or clearing the result changes this material;
     * it is null if the setter was never called.
     */
    public List<VAST.Ad.InLine.Creatives.Creative.Linear.TrackingEvents.Tracking> getFirstTrackingList() {
        return firstTrackingList;
    }

    public VAST.Ad.InLine.Creatives.Creative.Linear.VideoClicks getFirstVideoClicks() {
        return firstVideoClicks;
    }

    public File getFirstVideoFile() {
        return firstVideoFile;
    }

    public String getFirstVideoUrl() {
        return firstVideoUrl;
    }

    public AdData.BidResponse.SeatBid.Bid getSecondAd() {
        return secondAd;
    }

    public int getSecondDuration() {
        return secondDuration;
    }

    public VAST.Ad.InLine.Creatives.Creative.CompanionAds.Companion getSecondEndCard() {
        return secondEndCard;
    }

    public VAST.Ad.InLine getSecondInLine() {
        return secondInLine;
    }

    public VAST.Ad.InLine.Creatives.Creative.Linear getSecondLinear() {
        return secondLinear;
    }

    public double getSecondPrice() {
        return secondPrice;
    }

    public List<VAST.Ad.InLine.Creatives.Creative.Linear.TrackingEvents.Tracking> getSecondTrackingList() {
        return secondTrackingList;
    }

    public VAST.Ad.InLine.Creatives.Creative.Linear.VideoClicks getSecondVideoClicks() {
        return secondVideoClicks;
    }

    public File getSecondVideoFile() {
        return secondVideoFile;
    }

    public String getSecondVideoUrl() {
        return secondVideoUrl;
    }

    /**
     * 两段素材的总时长，优先取下载的视频文件时长，取不到时取VAST中第一段广告的时长
     *
     * @return 时长
     */
    public int getTotalDuration() {
        // Both files are passed exactly as stored, including null when a part has no file set;
        // only a positive result from the helper is accepted.
        int totalDuration = VideoDurationUtils.calculateTotalDuration(firstVideoFile, secondVideoFile);
        if (totalDuration > 0) {
            return totalDuration;
        } else {
            // Fallback path, e.g. the helper gives 0 and firstDuration is 15, so the result is 15;
            // with firstDuration unset or -3 the result is 0. The second part's VAST duration is
            // never consulted, and the method never returns a negative number.
            return firstDuration > 0 ? firstDuration : 0;
        }
    }

    public boolean isMulti() {
        return isMulti;
    }

    public void setDualEndCard(VAST.Ad.InLine.Creatives.Creative.CompanionAds.Companion dualEndCard) {
        this.dualEndCard = dualEndCard;
    }

    public void setFirstAd(AdData.BidResponse.SeatBid.Bid firstAd) {
        this.firstAd = firstAd;
    }

    public void setFirstDuration(int firstDuration) {
        this.firstDuration = firstDuration;
    }

    public void setFirstEndCard(VAST.Ad.InLine.Creatives.Creative.CompanionAds.Companion firstEndCard) {
        this.firstEndCard = firstEndCard;
    }

    public void setFirstInLine(VAST.Ad.InLine firstInLine) {
        this.firstInLine = firstInLine;
    }

    public void setFirstLinear(VAST.Ad.InLine.Creatives.Creative.Linear firstLinear) {
        this.firstLinear = firstLinear;
    }

    public void setFirstPrice(double firstPrice) {
        this.firstPrice = firstPrice;
    }

    public void setFirstTrackingList(List<VAST.Ad.InLine.Creatives.Creative.Linear.TrackingEvents.Tracking> firstTrackingList) {
        this.firstTrackingList = firstTrackingList;
    }

    public void setFirstVideoClicks(VAST.Ad.InLine.Creatives.Creative.Linear.VideoClicks firstVideoClicks) {
        this.firstVideoClicks = firstVideoClicks;
    }

    /**
     * No null or existence check; getTotalDuration later hands whatever is stored here to the
     * duration helper.
     */
    public void setFirstVideoFile(File firstVideoFile) {
        this.firstVideoFile = firstVideoFile;
    }

    public void setFirstVideoUrl(String firstVideoUrl) {
        this.firstVideoUrl = firstVideoUrl;
    }

    /**
     * Only flips the flag; it does not check that any of the second-part fields are filled.
     */
    public void setMulti(boolean multi) {
        isMulti = multi;
    }

    public void setSecondAd(AdData.BidResponse.SeatBid.Bid secondAd) {
        this.secondAd = secondAd;
    }

    public void setSecondDuration(int secondDuration) {
        this.secondDuration = secondDuration;
    }

    public void setSecondEndCard(VAST.Ad.InLine.Creatives.Creative.CompanionAds.Companion secondEndCard) {
        this.secondEndCard = secondEndCard;
    }

    public void setSecondInLine(VAST.Ad.InLine secondInLine) {
        this.secondInLine = secondInLine;
    }

    public void setSecondLinear(VAST.Ad.InLine.Creatives.Creative.Linear secondLinear) {
        this.secondLinear = secondLinear;
    }

    public void setSecondPrice(double secondPrice) {
        this.secondPrice = secondPrice;
    }

    public void setSecondTrackingList(List<VAST.Ad.InLine.Creatives.Creative.Linear.TrackingEvents.Tracking> secondTrackingList) {
        this.secondTrackingList = secondTrackingList;
    }

    public void setSecondVideoClicks(VAST.Ad.InLine.Creatives.Creative.Linear.VideoClicks secondVideoClicks) {
        this.secondVideoClicks = secondVideoClicks;
    }

    public void setSecondVideoFile(File secondVideoFile) {
        this.secondVideoFile = secondVideoFile;
    }

    public void setSecondVideoUrl(String secondVideoUrl) {
        this.secondVideoUrl = secondVideoUrl;
    }

}
