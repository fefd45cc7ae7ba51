/*
 * Handles the VAST start tags shared by inline and wrapper ads (the root, Ad, AdSystem and
 * Impression), writing them into the VAST object being built. Null-safe helpers reach its Ad,
 * InLine and Wrapper. parseCommonTag returns true when it took a tag so the caller skips its other
 * parsers.
 */
package com.alsatro.sdk.vast;

import com.alsatro.sdk.log.ErrorLogger;
import com.alsatro.sdk.ads.bean.VAST;

import org.xmlpull.v1.XmlPullParser;

public class VastCommonParser  {

    public static boolean matchesTag(String name, String tag){
        // Case-insensitive; a null name never matches.
        return name != null && name.equalsIgnoreCase(tag);
    }

    public static VAST.Ad.InLine getInLine(VAST vast) {
        VAST.Ad ad = getAd(vast);
        return ad!= null ? ad.getInLine() : null;
    }

    public static VAST.Ad.Wrapper getWrapper(VAST vast) {
        VAST.Ad ad = getAd(vast);
        return ad != null ? ad.getWrapper() : null;
    }

    public static VAST.Ad getAd(VAST vast) {
        return vast != null ? vast.getAd() : null;
    }

    /**
     * Expects the parser to sit on the start tag called name. Returns false for other tags and
     * also after any exception, which is logged, so the caller then offers the same tag to its
     * other parsers.
     */
    public static boolean parseCommonTag(XmlPullParser parser, VAST vast, String name) {
        try {
            // VAST 根节点
            if (matchesTag(name, "VAST")) {
                vast.setVASTVersion(parser.getAttributeValue(null, "version"));
                return true;
            }
            // Ad 根节点
            else if (matchesTag(name, "Ad")) {
                // Each Ad start tag passes a new Ad object to setAd, with only its id attribute
                // filled.
                VAST.Ad ad = new VAST.Ad();
                ad.setId(parser.getAttributeValue(null, "id"));
                vast.setAd(ad);
                return true;
            } // adSystem 节点
            else if (matchesTag(name, "AdSystem")) {
                // nextText reads the element's text and leaves the parser on its end tag. InLine
                // takes precedence over Wrapper, and when neither exists yet the tag still counts
                // as handled without its text being read.
                VAST.Ad.InLine inLine = getInLine(vast);
                if (inLine != null) {
                    inLine.setAdSystem(parser.nextText());
                    return true;
                }
                VAST.Ad.Wrapper wrapper = getWrapper(vast);
                if (wrapper != null) {
                    wrapper.setAdSystem(parser.nextText());
                }
                return true;
            } else if (matchesTag(name, "Impression")) {

                // The text is read before its owner is known; newlines are removed and surrounding
                // whitespace trimmed, so text wrapped over several lines joins into one string.
                String impressionText= parser.nextText().replace("\n","").trim();

                VAST.Ad.InLine inLine = getInLine(vast);
                if (inLine != null) {
                    inLine.addImpression(impressionText);
                    return true;
                }
                VAST.Ad.Wrapper wrapper = getWrapper(vast);
                if (wrapper != null) {
                    wrapper.addImpression(impressionText);
                }
                return true;
            }

        } catch (Throwable throwable) {
            ErrorLogger.log("VASTCommonParser 解析数据异常 : ", throwable);
        }
        return false;
    }

}
