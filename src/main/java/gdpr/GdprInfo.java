/*
 * Static facade over UmpConsentHelper for consent state. Region and consent checks delegate to the
 * helper, while isTcfEnabled reads the purpose-consents string the IAB TCF standard keeps in
 * default shared preferences.
 */
package gdpr;

import android.content.Context;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.common.common.UserAppHelper;
import com.common.route.privacy.UmpResultListener;

import ump.UmpConsentHelper;

/**
 * 隐私（GDPR）状态：取自 UMP 授权的结果
 */
public class GdprInfo {

    /** 用户是否在隐私法规管辖范围内 */
    public static boolean isLocationEea() {
        return UmpConsentHelper.getInstance().isEuLocation(UserAppHelper.getApplication());
    }

    /**
     * Alias of isLocationEea.
     */
    public static boolean isEea() {
        return isLocationEea();
    }

    /** 已存有 TCF 授权字串（授权表单作答过） */
    public static boolean isTcfEnabled() {
        Context context = UserAppHelper.getApplication();
        return context != null && !TextUtils.isEmpty(PreferenceManager.getDefaultSharedPreferences(context)
                .getString("IABTCF_PurposeConsents", ""));
    }

    /**
     * isAllowPersonalAds, hasDataConsent and hasAdsConsent all return the same helper check.
     */
    public static boolean isAllowPersonalAds(Context context) {
        return UmpConsentHelper.getInstance().hasUserConsent(context);
    }

    public static boolean hasDataConsent(Context context) {
        return UmpConsentHelper.getInstance().hasUserConsent(context);
    }

    public static boolean hasAdsConsent(Context context) {
        return UmpConsentHelper.getInstance().hasUserConsent(context);
    }

    public static void setResultListener(UmpResultListener listener) {
        UmpConsentHelper.getInstance().setResultListener(listener);
    }
}
