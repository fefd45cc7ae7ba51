/*
 * Decides whether to show an age dialog, shows it, and records the chosen value. showAge asks
 * shouldShowAge, which compares the caller's control value with the cached online "age_control"
 * setting. It then shows the dialog if the stored age counts as unset or a per-age retry interval
 * has passed. The chosen value is kept in memory and in shared preferences under IS_AGE_ABOVE_13,
 * and getAgeValue reads it from both. Each step is reported through onNewEvent, and the result
 * goes to both the caller's callback and the registered AgeOptionListener.
 */
package app.dialog;

import android.app.Activity;
import android.text.TextUtils;

import app.view.AgeDialog;

import com.common.common.AppConfig2;
import com.common.common.utils.AppInitHelper;
import com.common.common.utils.DebugFlags;
import com.common.common.utils.DisplayUtils;
import com.common.common.utils.PriceFormatter;
import com.common.common.utils.SharedPreferencesUtil;
import com.common.route.age.AgeOptionListener;
import com.common.route.age.AgeProvider;
import com.common.route.age.ShowAgeCallBack;

import java.util.HashMap;

public class AgeDialogProvider implements AgeProvider {
    /**
     * Null until the first shouldShowAge call. After that the online value is never read again for
     * this instance.
     */
    private String cachedAgeControl;
    /**
     * Set only when the dialog reports a choice, so until then getAgeValue falls back to the
     * stored preference.
     */
    private String userAgeValue;
    private AgeOptionListener ageOptionListener;

    @Override
    public void setAgeOptionListener(AgeOptionListener listener) {
        ageOptionListener = listener;
    }

    @Override
    public String getAgeValue() {
        // The in-memory choice wins over the stored one; with neither present the default "0" is
        // returned, which counts as unset.
        if (TextUtils.isEmpty(userAgeValue)) {
            return SharedPreferencesUtil.getInstance().getString("IS_AGE_ABOVE_13", "0");
        }
        return userAgeValue;
    }

    @Override
    public void showAge(final Activity activity, final String ageControl, final ShowAgeCallBack callback) {
        if (shouldShowAge(ageControl)) {
            onNewEvent("age_dialog_show");
            DebugFlags.log("年龄弹窗展示");
            // The show time and the value "4" are written before the dialog opens. "4" counts as
            // unset, so if no choice is saved the dialog qualifies again on the next check.
            SharedPreferencesUtil.getInstance().setLong("show_dialog_time", System.currentTimeMillis());
            SharedPreferencesUtil.getInstance().setString("IS_AGE_ABOVE_13", "4");
            // The dialog is built on the UI thread, so ageFinish runs later and the callbacks
            // below fire after showAge has returned.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    new AgeDialog(activity).showDialog(new ShowAgeCallBack() {
                        @Override
                        public void ageFinish(String userSelectAge, Boolean hasSelected) {
                            DebugFlags.log("年龄弹窗展示结束，年龄大于13：" + userSelectAge + "\n");
                            userAgeValue = userSelectAge;
                            SharedPreferencesUtil.getInstance().setString("IS_AGE_ABOVE_13", userSelectAge);
                            if (TextUtils.equals(userSelectAge, "1")) {
                                onNewEvent("age_above_click");
                            } else if (TextUtils.equals(userSelectAge, "2")) {
                                onNewEvent("age_below_click");
                            } else {
                                onNewEvent("age_dialog_close");
                            }
                            if (callback != null) {
                                callback.ageFinish(userSelectAge, hasSelected);
                            }
                            if (ageOptionListener != null) {
                                ageOptionListener.onResult(hasSelected);
                            }
                        }
                    });
                }
            });
        } else if (callback != null) {
            // When the dialog is skipped the caller still gets a result: the current value with
            // hasSelected false.
            callback.ageFinish(getAgeValue(), false);
        }
    }

    private void onNewEvent(String eventType) {
        HashMap hashMap = new HashMap();
        hashMap.put("type", eventType);
        AppInitHelper.reportEvent("age_dialog", hashMap);
    }

    private boolean shouldShowAge(String ageControl) {
        // The online "age_control" value is read once and then cached
        String current = cachedAgeControl;
        if(null== cachedAgeControl){
            current = PriceFormatter.getStringOrDefault(AppConfig2.getOnlineConfigParams("age_control"), "0");
        }
        cachedAgeControl = current;

        // Both parts must hold. For example, with control "1", online "1" and a stored "0", the
        // dialog shows; with online "0" it never shows, whatever the age.
        return TextUtils.equals(ageControl, current) && (shouldShowForUnsetAge() || isRetryIntervalReached());
    }

    private boolean isRetryIntervalReached() {
        String ageValue = getAgeValue();
        int interval = 0;
        if (TextUtils.equals(ageValue, "1")) {
            interval = PriceFormatter.parseInt(AppConfig2.getOnlineConfigParams("adult_retry_interval"), 0);
        } else if (TextUtils.equals(ageValue, "2")) {
            interval = PriceFormatter.parseInt(AppConfig2.getOnlineConfigParams("child_retry_interval"), 0);
        }
        // An interval of 0, an unparsable one, or a stored value other than "1" or "2" means no
        // retry.
        if (interval >= 1) {
            return isIntervalElapsed(interval);
        }
        return false;
    }

    private boolean isIntervalElapsed(int intervalDays) {
        long lastShowTime = SharedPreferencesUtil.getInstance().getLong("show_dialog_time", 0L);
        // Example: with an interval of 7, a dialog last shown 8 days ago qualifies if daysBetween
        // reports 8.
        return DisplayUtils.daysBetween(lastShowTime, System.currentTimeMillis()) >= intervalDays;
    }

    private boolean shouldShowForUnsetAge() {
        int interval = PriceFormatter.parseInt(AppConfig2.getOnlineConfigParams("age_dialog_interval"), 0);
        String ageValue = getAgeValue();
        boolean isAgeUnset = TextUtils.equals("0", ageValue) || TextUtils.equals("3", ageValue) || TextUtils.equals("4", ageValue);
        // Only the value 1 adds the one-day wait; any other interval shows the dialog to every
        // unset age on each check.
        if (interval == 1) {
            return isAgeUnset && isIntervalElapsed(1);
        }
        return isAgeUnset;
    }
}
