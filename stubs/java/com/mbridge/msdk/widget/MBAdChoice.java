// Stand-in for Mintegral's (MBridge) AdChoices icon of a native ad.
package com.mbridge.msdk.widget;

import android.content.Context;
import android.widget.ImageView;

import com.mbridge.msdk.out.Campaign;

public class MBAdChoice extends ImageView {
    public MBAdChoice(Context context) {
        super(context);
        setContentDescription("AdChoices");
    }

    public void setCampaign(Campaign campaign) {
        setImageDrawable(new android.graphics.drawable.ColorDrawable(0xFF888888));
    }
}
