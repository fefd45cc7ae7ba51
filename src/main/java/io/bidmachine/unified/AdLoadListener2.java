/*
 * Extends AdListener2 with a load callback that may pass a null view.
 */
package io.bidmachine.unified;

import android.view.View;

import androidx.annotation.Nullable;

public interface AdLoadListener2 extends AdListener2 {

    void onAdLoaded(@Nullable View view);

}
