package app.account;

import android.app.Activity;
import android.app.AlertDialog;

import com.common.common.UserApp;
import com.common.route.account.ThirdLoginOffProvider;
import com.tallara.dbtlogin.LoginChannel;
import com.tallara.dbtlogin.LoginManager;
import com.weltaria.common.login.UserInfo;
import com.wordpuzzle.chengyu.R;

import java.util.Locale;

import app.callback.GameCallbackHelper;
import app.view.TopPage;

/**
 * 第三方账号注销：玩家确认后告诉游戏（状态 1，游戏去服务器注销）；游戏告知注销成功后，
 * 退出第三方登录、清掉保存的用户（状态 2）。取消时状态 0
 */
public class ThirdLoginOffProviderImpl implements ThirdLoginOffProvider {

    @Override
    public void doLogOff() {
        final Activity activity = TopPage.current();
        if (activity == null) {
            GameCallbackHelper.getInstance().onCancelAccount(0, 0, "no page");
            return;
        }
        activity.runOnUiThread(() -> new AlertDialog.Builder(activity)
                .setTitle(R.string.log_off_title)
                .setMessage(R.string.log_off_message)
                .setPositiveButton(R.string.log_off_confirm,
                        (d, w) -> GameCallbackHelper.getInstance().onCancelAccount(1, 1, "confirmed"))
                .setNegativeButton(R.string.log_off_cancel,
                        (d, w) -> GameCallbackHelper.getInstance().onCancelAccount(0, 0, "cancelled"))
                .setCancelable(false)
                .show());
    }

    @Override
    public void doLogOffSuccess() {
        Activity activity = UserApp.curApp().getMainAct();
        if (activity != null) {
            UserInfo user = LoginManager.getInstance().getUserInfo(activity);
            LoginChannel channel = user == null || user.type == null ? null
                    : LoginManager.createChannel(user.type.name().toLowerCase(Locale.ENGLISH));
            if (channel != null) {
                channel.logout(activity);
            }
            LoginManager.getInstance().overrideUserInfo(activity, "");
        }
        GameCallbackHelper.getInstance().onCancelAccountStatus(1, 2, "logged off");
    }
}
