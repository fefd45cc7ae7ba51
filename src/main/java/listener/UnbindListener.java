/*
 * One query for the icon name and two callbacks for the dialog's outcome.
 */
package listener;

/**
 * 解绑确认弹窗的监听：弹窗显示的账号图标（drawable 名）、取消、确认
 */
public interface UnbindListener extends Listener {
    String unbindImg();

    void onDisMiss();

    void onConfirm();
}
