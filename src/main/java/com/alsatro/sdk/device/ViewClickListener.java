package com.alsatro.sdk.device;

import android.view.View;

/**
 * ViewClickListener - 防快速重复点击的点击监听器基类。
 *
 * 收到点击事件后先交由 ClickThrottle.isRapidClick() 判定，
 * 为快速点击则忽略；否则才回调抽象方法 onViewClick() 处理正常的单次点击行为。
 */
public abstract class ViewClickListener implements View.OnClickListener {

    @Override
    public void onClick(View view) {
        // 快速点击（短时间重复）直接忽略，仅在非快速点击时执行业务逻辑
        if (!ClickThrottle.isRapidClick(view.getId())) {
            onViewClick(view);
        }
    }

    /**
     * 子类实现此方法来处理非快速点击的业务逻辑。
     *
     * @param view 被点击的控件
     */
    public abstract void onViewClick(View view);
}
