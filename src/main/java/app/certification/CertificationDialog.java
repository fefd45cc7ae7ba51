package app.certification;

import android.app.Activity;
import android.app.Dialog;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.common.common.utils.ResultCallback;
import com.wordpuzzle.chengyu.R;

/**
 * 实名认证弹窗：提交合法的姓名与身份证号后回调出生日期，关闭回调 null
 */
class CertificationDialog extends Dialog {
    private final ResultCallback<String> callback;
    private boolean done;

    CertificationDialog(Activity activity, ResultCallback<String> callback) {
        super(activity, R.style.policy_dialog_style);
        this.callback = callback;
        setContentView(R.layout.certification_dialog);
        setCanceledOnTouchOutside(false);
        findViewById(R.id.certification_submit).setOnClickListener(v -> submit());
        findViewById(R.id.certification_close).setOnClickListener(v -> finish(null));
        setOnCancelListener(d -> finish(null));
        fitWidth();
    }

    /** 宽度为屏幕的 85% */
    void fitWidth() {
        int width = (int) (getContext().getResources().getDisplayMetrics().widthPixels * 0.85f);
        getWindow().setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    private void submit() {
        String name = ((EditText) findViewById(R.id.certification_name)).getText().toString().trim();
        String birth = CertificationProviderImpl.birthOf(((EditText) findViewById(R.id.certification_id)).getText().toString().trim());
        TextView error = findViewById(R.id.certification_error);
        if (TextUtils.isEmpty(name) || birth == null) {
            error.setText(TextUtils.isEmpty(name) ? R.string.certification_name_error : R.string.certification_id_error);
            return;
        }
        finish(birth);
    }

    private void finish(String birth) {
        if (done) {
            return;
        }
        done = true;
        dismiss();
        callback.onResult(birth);
    }
}
