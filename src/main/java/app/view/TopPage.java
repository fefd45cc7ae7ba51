/*
 * Picks an activity for dialogs and launches: the given context if it is an unfinished activity,
 * else the last unfinished entry of the app's activity stack searched from its end, else null.
 * current() does the same with no preferred context.
 */
package app.view;

import android.app.Activity;
import android.content.Context;

import com.common.common.UserAppHelper;

import java.util.List;

/**
 * 用来弹窗、启动页面的当前页面：给的页面还开着就用它，否则用最上层还开着的页面，没有时为 null
 */
public final class TopPage {
    private TopPage() {
    }

    public static Activity of(Context given) {
        if (given instanceof Activity && !((Activity) given).isFinishing()) {
            return (Activity) given;
        }
        List<Activity> stack = UserAppHelper.getActivityStack();
        for (int i = stack.size() - 1; i >= 0; i--) {
            if (!stack.get(i).isFinishing()) {
                return stack.get(i);
            }
        }
        return null;
    }

    public static Activity current() {
        return of(null);
    }
}
