/*
 * Abstract base that keeps the ad unit parameters given at construction.
 */
package io.bidmachine.unified;

import androidx.annotation.NonNull;

public abstract class AdHolder {

    @NonNull
    private final AdUnitParams params;

    public AdHolder(@NonNull AdUnitParams params) {
        this.params = params;
    }
}
