// Stand-in for Mintegral's older AdChoices icon.
package com.mintegral.msdk.widget;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.widget.ImageView;

import com.mintegral.msdk.out.Campaign;

public class MTGAdChoice extends ImageView {
    public MTGAdChoice(Context context) {
        super(context);
        setContentDescription("AdChoices");
    }

    /**
     * Grey square, not the campaign's AdChoices icon.
     */
    public void setCampaign(Campaign campaign) {
        setImageDrawable(new ColorDrawable(0xFF888888));
    }
}
