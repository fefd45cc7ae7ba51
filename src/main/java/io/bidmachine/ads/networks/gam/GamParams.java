/*
 * Reads the ad unit id, score and price strings from ad unit parameters and checks that each is
 * present. validate stops at the first null or empty value, sends a missing-parameter message to
 * the listener and returns false.
 */
package io.bidmachine.ads.networks.gam;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import io.bidmachine.unified.AdHolder;
import io.bidmachine.unified.AdListener2;
import io.bidmachine.unified.AdUnitParams;
import io.bidmachine.utils.Messages;

class GamParams extends AdHolder {

    @Nullable
    final String adUnitId;

    @Nullable
    final String score;

    @Nullable
    final String price;

    GamParams(@NonNull AdUnitParams params) {
        super(params);
        adUnitId = params.getString("ad_unit_id");
        score = params.getString("score");
        price = params.getString("price");
    }

    /**
     * Checks run in a fixed order: ad_unit_id, then score, then price. So if both score and price
     * are empty, the listener hears only about score.
     */
    public boolean validate(@NonNull AdListener2 listener) {
        if (TextUtils.isEmpty(adUnitId)) {
            listener.onFailed(Messages.missingParameter("ad_unit_id"));
            return false;
        }
        if (TextUtils.isEmpty(score)) {
            listener.onFailed(Messages.missingParameter("score"));
            return false;
        }
        if (TextUtils.isEmpty(price)) {
            listener.onFailed(Messages.missingParameter("price"));
            return false;
        }
        return true;
    }
}
