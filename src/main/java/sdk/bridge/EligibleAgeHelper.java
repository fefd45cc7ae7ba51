/*
 * Bridges age-eligibility checks to the EligibleAgeProvider, looked up from ServiceLocator on each
 * call.
 */
package sdk.bridge;

import android.app.Activity;

import androidx.annotation.Nullable;

import com.common.route.eligibleage.EligibleAgeProvider;
import com.common.route.eligibleage.OnEligibleDismissListener;

import router.ServiceLocator;

public class EligibleAgeHelper {
    
    /**
     * 显示年龄验证弹窗
     * @param activity Activity
     */
    public static void showEligibleAlert(Activity activity) {
        // Same as the listener variant, with no dismiss callback.
        showEligibleAgeAlertWithListener(activity, null);
    }

    
    /**
     * 返回未成年限制等级，无服务时返回 0
     * @return 未成年限制等级
     */
    public static int getUnderAgeLimitLevel(){
        EligibleAgeProvider provider = ServiceLocator.getInstance().getService(EligibleAgeProvider.class);
        if(provider == null){
            return 0;
        }
        return provider.getUnderAgeLimitLevelStatic();
    }
    
    /**
     * 显示年龄验证弹窗并带关闭回调；无服务时直接回调
     * @param activity Activity
     * @param listener 弹窗关闭回调，可为空
     */
    public static void showEligibleAgeAlertWithListener(Activity activity, @Nullable OnEligibleDismissListener listener){
        EligibleAgeProvider provider = ServiceLocator.getInstance().getService(EligibleAgeProvider.class);
        // Without a provider no dialog can be shown, so the listener fires at once and any flow
        // waiting for the dismissal continues.
        if(provider == null){
            if(listener!=null){
                listener.onEligibleDismiss();
            }
            return;
        }
        // The listener, possibly null, is handed to the provider, which decides when to call it.
        provider.showEligibleAgeAlert(activity, listener);
    }
}
