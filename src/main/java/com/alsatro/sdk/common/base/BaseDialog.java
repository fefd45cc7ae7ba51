/*
 * Base dialog with no title bar that, by default, neither the back key nor an outside tap can
 * dismiss. The one-argument constructor applies the bx_ads_dialog_style theme, and all three
 * constructors keep the application context in mContext. onCreate passes the window to DeviceInfo2
 * and sets the bx_ads_dialog_alpha_anim window animation. Clicks on views wired with customClick
 * reach onClick, and callers attach an AdEventHandler through setAdChainMetrics.
 */
package com.alsatro.sdk.common.base;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.alsatro.sdk.ads.R;
import com.alsatro.sdk.device.DeviceInfo2;
import com.alsatro.sdk.device.ViewClickListener;
import com.alsatro.sdk.R.AdEventHandler;

/**
 * @Description: Dialog 基类
 */
public class BaseDialog extends Dialog {

    protected ViewClickListener customClick =
            new ViewClickListener() {
                @Override
                public void onViewClick(View view) {
                    BaseDialog.this.onClick(view);
                }
            };
    protected Context mContext;
    protected AdEventHandler adChainMetrics;

    public void onClick(View view) {
    }

    public BaseDialog(Context context) {
        super(context, R.style.bx_ads_dialog_style);
        // The passed context must not be null; keeping only its application context means mContext
        // does not hold on to an activity.
        this.mContext = context.getApplicationContext();
    }

    public BaseDialog(Context context, int themeResId) {
        super(context, themeResId);
        this.mContext = context.getApplicationContext();
    }

    public BaseDialog(Context context, boolean cancelable,
                      DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        this.mContext = context.getApplicationContext();
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        DeviceInfo2.setCutoutShortEdges(getWindow());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        DeviceInfo2.keepImmersiveMode(getWindow());
        // Both flags are set after super.onCreate, so a subclass that wants a dismissible dialog
        // must re-enable them after calling super.
        setCanceledOnTouchOutside(false);
        setCancelable(false);
        if (getContext() != null && getWindow() != null) {
            getWindow().setWindowAnimations(R.style.bx_ads_dialog_alpha_anim);
        }
    }

    public String getTitle() {
        return "";
    }

    public void setAdChainMetrics(AdEventHandler adChainMetrics) {
        this.adChainMetrics = adChainMetrics;
    }
}
