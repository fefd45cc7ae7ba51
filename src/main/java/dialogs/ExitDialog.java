/*
 * Exit confirmation dialog: confirm runs the positive listener if one is set and otherwise just
 * dismisses, while cancel always dismisses. The optional state listener hears onStart and onStop,
 * which Dialog calls as it is shown and dismissed.
 */
package dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;

import com.common.game.R;

/**
 * 退出游戏确认对话框：确认执行设置的监听，取消关闭对话框
 */
public class ExitDialog extends Dialog {

    private View.OnClickListener positiveListener;
    private ExitDialogListener stateListener;

    public ExitDialog(Activity activity, int themeResId) {
        super(activity, themeResId);
    }

    public void setPositiveListener(View.OnClickListener listener) {
        this.positiveListener = listener;
    }

    public void setStateListener(ExitDialogListener listener) {
        this.stateListener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.exit_dialog);
        // Cancelable, so the back key also closes the dialog.
        setCancelable(true);
        findViewById(R.id.exit_dialog_confirm).setOnClickListener(v -> {
            // With a listener set, confirm does not dismiss; the listener must close the dialog
            // itself if it should go away.
            if (positiveListener != null) {
                positiveListener.onClick(v);
            } else {
                dismiss();
            }
        });
        findViewById(R.id.exit_dialog_cancel).setOnClickListener(v -> dismiss());
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (stateListener != null) {
            stateListener.onStart();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (stateListener != null) {
            stateListener.onStop();
        }
    }
}
