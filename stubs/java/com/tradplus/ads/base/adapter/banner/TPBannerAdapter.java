// Stand-in for TradPlus' base of banner adapters (they hand over a TPBannerAdImpl when they load).
package com.tradplus.ads.base.adapter.banner;

import com.tradplus.ads.base.adapter.TPBaseAdapter;

public abstract class TPBannerAdapter extends TPBaseAdapter {
}
