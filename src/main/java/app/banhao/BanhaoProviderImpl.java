package app.banhao;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;

import com.common.route.banhao.BanhaoProvider;
import com.wordpuzzle.chengyu.R;

import app.view.TopPage;

/**
 * 版号信息：文字来自资源 banhao_info，游戏内展示或弹窗展示
 */
public class BanhaoProviderImpl implements BanhaoProvider {

    @Override
    public void showBanhao(Context context) {
        final Activity activity = TopPage.of(context);
        if (activity == null) {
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
