/*
 * A dialog that back and outside touches cannot close; only the confirm button dismisses it, and
 * any dismiss listener the caller attached then runs.
 */
package app.view;

import android.app.Activity;
import android.app.Dialog;

import com.wordpuzzle.chengyu.R;

/**
 * 强制更新弹窗：不能取消，点“立即更新”关闭，关闭时由监听跳转商店
 */
public class ForceUpdateDialog extends Dialog {

    public ForceUpdateDialog(Activity activity) {
        super(activity, R.style.policy_dialog_style);
        setContentView(R.layout.force_update_dialog);
        setCancelable(false);
        findViewById(R.id.force_update_confirm).setOnClickListener(v -> dismiss());
    }
}
