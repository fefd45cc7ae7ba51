/*
 * Identifies one ad-quality bucket by platform and ad type and converts it to and from its storage
 * key; equal pairs give equal keys with equal hashes, so keys can index maps.
 */
package com.jh.adquality;

/**
 * A bucket's key: platform and ad type, stored as "aq_PLAT_TYPE".
 */
final class AdQualityBucketKey {
    private static final String PREFIX = "aq_";
    final int adzPlat;
    final int adzType;

    AdQualityBucketKey(int adzPlat, int adzType) {
        this.adzPlat = adzPlat;
        this.adzType = adzType;
    }

    String toMmkvKey() {
        return PREFIX + adzPlat + "_" + adzType;
    }

    /**
     * Reverses toMmkvKey: "aq_3_1" gives platform 3, type 1; a missing prefix, other than two
     * parts, or a non-integer part gives null.
     */
    static AdQualityBucketKey fromMmkvKey(String key) {
        if (key == null || !key.startsWith(PREFIX)) {
            return null;
        }
        String[] parts = key.substring(PREFIX.length()).split("_");
        if (parts.length != 2) {
            return null;
        }
        try {
            return new AdQualityBucketKey(Integer.parseInt(parts[0]), Integer.parseInt(parts[1]));
        } catch (NumberFormatException e) {
            return null;
        }
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof AdQualityBucketKey)) {
            return false;
        }
        AdQualityBucketKey other = (AdQualityBucketKey) o;
        return adzPlat == other.adzPlat && adzType == other.adzType;
    }

    @Override
    public int hashCode() {
        return adzPlat * 31 + adzType;
    }
}
