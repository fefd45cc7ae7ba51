package app.certification;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.res.Configuration;

import com.common.common.utils.SharedPreferencesUtil;
import com.common.route.certification.CertificationProvider;
import com.common.route.certification.CertificationResultCallback;
import com.wordpuzzle.chengyu.R;

import java.util.Calendar;

import app.callback.GameCallbackHelper;
import app.view.TopPage;

/**
 * 实名认证：姓名与 18 位身份证号，校验通过后记下出生日期；由出生日期算年龄，
 * 未成年人按年龄段限制充值额度
 */
public class CertificationProviderImpl implements CertificationProvider {
    static final String KEY_BIRTH = "certification_birth";
    private CertificationDialog dialog;

    @Override
    public void showLimitPayDialog(Context context) {
        final Activity activity = activity(context);
        if (activity == null) {
            return;
        }
        int age = getAge(Calendar.getInstance());
        int message = age < 8 ? R.string.certification_limit_under8
                : age < 16 ? R.string.certification_limit_under16 : R.string.certification_limit_under18;
        activity.runOnUiThread(() -> new AlertDialog.Builder(activity)
                .setTitle(R.string.certification_limit_title)
                .setMessage(message)
                .setPositiveButton(R.string.certification_confirm, null)
                .show());
    }

    @Override
    public void onConfigurationChanged(Context context, Configuration config) {
        if (dialog != null && dialog.isShowing()) {
            dialog.fitWidth();
        }
    }

    @Override
    public void startCheckForResult(Context context, boolean isShow, final CertificationResultCallback callback) {
        if (isCertified()) {
            callback.onResult(true, getAge(Calendar.getInstance()) >= 18);
            return;
        }
        final Activity activity = activity(context);
        if (!isShow || activity == null) {
            callback.onResult(false, false);
            return;
        }
        activity.runOnUiThread(() -> {
            dialog = new CertificationDialog(activity, birth -> {
                if (birth == null) {
                    callback.onResult(false, false);
                    return;
                }
                SharedPreferencesUtil.getInstance().setString(KEY_BIRTH, birth);
                callback.onResult(true, getAge(Calendar.getInstance()) >= 18);
            });
            dialog.show();
        });
    }

    @Override
    public void startCheckFromPayLimit(Context context) {
        startCheckForResult(context, true, (success, adult) ->
                GameCallbackHelper.getInstance().onCertification(success ? 1 : 0));
    }

    static boolean isCertified() {
        return !SharedPreferencesUtil.getInstance().getString(KEY_BIRTH, "").isEmpty();
    }

    /** 按记下的出生日期（yyyyMMdd）算到 now 的周岁；未认证时为 0 */
    static int getAge(Calendar now) {
        String birth = SharedPreferencesUtil.getInstance().getString(KEY_BIRTH, "");
        if (birth.length() != 8) {
            return 0;
        }
        int year = Integer.parseInt(birth.substring(0, 4));
        int monthDay = Integer.parseInt(birth.substring(4));
        int age = now.get(Calendar.YEAR) - year;
        if ((now.get(Calendar.MONTH) + 1) * 100 + now.get(Calendar.DAY_OF_MONTH) < monthDay) {
            age--;
        }
        return Math.max(age, 0);
    }

    /**
     * 18 位身份证号：前 17 位为数字，出生日期合法，末位为校验码（0-9 或 X）
     *
     * @return 出生日期 yyyyMMdd，号码不合法时为 null
     */
    static String birthOf(String id) {
        if (id == null || !id.matches("\\d{17}[0-9Xx]")) {
            return null;
        }
        int[] weights = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (id.charAt(i) - '0') * weights[i];
        }
        if ("10X98765432".charAt(sum % 11) != Character.toUpperCase(id.charAt(17))) {
            return null;
        }
        String birth = id.substring(6, 14);
        Calendar c = Calendar.getInstance();
        c.setLenient(false);
        try {
            c.clear();
            c.set(Integer.parseInt(birth.substring(0, 4)), Integer.parseInt(birth.substring(4, 6)) - 1,
                    Integer.parseInt(birth.substring(6)));
            if (c.getTimeInMillis() > System.currentTimeMillis()) {
                return null;
            }
        } catch (RuntimeException e) {
            return null;
        }
        return birth;
    }

    private static Activity activity(Context context) {
        return TopPage.of(context);
    }
}
