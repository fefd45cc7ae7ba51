package com.alsatro.sdk.mraid;

import android.text.TextUtils;

import com.alsatro.sdk.common.proto.AdData;

import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

public final class MraidUtils {

    public static final int API_VPAID_1 = 3;
    public static final int API_MRAID_2 = 5;
    public static final int API_ORMMA   = 4;
    private static final int API_MRAID_3 = 6;

    /**
     * Needs a word boundary before mraid and an identifier start after the dot, with spaces
     * allowed around the dot. So "mraid . open" matches, while "xmraid.open" and "mraid.1" do not.
     */
    public static final Pattern MRAID_CALL_PATTERN =
            Pattern.compile("\\bmraid\\s*\\.\\s*[a-zA-Z_]");

    public static boolean containsIgnoreCase(String a, String b) {
        if (a == null || b == null) return false;
        if (b.isEmpty()) return true;
        // Both sides are lower-cased with Locale.ROOT, so the result does not change with the
        // device language.
        return a.toLowerCase(java.util.Locale.ROOT).contains(b.toLowerCase(java.util.Locale.ROOT));
    }

    public static boolean isMraidMarkup(String html) {
        try {
            if (TextUtils.isEmpty(html)) return false;
            if (containsIgnoreCase(html, "mraid.js")) return true;
            if (containsIgnoreCase(html, "mraid://")) return true;
            return MRAID_CALL_PATTERN.matcher(html).find();
        } catch (Throwable ignore) { }
        return false;
    }

    /** Check apiValueList contain MRAID/ORMMA etc. */
    public static boolean hasMraidApi(AdData.BidResponse.SeatBid.Bid bid) {
        if (bid == null) return false;
        try {
            List<Integer> apis = bid.getApiValueList();
            if (apis == null) return false;
            // Null entries are skipped; any one of codes 3, 4, 5 or 6 is enough.
            for (Integer a : apis) {
                if (a == null) continue;
                int v = a;
                if (v == API_VPAID_1 || v == API_MRAID_2 || v == API_ORMMA || v == API_MRAID_3) return true;
            }
        } catch (Throwable ignore) { }
        return false;
    }

    /** determine the Advertising type is MRAID or not */
    public static boolean isMraidAd(String html, AdData.BidResponse.SeatBid.Bid bid) {
        try {
            if (isMraidMarkup(html)) return true;
            return hasMraidApi(bid);
        } catch (Throwable ignore) { }
        return false;
    }
}
