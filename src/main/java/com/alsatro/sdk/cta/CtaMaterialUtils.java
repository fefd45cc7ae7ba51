/*
 * Turns bid and VAST material into a CtaCreative for the banner. buildCta picks the first or
 * second inline, video clicks and video for seekIndex, and parses the native assets from the bid's
 * adm. Title and description each take the first non-empty value from the native assets, then the
 * VAST inline, then the bid ext. The rating label comes from the native data asset of type 3,
 * formatted by starRating.
 */
package com.alsatro.sdk.cta;

import android.text.TextUtils;

import com.alsatro.sdk.ads.bean.MultiCreativeMaterial;
import com.alsatro.sdk.ads.bean.VAST;
import com.alsatro.sdk.common.proto.AdData;

import java.io.File;

public final class CtaMaterialUtils {

    /** 将数值评分转为星级展示文本，例如 4.6 -> ★★★★★ 4.6。*/
    public static String starRating(String raw) {
        // Empty input yields null, which the presenter treats as no rating and hides.
        if (TextUtils.isEmpty(raw)) {
            return null;
        }
        try {
            double score = Double.parseDouble(raw.trim());
            // The score is clamped to 0..5 and rounded for stars, but printed unclamped: "4.6"
            // gives "★★★★★ 4.6", "3.4" gives "★★★☆☆ 3.4", and "7" gives five stars and "7.0".
            // Non-numeric input is returned unchanged.
            int stars = (int) Math.round(Math.max(0d, Math.min(5d, score)));
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < 5; i++) {
                sb.append(i < stars ? '★' : '☆');
            }
            sb.append(' ').append(String.format(java.util.Locale.US, "%.1f", score));
            return sb.toString();
        } catch (NumberFormatException ignored) {
            return raw;
        }
    }

    /** 从 OpenRTB adm（原生包）中提取标题/文案/按钮/图片。*/
    public static NativeAssets parseNativeAssets(String adm) {
        NativeAssets out = new NativeAssets();
        // Input without the text "native" returns empty assets without being parsed as JSON.
        if (TextUtils.isEmpty(adm) || !adm.contains("native")) {
            return out;
        }
        try {
            org.json.JSONObject root = new org.json.JSONObject(adm);
            org.json.JSONObject responseObj = root.optJSONObject("native");
            if (responseObj == null) {
                return out;
            }
            org.json.JSONArray assets = responseObj.optJSONArray("assets");
            if (assets == null) {
                return out;
            }
            for (int i = 0; i < assets.length(); i++) {
                org.json.JSONObject asset = assets.optJSONObject(i);
                if (asset == null) {
                    continue;
                }
                // A missing id reads as 0 and falls to the last branch. For ids 1 to 4, a later
                // asset with the same id overwrites the earlier value. For other ids, only the
                // first data asset of type 3 is kept as brand.
                int id = asset.optInt("id");
                if (id == 1) {
                    org.json.JSONObject img = asset.optJSONObject("img");
                    if (img != null) {
                        out.imageUrl = img.optString("url");
                    }
                } else if (id == 2) {
                    org.json.JSONObject title = asset.optJSONObject("title");
                    if (title != null) {
                        out.title = title.optString("text");
                    }
                } else if (id == 3) {
                    org.json.JSONObject data = asset.optJSONObject("data");
                    if (data != null) {
                        out.description = data.optString("value");
                    }
                } else if (id == 4) {
                    org.json.JSONObject data = asset.optJSONObject("data");
                    if (data != null) {
                        out.ctaText = data.optString("value");
                    }
                } else {
                    org.json.JSONObject data = asset.optJSONObject("data");
                    if (data != null && data.optInt("type", -1) == 3 && TextUtils.isEmpty(out.brand)) {
                        out.brand = data.optString("value");
                    }
                }
            }
        } catch (Throwable ignored) {
        }
        // On malformed JSON, fields filled in before the error are kept.
        return out;
    }

    public static String firstNonEmpty(String... values) {
        if (values == null) return null;
        for (String value : values) {
            if (!TextUtils.isEmpty(value)) return value;
        }
        return null;
    }

    public static CtaCreative buildCta(MultiCreativeMaterial material, int seekIndex, AdData.BidResponse.SeatBid.Bid bid) {
        if (material == null) return null;
        // A seekIndex other than 0 or 1 gives no inline and no clicks, but the video file and URL
        // come from the second slot.
        VAST.Ad.InLine inLine = seekIndex == 0 ? material.getFirstInLine()
                : (seekIndex == 1 ? material.getSecondInLine() : null);
        VAST.Ad.InLine.Creatives.Creative.Linear.VideoClicks videoClicks = seekIndex == 0
                ? material.getFirstVideoClicks()
                : (seekIndex == 1 ? material.getSecondVideoClicks() : null);
        String clickThrough = videoClicks == null ? null : videoClicks.getClickThrough();
        File videoFile = seekIndex == 0 ? material.getFirstVideoFile() : material.getSecondVideoFile();
        String videoUrl = seekIndex == 0 ? material.getFirstVideoUrl() : material.getSecondVideoUrl();

        NativeAssets nativeAssets = parseNativeAssets(bid == null ? null : bid.getAdm());

        String title = firstNonEmpty(
                nativeAssets.title,
                inLine == null ? null : inLine.getAdTitle(),
                bid == null || !bid.hasExt() ? null : bid.getExt().getTitle()
        );
        String desc = firstNonEmpty(
                nativeAssets.description,
                inLine == null ? null : inLine.getDescription(),
                bid == null || !bid.hasExt() ? null : bid.getExt().getDesc()
        );
        String iconUrl = nativeAssets.imageUrl;
        // The brand value is passed to starRating as the score text.
        String ratingLabel = starRating(nativeAssets.brand);
        String ctaText = !TextUtils.isEmpty(nativeAssets.ctaText) ? nativeAssets.ctaText : "INSTALL";

        // Returns null when there is no title, no description and no click-through URL.
        if (TextUtils.isEmpty(title) && TextUtils.isEmpty(desc) && TextUtils.isEmpty(clickThrough)) {
            return null;
        }
        // A missing title takes the description's place: an empty title with description "Fast
        // game" becomes title "Fast game" and description null. If both are empty but a
        // click-through URL exists, the title becomes "App".
        if (TextUtils.isEmpty(title)) {
            if (!TextUtils.isEmpty(desc)) {
                title = desc;
                desc = null;
            } else {
                title = "App";
            }
        }
        return new CtaCreative(iconUrl, title, desc, ratingLabel, ctaText, clickThrough,
                videoFile, videoUrl);
    }

    public static final class NativeAssets {
        public String title;
        public String description;
        public String imageUrl;
        public String ctaText;
        public String brand;
    }
}
