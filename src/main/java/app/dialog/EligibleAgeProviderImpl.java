package app.dialog;

import android.app.Activity;
import android.text.TextUtils;

import com.common.common.AppConfig2;
import com.common.common.utils.PriceFormatter;
import com.common.route.age.AgeProvider;
import com.common.route.eligibleage.EligibleAgeProvider;
import com.common.route.eligibleage.OnEligibleDismissListener;

import router.ServiceLocator;

/**
 * 适龄提示：由年龄弹窗（AgeProvider）问年龄，13 岁以下为限制等级 1
 */
public class EligibleAgeProviderImpl implements EligibleAgeProvider {

    @Override
    public int getUnderAgeLimitLevelStatic() {
        AgeProvider age = ServiceLocator.getInstance().getService(AgeProvider.class);
        return age != null && TextUtils.equals(age.getAgeValue(), "2") ? 1 : 0;
    }

    /**
     * 按在线参数 age_control 当前的值弹出，年龄弹窗按其规则决定是否真的展示
     */
    @Override
    public void showEligibleAgeAlert(Activity activity, final OnEligibleDismissListener listener) {
        AgeProvider age = ServiceLocator.getInstance().getService(AgeProvider.class);
        if (age == null) {
            if (listener != null) {
                listener.onEligibleDismiss();
            }
            return;
        }
        String control = PriceFormatter.getStringOrDefault(AppConfig2.getOnlineConfigParams("age_control"), "0");
        age.showAge(activity, control, (userSelectAge, hasSelected) -> {
            if (listener != null) {
                listener.onEligibleDismiss();
            }
        });
    }
}
