/*
 * Asks the user's age. The two buttons report "1" or "2" with selected true, and cancelling with
 * back reports "3" with selected false, since touches outside do not cancel. The answered flag
 * lets only the first outcome reach the callback that showDialog stored before showing.
 */
package app.view;

import android.app.Activity;
import android.app.Dialog;

import com.common.route.age.ShowAgeCallBack;
import com.wordpuzzle.chengyu.R;

/**
 * 年龄弹窗：13 岁以上回调 "1"，13 岁以下回调 "2"，不选直接关闭回调 "3"
 */
public class AgeDialog extends Dialog {
    private ShowAgeCallBack callBack;
    private boolean answered;

    public AgeDialog(Activity activity) {
        super(activity, R.style.policy_dialog_style);
        setContentView(R.layout.age_dialog);
        setCanceledOnTouchOutside(false);
        findViewById(R.id.age_above).setOnClickListener(v -> finish("1", true));
        findViewById(R.id.age_below).setOnClickListener(v -> finish("2", true));
        setOnCancelListener(d -> finish("3", false));
    }

    public void showDialog(ShowAgeCallBack callBack) {
        this.callBack = callBack;
        show();
    }

    private void finish(String age, boolean selected) {
        if (answered) {
            return;
        }
        answered = true;
        dismiss();
        if (callBack != null) {
            callBack.ageFinish(age, selected);
        }
    }
}
