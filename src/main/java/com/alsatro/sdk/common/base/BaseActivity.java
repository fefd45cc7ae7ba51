/*
 * Base full-screen Activity with no title bar. onCreate requests no title and sets the fullscreen
 * flag before calling super, then keeps the activity and its application context and passes the
 * window to DeviceInfo2. The cutout setting is applied once the window is attached, and each
 * finish is followed by UiUtils.applyAlphaTransition. Subclasses override onClick and set
 * customClick on their views, so clicks reach that override.
 */
package com.alsatro.sdk.common.base;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.Nullable;

import com.alsatro.sdk.device.DeviceInfo2;
import com.alsatro.sdk.device.UiUtils;
import com.alsatro.sdk.device.ViewClickListener;
import com.alsatro.sdk.R.AdEventHandler;

/**
 * @Description: Activity基类
 */
public class BaseActivity extends Activity {

    protected AdEventHandler adChainMetrics;
    protected Activity mActivity;
    protected Context mContext;

    protected ViewClickListener customClick =
            new ViewClickListener() {
                @Override
                public void onViewClick(View view) {
                    BaseActivity.this.onClick(view);
                }
            };

    public void onClick(View view) {}

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // Window features must be requested before any content is set, so this runs ahead of
        // super.onCreate and before any setContentView a subclass makes after it.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (getWindow() != null) {
            getWindow()
                    .setFlags(
                            WindowManager.LayoutParams.FLAG_FULLSCREEN,
                            WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        super.onCreate(savedInstanceState);
        mActivity = this;
        // mContext is the application context, not this activity; use mActivity where an activity
        // is needed.
        mContext = getApplicationContext();
        DeviceInfo2.keepImmersiveMode(getWindow());
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        DeviceInfo2.setCutoutShortEdges(getWindow());
    }


    @Override
    public void finish() {
        super.finish();
        UiUtils.applyAlphaTransition(this);
    }
}
