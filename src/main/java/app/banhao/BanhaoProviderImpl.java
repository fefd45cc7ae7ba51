package app.banhao;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;

import com.common.common.UserAppHelper;
import com.common.route.banhao.BanhaoProvider;
import com.wordpuzzle.chengyu.R;

/**
 * 版号信息：文字来自资源 banhao_info，游戏内展示或弹窗展示
 */
public class BanhaoProviderImpl implements BanhaoProvider {

    @Override
    public void showBanhao(Context context) {
        // 给的 Activity 已关闭时用最上层的
        Activity given = context instanceof Activity && !((Activity) context).isFinishing() ? (Activity) context : null;
        final Activity activity = given != null ? given : UserAppHelper.getTopActivity();
        if (activity == null || activity.isFinishing()) {
            return;
        }
        activity.runOnUiThread(() -> new AlertDialog.Builder(activity)
                .setTitle(R.string.banhao_title)
                .setMessage(R.string.banhao_info)
                .setPositiveButton(R.string.banhao_confirm, null)
                .show());
    }

    @Override
    public String getBanhaoInGame(Activity activity) {
        return activity.getString(R.string.banhao_info);
    }
}
