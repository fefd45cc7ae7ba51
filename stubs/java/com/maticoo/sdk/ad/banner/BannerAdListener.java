// Stand-in for Maticoo's banner listener.
package com.maticoo.sdk.ad.banner;

import android.view.View;

import com.zmaticoo.sdk.base.common.MaticooIds;
import com.zmaticoo.sdk.flow.model.ComponentError;

public interface BannerAdListener {
    void onBannerAdReady(MaticooIds ids, View view);

    void onBannerAdFailed(MaticooIds ids, ComponentError error);

    void onBannerAdShow(MaticooIds ids);

    void onBannerAdShowFailed(MaticooIds ids, ComponentError error);

    void onBannerAdClicked(MaticooIds ids);

    void onBannerAdClosed(MaticooIds ids);
}
