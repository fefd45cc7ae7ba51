/*
 * Lets the owner react while the exit dialog is on screen.
 */
package dialogs;

/**
 * 退出对话框显示（onStart）与关闭（onStop）
 */
public interface ExitDialogListener {
    void onStart();

    void onStop();
}
