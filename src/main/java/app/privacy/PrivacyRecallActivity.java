/*
 * Shows the confirm screen for withdrawing privacy consent. Cancel only closes it. Confirm stores
 * the recalled flag read by PrivacyRecallProviderImpl, clears acceptance and exits the app.
 */
package app.privacy;

import android.app.Activity;
import android.os.Bundle;

import com.common.common.UserAppHelper;
import com.common.common.utils.SharedPreferencesUtil;
import com.wordpuzzle.chengyu.R;

/**
 * 撤回隐私同意：确认后记下撤回、取消同意并退出游戏，下次启动重新征求同意
 */
public class PrivacyRecallActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.privacy_recall_activity);
        findViewById(R.id.privacy_recall_cancel).setOnClickListener(v -> finish());
        findViewById(R.id.privacy_recall_confirm).setOnClickListener(v -> {
            // Written before exitApp, so the flag survives the exit and hides the recall entry on
            // later launches.
            SharedPreferencesUtil.getInstance().setBoolean(PrivacyRecallProviderImpl.KEY_RECALLED, true);
            UserAppHelper.setPrivacyAccepted(false);
            finish();
            UserAppHelper.getInstance().exitApp();
        });
    }
}
