/*
 * Decides whether to show the privacy-recall entry and opens PrivacyRecallActivity. The entry
 * stays visible until that activity stores KEY_RECALLED as true; from then on showPrivacyRecall
 * returns false.
 */
package app.privacy;

import android.content.Context;
import android.content.Intent;

import com.common.common.UserAppHelper;
import com.common.common.utils.SharedPreferencesUtil;
import com.common.route.privacy.PrivacyRecallProvider;

import app.view.TopPage;

/**
 * 隐私召回：玩家可以撤回对隐私政策的同意；撤回后入口不再展示
 */
public class PrivacyRecallProviderImpl implements PrivacyRecallProvider {
    static final String KEY_RECALLED = "privacy_recalled";

    @Override
    public boolean showPrivacyRecall() {
        return !SharedPreferencesUtil.getInstance().getBoolean(KEY_RECALLED, false);
    }

    @Override
    public void openPrivacyRecallAct() {
        Context context = TopPage.current();
        Intent intent = new Intent(context == null ? UserAppHelper.getApplication() : context, PrivacyRecallActivity.class);
        // Starting an activity from a non-activity context needs FLAG_ACTIVITY_NEW_TASK, so the
        // flag is added only when there is no current page and the application context is used
        // instead.
        if (context == null) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context = UserAppHelper.getApplication();
        }
        context.startActivity(intent);
    }
}
