/* Stand-in for LINE Login's LineProfile: the signed-in account's id and name (no picture). */
package com.linecorp.linesdk;

import android.net.Uri;

public final class LineProfile {
    private final String userId;
    private final String displayName;

    public LineProfile(String userId, String displayName) {
        this.userId = userId;
        this.displayName = displayName;
    }

    public String getUserId() {
        return userId;
    }

    public String getDisplayName() {
        return displayName;
    }

    public Uri getPictureUrl() {
        return null;
    }
}
