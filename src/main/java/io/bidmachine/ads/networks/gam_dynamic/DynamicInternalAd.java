/*
 * Base for ads whose showing always runs through a task posted with MainThread2. That task marks
 * the ad Showing and then calls the subclass's doShow. Any throwable from either step is logged
 * and reported as a failure to the given init manager, so doShow may throw without escaping to the
 * caller.
 */
package io.bidmachine.ads.networks.gam_dynamic;

import android.app.Activity;

import androidx.annotation.NonNull;
import androidx.annotation.UiThread;

import io.bidmachine.AdsFormat;
import io.bidmachine.core.ErrorReporter;
import io.bidmachine.core.MainThread2;
import io.bidmachine.protobuf.Waterfall;

public abstract class DynamicInternalAd extends InternalAd {

    public DynamicInternalAd(@NonNull AdHost adHost,
                             @NonNull Scheduler scheduler,
                             @NonNull AdsFormat adsFormat,
                             @NonNull Waterfall.Configuration.AdUnit adUnit,
                             @NonNull AdConfig2 adConfig) {
        super(adHost, scheduler, adsFormat, adUnit, adConfig);
    }


    private void showSafely(Activity activity, BasePlatformInitManager basePlatformInitManager) {
        try {
            // The status is set before doShow, so it stays Showing even when doShow throws. The
            // catch only logs and notifies the init manager.
            setStatus(Status.Showing);
            doShow(activity, basePlatformInitManager);
        } catch (Throwable t) {
            ErrorReporter.log(t);
            basePlatformInitManager.onFailed(io.bidmachine.utils.Messages.error("Exception showing InternalAd object", t));
        }
    }


    public final void show(@NonNull Activity activity, @NonNull BasePlatformInitManager initManagerListener) {
        MainThread2.post(() -> showSafely(activity, initManagerListener));
    }

    @UiThread
    protected abstract void doShow(@NonNull Activity activity, @NonNull BasePlatformInitManager initManagerListener) throws Throwable;
}
