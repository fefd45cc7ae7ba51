/*
 * Builds the InLine part of a VAST model from pull-parser start tags. parseTag is called with each
 * tag name: container tags (InLine, Creatives, Creative, Linear, MediaFiles, TrackingEvents,
 * VideoClicks, CompanionAds) create empty objects, and leaf tags fill the most recently created
 * one with attributes and text. The shared cursors linearIndex and companionIndex record which
 * Creative addLinear and addCompanionAds chose, so later leaf tags land in that same Creative.
 * Leaf handlers look up their container and store nothing when it is missing, so containers must
 * be seen before their children. Verification tags follow the same pattern, gated by
 * verificationFound, and reset returns the cursors and that flag to their start values.
 */
package com.alsatro.sdk.vast;

import com.alsatro.sdk.device.AdLogger;
import com.alsatro.sdk.ads.bean.VAST;
import com.alsatro.sdk.log.ErrorLogger;
import com.alsatro.sdk.omsdk.VerificationParams;

import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;

/**
 * VAST InLine 解析器
 * 负责解析 InLine 元素下的所有数据（InLine标签、AdTitle、Description、Creatives、Creative、Linear、CompanionAds等）
 */
public class VastInLineParser {

    /**
     * Index of the Creative whose Linear receives Duration, MediaFiles, VideoClicks and linear
     * tracking; addLinear moves it to the Creative it just gave a Linear, and findLinear falls
     * back to the first Creative when it is out of range.
     */
    public int linearIndex = 0;
    /**
     * Index of the Creative whose CompanionAds receives Companion, StaticResource, HTMLResource
     * and CompanionClickThrough; it is set only by addCompanionAds, and those handlers store
     * nothing when it is out of range.
     */
    public int companionIndex = 0;

    //当前是否已遇到Verification
    public boolean verificationFound = false;

    // True while the entry created by the MediaFiles tag has not yet been filled by a MediaFile.
    private boolean mediaFilePending = false;

    /**
     * Collects the text of the current element by advancing the parser until the first END_TAG or
     * the end of the document. Each non-blank TEXT and CDSECT chunk is trimmed and appended with
     * no separator, so a text chunk " a " followed by a CDATA chunk " b " yields "ab". Because it
     * stops at the first END_TAG, text after a nested child element is not collected. Any
     * exception is logged and turned into an empty string, so callers see "" for both failure and
     * empty content.
     */
    public final String extractElementText(XmlPullParser parser) {
        try {
            StringBuilder sb = new StringBuilder();
            int event;
            while ((event = parser.next()) != XmlPullParser.END_TAG && event != XmlPullParser.END_DOCUMENT) {
                if (event == XmlPullParser.TEXT || event == XmlPullParser.CDSECT) {
                    String text = parser.getText();
                    if (text != null && !text.trim().isEmpty()) {
                        sb.append(text.trim());
                    }
                }
            }
            return sb.toString().trim();
        } catch (Exception e) {
            AdLogger.logError("VASTInLineParser extractElementText 异常: " + e);
            return "";
        }
    }

    /**
     * 安全获取线性元素
     */
    public final VAST.Ad.InLine.Creatives.Creative.Linear findLinear(VAST vast) {
        // The cursor is used whenever it is in range, even if that Creative has no Linear; in that
        // case null is returned rather than the fallback. Only a missing list or an out-of-range
        // index reaches the first-Creative fallback: with two Creatives and linearIndex 3, the
        // first Creative's Linear is returned.
        VAST.Ad.InLine.Creatives creatives = getCreatives(vast);
        if (creatives != null && creatives.getCreativeList() != null) {
            List<VAST.Ad.InLine.Creatives.Creative> list = creatives.getCreativeList();
            if (linearIndex >= 0 && linearIndex < list.size()) {
                VAST.Ad.InLine.Creatives.Creative creative = list.get(linearIndex);
                return creative != null ? creative.getLinear() : null;
            }
        }
        // 回退：取第一个Creative的Linear
        return findFirstLinear(vast);
    }

    /**
     * 安全获取创意
     */
    public final VAST.Ad.InLine.Creatives.Creative findFirstCreative(VAST vast) {
        // Returns element 0 as stored, which may itself be null; an absent or empty list yields
        // null.
        VAST.Ad.InLine.Creatives creatives = getCreatives(vast);
        if (creatives != null && creatives.getCreativeList() != null && !creatives.getCreativeList().isEmpty()) {
            return creatives.getCreativeList().get(0);
        }
        return null;
    }

    /**
     * 获取第一个Linear（用于回退）
     */
    public final VAST.Ad.InLine.Creatives.Creative.Linear findFirstLinear(VAST vast) {
        VAST.Ad.InLine.Creatives.Creative creative = findFirstCreative(vast);
        return creative != null ? creative.getLinear() : null;
    }

    /**
     * 获取或创建 VerificationParams（通过 InLine 获取）
     */
    public final VerificationParams getOrCreateParams(VAST vast) {
        // Returns null only when there is no InLine; otherwise it returns the InLine's existing
        // params, or a fresh VerificationParams when none has been set, so the JavaScriptResource
        // and VerificationParameters handlers always get a non-null object to write into.
        VAST.Ad.InLine inLine = VastCommonParser.getInLine(vast);
        if (inLine == null) return null;
        VerificationParams params = inLine.getParams();
        if (params == null) {
            params = new VerificationParams();
        }
        return params;
    }

    /**
     * 初始化 CompanionAds 结构
     */
    public final void addCompanionAds(VAST vast) {
        // Chooses the Creative for a new CompanionAds container by scanning from the end for the
        // last non-null Creative that has none yet, and records its position in companionIndex for
        // the companion handlers. Example: for Creatives [A with CompanionAds, B without], index 1
        // is chosen.
        VAST.Ad.InLine.Creatives creatives = getCreatives(vast);
        if (creatives == null || creatives.getCreativeList() == null) return;

        List<VAST.Ad.InLine.Creatives.Creative> list = creatives.getCreativeList();
        VAST.Ad.InLine.Creatives.Creative lastCreative = null;
        for (int i = list.size() - 1; i >= 0; i--) {
            VAST.Ad.InLine.Creatives.Creative c = list.get(i);
            if (c != null && c.getCompanionAds() == null) {
                lastCreative = c;
                companionIndex = i;
                break;
            }
        }
        // When every Creative already has CompanionAds, the last one is reused and its container
        // is replaced by a new empty one, discarding the Companion it held; if that last slot is
        // null, companionIndex still moves but nothing is created.
        if (lastCreative == null && list.size() > 0) {
            lastCreative = list.get(list.size() - 1);
            companionIndex = list.size() - 1;
        }
        if (lastCreative != null) {
            lastCreative.setCompanionAds(new VAST.Ad.InLine.Creatives.Creative.CompanionAds());
        }
    }

    /**
     * 初始化 Linear 结构（若尚未设置）
     */
    public final void addLinear(VAST vast) {
        VAST.Ad.InLine.Creatives creatives = getCreatives(vast);
        if (creatives == null || creatives.getCreativeList() == null) {
            VAST.Ad.InLine.Creatives.Creative creative = findFirstCreative(vast);
            if (creative != null) {
                creative.setLinear(new VAST.Ad.InLine.Creatives.Creative.Linear());
                linearIndex = 0;
            }
            return;
        }

        // Same selection rule as addCompanionAds: the last non-null Creative without a Linear gets
        // one, and its position becomes linearIndex, so the following Duration, MediaFiles and
        // tracking tags target it. Example: for Creatives [A, B] where neither has a Linear, B at
        // index 1 is chosen, which matches a Linear tag that follows its own Creative tag.
        List<VAST.Ad.InLine.Creatives.Creative> list = creatives.getCreativeList();
        VAST.Ad.InLine.Creatives.Creative lastCreative = null;
        for (int i = list.size() - 1; i >= 0; i--) {
            VAST.Ad.InLine.Creatives.Creative c = list.get(i);
            if (c != null && c.getLinear() == null) {
                lastCreative = c;
                linearIndex = i;
                break;
            }
        }
        // If every Creative already has a Linear, the last Creative's Linear is replaced by a new
        // empty one, dropping the media files and tracking already parsed into it.
        if (lastCreative == null && list.size() > 0) {
            lastCreative = list.get(list.size() - 1);
            linearIndex = list.size() - 1;
        }
        if (lastCreative != null) {
            lastCreative.setLinear(new VAST.Ad.InLine.Creatives.Creative.Linear());
        }
    }

    /**
     * Shared lookup used by nearly every handler; it yields null while there is no InLine or no
     * Creatives container yet.
     */
    public final VAST.Ad.InLine.Creatives getCreatives(VAST vast) {
        VAST.Ad.InLine inLine = VastCommonParser.getInLine(vast);
        return inLine != null ? inLine.getCreatives() : null;
    }

    // 解析companion
    public final void parseCompanion(VAST vast, XmlPullParser parser) {
        // Only width and height are read here. The element's content is left for the
        // StaticResource, HTMLResource and CompanionClickThrough tags that follow, and those fill
        // this same object through companionIndex.
        VAST.Ad.InLine.Creatives.Creative.CompanionAds.Companion companion = new VAST.Ad.InLine.Creatives.Creative.CompanionAds.Companion();
        companion.setWidth(parser.getAttributeValue(null, "width"));
        companion.setHeight(parser.getAttributeValue(null, "height"));
        VAST.Ad.InLine.Creatives creatives = getCreatives(vast);
        if (creatives != null && creatives.getCreativeList() != null) {
            List<VAST.Ad.InLine.Creatives.Creative> list = creatives.getCreativeList();
            if (companionIndex >= 0 && companionIndex < list.size()) {
                VAST.Ad.InLine.Creatives.Creative creative = list.get(companionIndex);
                if (creative != null) {
                    VAST.Ad.InLine.Creatives.Creative.CompanionAds companionAds = creative.getCompanionAds();
                    // CompanionAds holds a single Companion, so each Companion tag replaces the
                    // previous one; if the container is missing, the new object is not stored
                    // anywhere.
                    if (companionAds != null) {
                        companionAds.setCompanion(companion);
                    }
                }
            }
        }
    }

    // 解析html资源
    public final void parseHtmlResource(VAST vast, XmlPullParser parser) {
        try {
            // The element text is consumed only when a Companion exists at companionIndex;
            // otherwise the parser is left on the start tag. nextText fails when the element
            // contains child elements, and that failure, like any other, is logged while the value
            // stays unset.
            VAST.Ad.InLine.Creatives creatives = getCreatives(vast);
            if (creatives != null && creatives.getCreativeList() != null) {
                List<VAST.Ad.InLine.Creatives.Creative> list = creatives.getCreativeList();
                if (companionIndex >= 0 && companionIndex < list.size()) {
                    VAST.Ad.InLine.Creatives.Creative creative = list.get(companionIndex);
                    if (creative != null) {
                        VAST.Ad.InLine.Creatives.Creative.CompanionAds companionAds = creative.getCompanionAds();
                        if (companionAds != null && companionAds.getCompanion() != null) {
                            // Newlines are removed before trimming, so content "\n
                            // <div>\n</div>\n" becomes "<div></div>".
                            String resource = parser.nextText().replace("\n", "").trim();
                            companionAds.getCompanion().setHtmlResource(resource);
                        }
                    }
                }
            }
        } catch (Throwable t) {
            ErrorLogger.log("parseHTMLResourceTag 解析异常 : ", t);
        }
    }

    // 解析媒体文件
    public final void parseMediaFile(VAST vast, XmlPullParser parser) {
        try {
            // findLinear resolves the Linear through linearIndex, so media files go to the
            // Creative chosen by the most recent Linear tag.
            VAST.Ad.InLine.Creatives.Creative.Linear linear = findLinear(vast);
            if (linear != null && linear.getMediaFiles() != null) {
                // The first MediaFile fills the entry created by the MediaFiles tag; each later
                // MediaFile tag appends a new entry to the list.
                List<VAST.Ad.InLine.Creatives.Creative.Linear.MediaFiles.MediaFile> list = linear.getMediaFiles().getMediaFileList();
                if (list != null && list.size() > 0) {
                    VAST.Ad.InLine.Creatives.Creative.Linear.MediaFiles.MediaFile mediaFile;
                    // The pending flag makes the first MediaFile after a MediaFiles tag fill entry
                    // 0 instead of appending. Example: MediaFiles followed by three MediaFile tags
                    // gives a list of 3 entries, not 4.
                    if (mediaFilePending) {
                        mediaFile = list.get(0);
                        mediaFilePending = false;
                    } else {
                        mediaFile = new VAST.Ad.InLine.Creatives.Creative.Linear.MediaFiles.MediaFile();
                        list.add(mediaFile);
                    }
                    // All attributes are read before nextText, because nextText moves the parser
                    // to the end tag, where the start tag's attributes are no longer available; a
                    // missing attribute is stored as null.
                    mediaFile.setHeight(parser.getAttributeValue(null, "height"));
                    mediaFile.setType(parser.getAttributeValue(null, "type"));
                    mediaFile.setBitrate(parser.getAttributeValue(null, "bitrate"));
                    mediaFile.setDelivery(parser.getAttributeValue(null, "delivery"));
                    mediaFile.setScalable(parser.getAttributeValue(null, "scalable"));
                    mediaFile.setMaintainAspectRatio(parser.getAttributeValue(null, "maintainAspectRatio"));
                    mediaFile.setWidth(parser.getAttributeValue(null, "width"));
                    String resource = parser.nextText().replace("\n", "").trim();
                    mediaFile.setVideoUrl(resource);
                }
            }
        } catch (Throwable t) {
            ErrorLogger.log("parseMediaFileTag 解析异常 : ", t);
        }
    }

    // 解析静态资源
    public final void parseStaticResource(VAST vast, XmlPullParser parser) {
        try {
            // Same Companion lookup as parseHtmlResource. creativeType is taken from the start tag
            // before nextText moves past it, and the text content becomes the static resource with
            // newlines stripped and ends trimmed.
            VAST.Ad.InLine.Creatives creatives = getCreatives(vast);
            if (creatives != null && creatives.getCreativeList() != null) {
                List<VAST.Ad.InLine.Creatives.Creative> list = creatives.getCreativeList();
                if (companionIndex >= 0 && companionIndex < list.size()) {
                    VAST.Ad.InLine.Creatives.Creative creative = list.get(companionIndex);
                    if (creative != null) {
                        VAST.Ad.InLine.Creatives.Creative.CompanionAds companionAds = creative.getCompanionAds();
                        if (companionAds != null && companionAds.getCompanion() != null) {
                            VAST.Ad.InLine.Creatives.Creative.CompanionAds.Companion companion = companionAds.getCompanion();
                            companion.setCreativeType(parser.getAttributeValue(null, "creativeType"));
                            String resource = parser.nextText().replace("\n", "").trim();
                            companion.setStaticResource(resource);
                        }
                    }
                }
            }
        } catch (Throwable t) {
            ErrorLogger.log("parseStaticResourceTag 解析异常 : ", t);
        }
    }

    // 解析companion点击链接
    public final void parseCompanionClickThrough(VAST vast, XmlPullParser parser) {
        try {
            // The click-through text is stored with setCompanionClickTracking on the current
            // Companion; nothing is consumed when no Companion exists at companionIndex.
            VAST.Ad.InLine.Creatives creatives = getCreatives(vast);
            if (creatives != null && creatives.getCreativeList() != null) {
                List<VAST.Ad.InLine.Creatives.Creative> list = creatives.getCreativeList();
                if (companionIndex >= 0 && companionIndex < list.size()) {
                    VAST.Ad.InLine.Creatives.Creative creative = list.get(companionIndex);
                    if (creative != null) {
                        VAST.Ad.InLine.Creatives.Creative.CompanionAds companionAds = creative.getCompanionAds();
                        if (companionAds != null && companionAds.getCompanion() != null) {
                            String clickThrough = parser.nextText().replace("\n", "").trim();
                            companionAds.getCompanion().setCompanionClickTracking(clickThrough);
                        }
                    }
                }
            }
        } catch (Throwable t) {
            ErrorLogger.log("parseCompanionClickThroughTag 解析异常 : ", t);
        }
    }

    /**
     * 解析InLine内部的标签（此方法仅处理 InLine 内的元素）
     * @param parser     解析器
     * @param vast       VAST 模型对象（用于存储解析結果）
     * @param creatives  当前已解析的 Creative 列表
     * @param state      解析状态（0 表示 Linear，其余作为 Creative 下标）
     * @param tag        当前标签名
     * @return 是否已处理该标签
     */
    public boolean parseTag(XmlPullParser parser, VAST vast,
                            List<VAST.Ad.InLine.Creatives.Creative> creatives,
                            int state, String tag) {
        // The checks run in a fixed order and the first match wins. Each matched branch returns
        // true even when its container is missing and nothing is stored. false is returned only
        // for a tag that no branch, including parseVerification, handles, or after an exception.
        try {
            // ==================== 子标签解析 ====================
            if (VastCommonParser.matchesTag(tag, "InLine")) {
                // A new InLine replaces any previous one on the Ad, and later lookups through
                // getInLine see only the new, empty object.
                VastCommonParser.getAd(vast).setInLine(new VAST.Ad.InLine());
                return true;
            }

            if (VastCommonParser.matchesTag(tag, "AdTitle")) {
                VAST.Ad.InLine InLine = VastCommonParser.getInLine(vast);
                if (InLine != null) {
                    // Newlines are stripped from the title, while Description below is only
                    // trimmed and keeps its inner newlines.
                    InLine.setAdTitle(parser.nextText().replace("\n", "").trim());
                }
                return true;
            }

            if (VastCommonParser.matchesTag(tag, "Description")) {
                VAST.Ad.InLine InLine = VastCommonParser.getInLine(vast);
                if (InLine != null) {
                    InLine.setDescription(parser.nextText().trim());
                }
                return true;
            }

            if (VastCommonParser.matchesTag(tag, "Creatives")) {
                VAST.Ad.InLine InLine = VastCommonParser.getInLine(vast);
                if (InLine != null) {
                    // Installs an empty Creatives container in place of any earlier one; its
                    // creative list stays unset until the first Creative tag.
                    InLine.setCreatives(new VAST.Ad.InLine.Creatives());
                }
                return true;
            }

            if (VastCommonParser.matchesTag(tag, "Creative")) {
                VAST.Ad.InLine.Creatives InLineCreatives = getCreatives(vast);
                if (InLineCreatives != null) {
                    VAST.Ad.InLine.Creatives.Creative creative = new VAST.Ad.InLine.Creatives.Creative();
                    creative.setId(parser.getAttributeValue(null, "id"));
                    creative.setSequence(parser.getAttributeValue(null, "sequence"));
                    // The new Creative is appended to the list supplied by the caller, and that
                    // list is passed to the model again after every append. Linear and
                    // CompanionAds tags then attach to Creatives in it by position.
                    creatives.add(creative);
                    InLineCreatives.setCreativeList(creatives);
                }
                return true;
            }

            if (VastCommonParser.matchesTag(tag, "Linear")) {
                // Linear and CompanionAds tags only create containers and move the cursors; the
                // leaf tags that follow fill them.
                addLinear(vast);
                return true;
            }

            if (VastCommonParser.matchesTag(tag, "Duration")) {
                VAST.Ad.InLine.Creatives.Creative.Linear linear = findLinear(vast);
                if (linear != null) {
                    // Duration is stored as read, neither trimmed nor stripped of newlines, unlike
                    // most other text values here.
                    linear.setDuration(parser.nextText());
                }
                return true;
            }

            if (VastCommonParser.matchesTag(tag, "MediaFiles")) {
                VAST.Ad.InLine.Creatives.Creative.Linear linear = findLinear(vast);
                if (linear != null) {
                    // The list starts with one empty MediaFile that the first MediaFile tag fills,
                    // and mediaFilePending records that it is still empty. A second MediaFiles tag
                    // replaces the whole container, together with the entries parsed into it.
                    List<VAST.Ad.InLine.Creatives.Creative.Linear.MediaFiles.MediaFile> mediaFileList = new ArrayList<>();
                    mediaFileList.add(new VAST.Ad.InLine.Creatives.Creative.Linear.MediaFiles.MediaFile());
                    VAST.Ad.InLine.Creatives.Creative.Linear.MediaFiles mediaFiles = new VAST.Ad.InLine.Creatives.Creative.Linear.MediaFiles();
                    mediaFiles.setMediaFileList(mediaFileList);
                    linear.setMediaFiles(mediaFiles);
                    mediaFilePending = true;
                }
                return true;
            }

            if (VastCommonParser.matchesTag(tag, "MediaFile")) {
                parseMediaFile(vast, parser);
                return true;
            }

            if (VastCommonParser.matchesTag(tag, "TrackingEvents")) {
                // state selects the target: 0 means the current Linear, and any other value is a
                // Creative index whose Companion gets the tracking list.
                addTrackingEvents(vast, creatives, state);
                return true;
            }

            if (VastCommonParser.matchesTag(tag, "Tracking")) {
                parseTracking(parser, vast, creatives, state);
                return true;
            }

            if (VastCommonParser.matchesTag(tag, "VideoClicks")) {
                VAST.Ad.InLine.Creatives.Creative.Linear linear = findLinear(vast);
                if (linear != null) {
                    // A fresh VideoClicks with an empty click-tracking list must exist before
                    // ClickThrough and ClickTracking, which store nothing without it.
                    VAST.Ad.InLine.Creatives.Creative.Linear.VideoClicks videoClicks = new VAST.Ad.InLine.Creatives.Creative.Linear.VideoClicks();
                    List<VAST.Ad.InLine.Creatives.Creative.Linear.VideoClicks.ClickTracking> clickTrackingList = new ArrayList<>();
                    videoClicks.setClickTrackingList(clickTrackingList);
                    linear.setVideoClicks(videoClicks);
                }
                return true;
            }

            if (VastCommonParser.matchesTag(tag, "ClickThrough")) {
                VAST.Ad.InLine.Creatives.Creative.Linear linear = findLinear(vast);
                if (linear != null && linear.getVideoClicks() != null) {
                    linear.getVideoClicks().setClickThrough(parser.nextText().replace("\n", "").trim());
                }
                return true;
            }

            if (VastCommonParser.matchesTag(tag, "ClickTracking")) {
                VAST.Ad.InLine.Creatives.Creative.Linear linear = findLinear(vast);
                if (linear != null && linear.getVideoClicks() != null) {
                    // Each ClickTracking tag appends one URL, so repeated tags accumulate in
                    // document order.
                    VAST.Ad.InLine.Creatives.Creative.Linear.VideoClicks.ClickTracking clickTracking = new VAST.Ad.InLine.Creatives.Creative.Linear.VideoClicks.ClickTracking();
                    clickTracking.setUrl(parser.nextText().replace("\n", "").trim());
                    List<VAST.Ad.InLine.Creatives.Creative.Linear.VideoClicks.ClickTracking> clickTrackingList = linear.getVideoClicks().getClickTrackingList();
                    if (clickTrackingList != null) {
                        clickTrackingList.add(clickTracking);
                    }
                }
                return true;
            }

            if (VastCommonParser.matchesTag(tag, "CompanionAds")) {
                addCompanionAds(vast);
                return true;
            }

            if (VastCommonParser.matchesTag(tag, "Companion")) {
                parseCompanion(vast, parser);
                return true;
            }

            if (VastCommonParser.matchesTag(tag, "StaticResource")) {
                parseStaticResource(vast, parser);
                return true;
            }

            if (VastCommonParser.matchesTag(tag, "HTMLResource")) {
                parseHtmlResource(vast, parser);
                return true;
            }

            if (VastCommonParser.matchesTag(tag, "CompanionClickThrough")) {
                parseCompanionClickThrough(vast, parser);
                return true;
            }

            //调用 验证标签 解析
            if (parseVerification(parser, vast, tag)) {
                return true;
            }
        } catch (Throwable t) {
            // Any failure, including a nextText error on mixed content, is logged and reported as
            // an unhandled tag by the return below.
            ErrorLogger.log("VASTInLineParser 解析数据异常 : ", t);
        }
        return false;
    }

    // 追加追踪事件节点
    public final void addTrackingEvents(VAST vast, List<VAST.Ad.InLine.Creatives.Creative> creatives, int state) {
        // The target is found from the model. state 0 means the Linear at linearIndex, and any
        // other in-range value names the Creative whose Companion gets the list. Example: with
        // three Creatives, state 2 targets the third Creative's Companion, while state 5 does
        // nothing.
        if (state == 0) {
            VAST.Ad.InLine.Creatives.Creative.Linear linear = findLinear(vast);
            if (linear != null) {
                VAST.Ad.InLine.Creatives.Creative.Linear.TrackingEvents trackingEvents = new VAST.Ad.InLine.Creatives.Creative.Linear.TrackingEvents();
                // Every call installs a new empty list, so a second TrackingEvents tag discards
                // the Tracking entries gathered under the first.
                trackingEvents.setTrackingList(new ArrayList<>());
                linear.setTrackingEvents(trackingEvents);
            }
        } else {
            VAST.Ad.InLine.Creatives creativesModel = getCreatives(vast);
            if (creativesModel != null && creativesModel.getCreativeList() != null) {
                List<VAST.Ad.InLine.Creatives.Creative> list = creativesModel.getCreativeList();
                if (state >= 0 && state < list.size()) {
                    VAST.Ad.InLine.Creatives.Creative creative = list.get(state);
                    if (creative != null) {
                        VAST.Ad.InLine.Creatives.Creative.CompanionAds companionAds = creative.getCompanionAds();
                        if (companionAds != null && companionAds.getCompanion() != null) {
                            VAST.Ad.InLine.Creatives.Creative.CompanionAds.Companion.TrackingEvents trackingEvents = new VAST.Ad.InLine.Creatives.Creative.CompanionAds.Companion.TrackingEvents();
                            trackingEvents.setTrackingList(new ArrayList<>());
                            companionAds.getCompanion().setTrackingEvents(trackingEvents);
                        }
                    }
                }
            }
        }
    }

    // 解析追踪事件
    public final void parseTracking(XmlPullParser parser, VAST vast, List<VAST.Ad.InLine.Creatives.Creative> creatives, int state) {
        try {
            // Mirrors addTrackingEvents. An entry is appended only when that method has already
            // created the matching list; otherwise the Tracking tag's text is left unconsumed. The
            // event name comes from the start tag before nextText moves past it.
            if (state == 0) {
                VAST.Ad.InLine.Creatives.Creative.Linear linear = findLinear(vast);
                if (linear != null) {
                    VAST.Ad.InLine.Creatives.Creative.Linear.TrackingEvents trackingEvents = linear.getTrackingEvents();
                    if (trackingEvents != null) {
                        VAST.Ad.InLine.Creatives.Creative.Linear.TrackingEvents.Tracking tracking = new VAST.Ad.InLine.Creatives.Creative.Linear.TrackingEvents.Tracking();
                        tracking.setEvent(parser.getAttributeValue(null, "event"));
                        tracking.setUrl(parser.nextText().replace("\n", "").trim());
                        List<VAST.Ad.InLine.Creatives.Creative.Linear.TrackingEvents.Tracking> list = trackingEvents.getTrackingList();
                        if (list != null) {
                            list.add(tracking);
                        }
                    }
                }
            } else {
                VAST.Ad.InLine.Creatives creativesModel = getCreatives(vast);
                if (creativesModel != null && creativesModel.getCreativeList() != null) {
                    List<VAST.Ad.InLine.Creatives.Creative> list = creativesModel.getCreativeList();
                    if (state >= 0 && state < list.size()) {
                        VAST.Ad.InLine.Creatives.Creative creative = list.get(state);
                        if (creative != null) {
                            VAST.Ad.InLine.Creatives.Creative.CompanionAds companionAds = creative.getCompanionAds();
                            if (companionAds != null && companionAds.getCompanion() != null) {
                                VAST.Ad.InLine.Creatives.Creative.CompanionAds.Companion.TrackingEvents trackingEvents = companionAds.getCompanion().getTrackingEvents();
                                if (trackingEvents != null) {
                                    List<VAST.Ad.InLine.Creatives.Creative.CompanionAds.Companion.TrackingEvents.Tracking> trackingList = trackingEvents.getTrackingList();
                                    if (trackingList != null) {
                                        VAST.Ad.InLine.Creatives.Creative.CompanionAds.Companion.TrackingEvents.Tracking tracking =
                                                new VAST.Ad.InLine.Creatives.Creative.CompanionAds.Companion.TrackingEvents.Tracking();
                                        tracking.setEvent(parser.getAttributeValue(null, "event"));
                                        tracking.setUrl(parser.nextText().replace("\n", "").trim());
                                        trackingList.add(tracking);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        } catch (Throwable t) {
            ErrorLogger.log("parseTrackingTag 解析异常 : ", t);
        }
    }

    // ========================================================================
    // OM-SDK解析相关方法
    // ========================================================================

    /**
     * 解析OM-SDK相关标签（Verification, JavaScriptResource, VerificationParameters）
     *
     * @return true 表示该标签已被处理，false 表示不处理（继续后续解析）
     */
    public final boolean parseVerification(XmlPullParser parser, VAST vast, String tag) {
        // verificationFound gates the two child tags: JavaScriptResource and
        // VerificationParameters are handled only after a Verification tag was seen, and fall
        // through to false otherwise. Each Verification tag installs new params on the InLine,
        // replacing earlier ones, so values from a previous Verification do not carry over.
        try {
            // 1. 处理 <Verification> 开始标签
            if (VastCommonParser.matchesTag(tag, "Verification")) {
                VAST.Ad.InLine inLine = VastCommonParser.getInLine(vast);
                if (inLine != null) {
                    VerificationParams params = new VerificationParams();
                    String vendor = parser.getAttributeValue(null, "vendor");
                    // A present vendor is trimmed; a missing attribute leaves vendorKey null.
                    if (vendor != null) {
                        vendor = vendor.trim();
                    }
                    params.vendorKey = vendor;
                    inLine.setParams(params);
                    verificationFound = true;
                    return true;
                }
            }
            // 2. 处理 <JavaScriptResource>（只处理 apiFramework="omid"）
            else if (VastCommonParser.matchesTag(tag, "JavaScriptResource") && verificationFound) {
                // The tag is reported as handled even when there is no InLine or the framework is
                // not OMID.
                VAST.Ad.InLine inLine = VastCommonParser.getInLine(vast);
                if (inLine != null) {
                    String apiFramework = parser.getAttributeValue(null, "apiFramework");
                    // The comparison is exact and case-sensitive; for any other value the
                    // element's content is left unread.
                    if ("omid".equals(apiFramework)) {
                        String js = extractElementText(parser);
                        VerificationParams params = getOrCreateParams(vast);
                        // A blank script body leaves the previous verify URL unchanged.
                        if (params != null && js != null && !js.isEmpty()) {
                            params.setVerifyUrl(js.trim());
                        }
                    }
                    // 非 OMID JS，静默跳过
                }
                return true;
            }
            // 3. 处理 <VerificationParameters>
            else if (VastCommonParser.matchesTag(tag, "VerificationParameters") && verificationFound) {
                VAST.Ad.InLine inLine = VastCommonParser.getInLine(vast);
                if (inLine != null) {
                    // Unlike the script, empty parameter text is still stored, as an empty string,
                    // replacing any earlier value.
                    String params = extractElementText(parser);
                    VerificationParams verParams = getOrCreateParams(vast);
                    if (verParams != null && params != null) {
                        verParams.setVerifyParams(params.trim());
                    }
                }
                return true;
            }
        } catch (Throwable t) {
            ErrorLogger.log("parseVerificationTags()解析OM-SDK数据异常 : ", t);
        }
        // This also covers a Verification tag seen without an InLine, in which case
        // verificationFound stays unchanged.
        return false;
    }

    /**
     * 重置解析器状态
     */
    public void reset() {
        // Points both cursors back at the first Creative and closes the Verification gate.
        linearIndex = 0;
        companionIndex = 0;
        verificationFound = false;
    }

    /**
     * 设置是否已遇到 Verification 节点
     */
    public void setVerified(boolean verified) {
        // Lets the caller open or close the Verification gate directly, which decides whether
        // JavaScriptResource and VerificationParameters tags are handled.
        this.verificationFound = verified;
    }
}
