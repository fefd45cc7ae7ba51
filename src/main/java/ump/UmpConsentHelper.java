/*
 * Process-wide singleton that runs the UMP consent request and keeps its results: the region flag
 * and the consent flag. requestConsentInfo starts a request with a 3000 ms timeout and hands off
 * to the success and failure listeners. Those listeners call back into updateConsent,
 * trackRequestDuration and the timedOut flag. Results are cached in fields and copied to
 * SharedPreferencesUtil, so isEuLocation and hasUserConsent can answer before a request finishes.
 * showPrivacyOptionsForm reopens the options form, or on its first call in a SanYi project runs
 * the initial request instead.
 */
package ump;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.common.common.PayConstantReader;
import com.common.common.act.v2.ActDelegate;
import com.common.common.utils.DebugFlags;
import com.common.common.utils.SharedPreferencesUtil;
import com.common.route.privacy.NewGDPRDelegate;
import com.common.route.privacy.UmpResultListener;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.UserMessagingPlatform;

import java.util.HashMap;

import app.ads.bridge.StatisticHelper;

public class UmpConsentHelper {
    private static UmpConsentHelper instance;
    /**
     * 用户当前所在位置是否在隐私法规管辖范围内
     */
    private Boolean locationInEur = null;
    /**
     * 用户是否已经授意
     */
    private Boolean userConsent = null;

    /**
     * Cleared by the first showPrivacyOptionsForm call in a SanYi project, so only that call runs
     * a consent request.
     */
    private boolean firstRequest = true;

    /**
     * Read once when the singleton is built; when true, requestConsentIfNeeded skips the startup
     * request.
     */
    private final boolean sanyiProj = PayConstantReader.getBooleanConstant("SanYiProj", false);

    /**
     * Called from updateConsent on tag 1, only while no purposes string has been recorded and the
     * form flag passed in is true.
     */
    private UmpResultListener resultListener;

    private UmpConsentHelper() {

    }

    /**
     * Set true by the timeout runnable; the listeners read it so the delegate is not completed a
     * second time.
     */
    boolean timedOut;
    /**
     * Last purposes string stored by updateConsent; while it is null or empty, a tag 1 update
     * tracks the result and may notify the result listener.
     */
    String consentPurposes;

    /**
     * Tag 1 is reported as launcher; tag 2 and any other value are reported as game.
     */
    private void trackResult(int tag, String result) {
        HashMap<String, Object> map = new HashMap<>(4);
        if (tag == 1) {
            map.put("name", "launcher");
        } else {
            map.put("name", "game");
        }
        map.put("result", result);
        log("properties: " + map);
        StatisticHelper.trackEventWithMap("gdpr_ump_result", map, 1);
    }

    /**
     * SuccessReportTask passes 1 when a form is available, and a closed options form passes 2.
     */
    void trackUmpShow(int tag) {
        HashMap<String, Object> map = new HashMap<>(2);
        map.put("ump_show", tag);
        log("properties: " + map);
        StatisticHelper.trackEventWithMap("gdpr_ump_result", map, 1);
    }

    /**
     * 从本地读取用户授意结果，更新隐私法规管辖范围以及用户授意状态并保存到本地。
     * Synchronized: the success task's update (tag 0, on a pool thread) reads and writes as one
     * step, so it cannot write back, after the form's answer, the value it read before it.
     *
     * @param canRequestAds 同意表单是否可用，非空时作为是否在隐私法规管辖范围内的结果
     */
    synchronized void updateConsent(Boolean canRequestAds, Context context, int tag) {
        // Stays empty if the preference read throws.
        String purposes = "";
        // With a null context nothing is read, tracked or saved.
        if (context != null) {
            final SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
            try {
                // getString throws, for example a ClassCastException, when the key holds a
                // non-string value; purposes then stays empty.
                purposes = sharedPreferences.getString("IABTCF_PurposeConsents", "");
            } catch (Exception ignored) {
                // Do nothing
            }
            // Tag 1 reports only while consentPurposes is still empty, so later dismissals after a
            // stored non-empty answer are not tracked again.
            if (tag == 1 && TextUtils.isEmpty(consentPurposes)) {
                trackResult(tag, purposes);
                if (resultListener != null) {
                    // The listener fires only when the form-availability flag passed in is true.
                    if (canRequestAds) {
                        resultListener.onResult();
                    }
                }
            } else if (tag == 2) {
                trackResult(tag, purposes);
            }
            // Stored before the flags are computed, so the next tag 1 call and SuccessReportTask
            // see this value.
            consentPurposes = purposes;

            // Only the exact string "0" counts as no consent; "10110" or an empty string both give
            // true.
            userConsent = !"0".equals(purposes);
            // The options form passes null, which keeps the previous region result.
            if (canRequestAds != null) {
                locationInEur = canRequestAds;
            }
            log("mLocationInEUR: " + locationInEur + " mUserConsent: " + userConsent);
            // Copied to preferences so isEuLocation and hasUserConsent can fall back to the value
            // before a request completes in a later run.
            if (locationInEur != null) {
                SharedPreferencesUtil.getInstance().setBooleanWithTag("module_gdpr_ump", "ump_is_eur", locationInEur);
            }
            if (userConsent != null) {
                SharedPreferencesUtil.getInstance().setBooleanWithTag("module_gdpr_ump", "ump_user_consent", userConsent);
            }
        }
    }

    /**
     * Duration is in milliseconds, as measured by the listeners from the request start.
     */
    void trackRequestDuration(double duration, boolean result) {
        HashMap<String, Object> map = new HashMap<>(4);
        map.put("result", result ? "success" : "fail");
        map.put("_duration", duration);
        log("properties: " + map);
        StatisticHelper.trackEventWithMap("gdpr_ump_request_duration", map, 1);
    }

    void log(String message) {
        DebugFlags.log("UmpHelper", message);
    }

    public void setResultListener(UmpResultListener resultListener) {
        this.resultListener = resultListener;
    }

    public void showPrivacyOptionsForm(Context context, int activityRequestCode, String entrance, NewGDPRDelegate delegate) {
        if (context instanceof Activity) {
            // SanYi projects skip the startup request in requestConsentIfNeeded, so the first
            // options-form call runs the request here instead.
            if (sanyiProj && firstRequest) {
                firstRequest = false;
                requestConsentInfo(context, delegate);
            } else {
                UserMessagingPlatform.showPrivacyOptionsForm((Activity) context, formError -> {
                    if (formError == null) {
                        trackUmpShow(2);
                        // Passing null with tag 2 saves the new answer and keeps the stored region
                        // result.
                        updateConsent(null, context, 2);
                        delegate.onComplete(activityRequestCode, 0, "onConsentFormDismissed");
                    } else {
                        log("onConsentFormDismissed, formError getErrorCode: " + formError.getErrorCode() + ", getMessage: " + formError.getMessage());
                        // On error, the form's code and message become the delegate's second and
                        // third arguments instead of 0 and a fixed text.
                        delegate.onComplete(activityRequestCode, formError.getErrorCode(), formError.getMessage());
                    }
                });
            }
        }
    }

    public void requestConsentInfo(Context context, NewGDPRDelegate delegate) {
        // Marks the user as not under the age of consent.
        ConsentRequestParameters params = new ConsentRequestParameters.Builder().setTagForUnderAgeOfConsent(false).build();
        ConsentInformation consentInformation = UserMessagingPlatform.getConsentInformation(context);

        // A new main-thread Handler for each request, shared with both listeners so either one can
        // cancel this request's timeout.
        Handler handler = new Handler(Looper.getMainLooper());
        // 请求超时后直接回调
        if (!ActDelegate.getInstance().isNeedsActivity()) {
            // The timeout is armed only when ActDelegate reports that no activity is needed;
            // otherwise the delegate waits for the listeners.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    log("requestTimeOut ");
                    // Set before completing, so a listener that fires after the deadline skips its
                    // own onComplete.
                    timedOut = true;
                    delegate.onComplete(0, 0, "Timeout");
                }
            }, 3000);
        }

        if (context instanceof Activity) {
            long start = System.currentTimeMillis();
            consentInformation.requestConsentInfoUpdate(
                    (Activity) context,
                    params,
                    new ConsentInfoSuccessListener(this, handler, start, consentInformation, context, delegate),
                    new ConsentInfoFailureListener(this, handler, start, consentInformation, context, delegate)
            );
        } else {
            // Without an Activity no request is made, so the timeout is cancelled and the delegate
            // is completed at once.
            handler.removeCallbacksAndMessages(null);
            delegate.onComplete(0, 0, "Activity 为空");
        }
    }

    public boolean isEuLocation(Context context) {
        if (context != null) {
            // Before this run has any result, falls back to the saved value, and to false when
            // none was saved.
            if (locationInEur == null) {
                return SharedPreferencesUtil.getInstance()
                        .getBooleanWithTag("module_gdpr_ump", "ump_is_eur", false);
            }
            return locationInEur;
        }
        return false;
    }

    public boolean hasUserConsent(Context context) {
        if (context != null) {
            // Before this run has any result, falls back to the saved value, and to true when none
            // was saved.
            if (userConsent == null) {
                return SharedPreferencesUtil.getInstance()
                        .getBooleanWithTag("module_gdpr_ump", "ump_user_consent", true);
            }
            return userConsent;
        }
        return true;
    }

    /**
     * Created lazily on the first call; every caller then shares that one instance.
     */
    public static synchronized UmpConsentHelper getInstance() {
        if (instance == null) {
            synchronized (UmpConsentHelper.class) {
                if (instance == null) {
                    instance = new UmpConsentHelper();
                }
            }
        }
        return instance;
    }

    /**
     * Entry point for the startup request; SanYi projects complete at once and leave the request
     * to showPrivacyOptionsForm.
     */
    public void requestConsentIfNeeded(Context context, NewGDPRDelegate delegate) {
        if (sanyiProj) {
            delegate.onComplete(0, 0, "sanyi proj, skip.");
        } else {
            requestConsentInfo(context, delegate);
        }
    }
}
