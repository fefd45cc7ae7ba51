package gdpr;

import android.content.Context;

import com.common.common.UserApp;
import com.common.route.privacy.UmpResultListener;

import ump.UmpConsentHelper;

/**
 * The consent state as the UMP consent helper holds it: whether the user is in the EEA, whether
 * personal ads are allowed, and who is told when it changes.
 */
public class GdprInfo {
    public static boolean isLocationEea() {
        return UmpConsentHelper.getInstance().isEuLocation(UserApp.curApp());
    }

    public static boolean isAllowPersonalAds(Context context) {
        return UmpConsentHelper.getInstance().hasUserConsent(context);
    }

    public static void setResultListener(UmpResultListener listener) {
        UmpConsentHelper.getInstance().setResultListener(listener);
    }
}
