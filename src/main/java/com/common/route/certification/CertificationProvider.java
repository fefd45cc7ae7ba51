/*
 * Certification contract: show the pay-limit dialog, forward configuration changes and start
 * checks.
 */
package com.common.route.certification;

import android.content.Context;
import android.content.res.Configuration;

public interface CertificationProvider {
    void showLimitPayDialog(Context context);

    void onConfigurationChanged(Context context, Configuration config);

    /**
     * The outcome arrives later through CertificationResultCallback, not as a return value.
     */
    void startCheckForResult(Context context, boolean isShow, CertificationResultCallback callback);

    void startCheckFromPayLimit(Context context);
}
