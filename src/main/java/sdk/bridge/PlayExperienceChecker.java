/*
 * Reports whether the device declares a named system feature, using either the app context from
 * UserAppHelper or a given context.
 */
package sdk.bridge;

import android.content.Context;
import android.content.pm.PackageManager;

import com.common.common.UserAppHelper;

public class PlayExperienceChecker {
    private static final String HPE_FEATURE = "com.google.android.play.feature.HPE_EXPERIENCE";

    public static boolean isPlayExperienceEnabled() {
        return hasPlayExperienceFeature(UserAppHelper.getInstance().getContext());
    }

    public static boolean hasPlayExperienceFeature(Context context) {
        // A null context or a null package manager yields false instead of throwing.
        if (context == null)
            return false;
        PackageManager packageManager = context.getPackageManager();
        if (packageManager == null)
            return false;
        return packageManager.hasSystemFeature(HPE_FEATURE);
    }
}
