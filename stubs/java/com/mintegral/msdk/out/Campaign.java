// Stand-in for Mintegral's older native ad content (its icon is served by the stand-in server).
package com.mintegral.msdk.out;

import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;

public class Campaign {
    public String getAppName() {
        return "Mintegral native ad";
    }

    public String getAppDesc() {
        return "A plain stand-in ad";
    }

    public String getAdCall() {
        return "Open";
    }

    public String getIconUrl() {
        return "https://ad-assets.example/mintegral-icon.png";
    }

    public Drawable getIconDrawable() {
        return new ColorDrawable(0xFF3366AA);
    }
}
