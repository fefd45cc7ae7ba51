/*
 * Converts AdQualityBucket objects to and from JSON using Gson. Empty input, parse errors and any
 * bucket whose version is not 1 all come back as null.
 */
package com.jh.adquality;

import com.jh.adquality.bean.AdQualityBucket;
import com.ads.utils.GsonUtils;

public final class AdQualityBucketCodec {

    private AdQualityBucketCodec() {
    }

    public static AdQualityBucket fromJson(String json) {
        if (json == null || json.isEmpty()) {
            return null;
        }
        try {
            AdQualityBucket bucket = GsonUtils.fromJson(json, AdQualityBucket.class);
            // Only version 1 is accepted, and AdQualityStore stamps that version before every
            // save. Payloads of any other version read as absent, and loadBucket then deletes
            // them.
            if (bucket == null || bucket.version != 1) {
                return null;
            }
            return bucket;
        } catch (Exception ignored) {
            return null;
        }
    }

    public static String toJson(AdQualityBucket bucket) {
        if (bucket == null) {
            return null;
        }
        return GsonUtils.toJson(bucket);
    }
}
