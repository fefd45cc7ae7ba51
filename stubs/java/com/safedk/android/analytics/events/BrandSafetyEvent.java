// Stand-in for SafeDK's brand-safety event of a shown ad, with the fields under SafeDK's names: S the
// ad unit, U the network's placement, G the time (ms), O the creative's details (video_url,
// app_package_name, downstream_struct), M the click URL, aC the DSP, bj the impression log
// ("time|event|…" entries joined by "||").
package com.safedk.android.analytics.events;

import android.os.Bundle;

public class BrandSafetyEvent {
    public final String S;
    public final String U;
    public final long G;
    public final Bundle O;
    public final String M;
    public final String aC;
    public final String bj;

    public BrandSafetyEvent(String adUnitId, String placement, long time, Bundle creative, String clickUrl, String dsp,
                            String impressionLog) {
        S = adUnitId;
        U = placement;
        G = time;
        O = creative;
        M = clickUrl;
        aC = dsp;
        bj = impressionLog;
    }
}
