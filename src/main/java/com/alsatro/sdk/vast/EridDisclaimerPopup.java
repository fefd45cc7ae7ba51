/*
 * Sets up the ERID disclaimer UI inside an ad container from a bid's extension data. The
 * constructor sizes and fits a bottom disclaimer text view, then, when advertiser info exists,
 * wires an icon that opens a popup with that info and optional about and copy actions. The
 * constructor fills the view fields and calls setupIconPopup, which creates the popup and the
 * click listeners that read popupWindow at click time. dismissPopup closes the popup and clears
 * the fields, after which the icon's listener finds a null popupWindow and shows nothing. Each
 * stage catches its own failures and hides only the views it touches.
 */
package com.alsatro.sdk.vast;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alsatro.sdk.ad2.StopListener;
import com.alsatro.sdk.device.AdLogger;
import com.alsatro.sdk.device.DeviceInfo2;
import com.alsatro.sdk.device.UiUtils;
import com.alsatro.sdk.device.ViewClickListener;
import com.alsatro.sdk.mraid.MraidLogger;
import com.alsatro.sdk.ads.R;
import com.alsatro.sdk.common.proto.AdData;

public class EridDisclaimerPopup {
    /**
     * Created by setupIconPopup; null until then and again after dismissPopup, and every click
     * listener checks it for null before use.
     */
    public PopupWindow popupWindow;
    public TextView eridTextView;// 免责声明的文本内容
    /**
     * Looked up only when advertiser info is non-empty; while it is null, setupIconPopup logs and
     * returns without building the popup.
     */
    public ImageView eridIconView;// 弹出免责声明的图标
    public String logTag;// 日志Tag
    /**
     * Handed to AdClickUtils.openWebView when the about link in the popup is clicked.
     */
    public StopListener clickHandler;

    /**
     * Can be called repeatedly: once popupWindow is null the dismiss step is skipped and the
     * fields are just cleared again.
     */
    public void dismissPopup() {
        try {
            if (popupWindow != null && popupWindow.isShowing()) {
                popupWindow.dismiss();
            }
            popupWindow = null;
            eridIconView = null;
            eridTextView = null;
        } catch (WindowManager.BadTokenException e) {
            // The window manager raises BadTokenException when the popup's window token is no
            // longer valid; it is logged here rather than rethrown.
            AdLogger.logError(logTag + "popupWindow销毁系统级异常: " + e);
        } catch (Throwable throwable) {
            MraidLogger.logError(new StringBuilder(), logTag, "popupWindow销毁异常: ", throwable);
        }
    }

    /**
     * logTag and clickHandler are stored before the null check so later logging has them even when
     * setup is skipped. With a null context, container or bid, nothing else is set and both views
     * keep the visibility they had in the layout.
     */
    public EridDisclaimerPopup(Context context, View adContainer, AdData.BidResponse.SeatBid.Bid bid, String logTag, StopListener clickHandler) {
        try {
            this.logTag = logTag;
            this.clickHandler = clickHandler;
            if (context == null || adContainer == null || bid == null) {
                AdLogger.logError(logTag + "对象为空,不处理ERID逻辑");
                return;
            }
            final AdData.BidResponse.SeatBid.Bid.BidExt bidExt = bid.getExt();
            // 底部文案
            try {
                // The disclaimer block has its own try so that a failure here hides only the text
                // view, and the ERID icon block below still runs.
                AdData.BidResponse.SeatBid.Bid.BidExt.Disclaimer disclaimer = bidExt.getDisclaimer();
                final int percent = disclaimer.getPercent();
                final String text = disclaimer.getText();
                // 高度占比 > 0 && 文案不为空 才显示
                if (percent > 0 && !TextUtils.isEmpty(text)) {
                    eridTextView = adContainer.findViewById(R.id.bx_ads_erid_text);
                    if (eridTextView != null) {
                        // The height is a whole-number percentage of the screen height, divided
                        // first: a 2000 px screen with percent 5 gives 2000 / 100 * 5 = 100 px,
                        // while 1999 px gives 19 * 5 = 95 px because the division truncates; a
                        // screen under 100 px gives 0 and the layout height is kept.
                        int adTextHeight = DeviceInfo2.getScreenHeight(context) / 100 * percent;
                        if (adTextHeight > 0) {
                            ViewGroup.LayoutParams layoutParams = eridTextView.getLayoutParams();
                            if (layoutParams != null) {
                                layoutParams.height = adTextHeight;
                                eridTextView.setLayoutParams(layoutParams);
                            }
                        }
                        // 设置自动缩放文本
                        eridTextView.setText(text);
                        Paint paint = eridTextView.getPaint();// 获取文本占用宽度
                        Resources resources = context.getResources();// 获取资源文件
                        if (paint != null && resources != null) {
                            // The fit is measured against the full screen width minus the view's
                            // horizontal padding, so the text is sized as if the view spans the
                            // screen.
                            float maxWidth = DeviceInfo2.getScreenWidth(context) - eridTextView.getPaddingLeft() - eridTextView.getPaddingRight();// 屏幕宽度 - 左右内边距
                            float minSizePixels = resources.getDimension(R.dimen.bx_sdk_text_erid_min_size);
                            float maxSizePixels = resources.getDimension(R.dimen.bx_sdk_text_erid_max_size);
                            float minSize = minSizePixels;
                            float maxSize = maxSizePixels;
                            // 计算几次后就可以无限接近真实结果了
                            while (maxSize - minSize > 1) {
                                float size = (minSize + maxSize) / 2;
                                // This changes the view's own Paint; the size left on it is
                                // replaced by the setTextSize call below.
                                paint.setTextSize(size);// 通过不断变化画笔中字体尺寸,来实现自动缩放效果
                                float measureText = paint.measureText(text);// 检测指定字号下文本占用的宽度/长度
                                if (measureText > maxWidth) {// 不停的压缩范围,来匹配正确的字号
                                    maxSize = size; // 存储的是上一个值
                                } else {
                                    minSize = size;
                                }
                            }
                            // 设置正确的字号
                            eridTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, minSize);
                        }
                        // Shown even when no layout params or paint were available, in which case
                        // the text keeps its layout-defined height or size.
                        UiUtils.showView(eridTextView);
                    }
                }

            } catch (Throwable throwable) {
                AdLogger.logError(logTag + "底部的免责声明初始化异常: " + throwable);
                // Hides the text view so a half-configured disclaimer is not left on screen.
                UiUtils.hideView(eridTextView);
            }
            // ERID 详情
            try {
                String advertiserinfo = bidExt.getAdvertiserinfo();
                if (!TextUtils.isEmpty(advertiserinfo)) {
                    // The icon view is stored before setupIconPopup because that method reads the
                    // field rather than a parameter; if the layout has no such view,
                    // setupIconPopup logs and returns without showing anything.
                    eridIconView = adContainer.findViewById(R.id.bx_ads_erid_icon);
                    setupIconPopup(context, advertiserinfo, bidExt.getAboutAdvertiserLink());
                }
            } catch (Throwable throwable) {
                AdLogger.logError(logTag + "ERID 初始化异常: " + throwable);
                UiUtils.hideView(eridIconView);
            }

        } catch (Throwable throwable) {
            // Catches failures outside the two inner blocks, such as reading bid.getExt(), and
            // hides both views.
            AdLogger.logError(logTag + "初始化异常: " + throwable);
            UiUtils.hideView(eridIconView);
            UiUtils.hideView(eridTextView);
        }

    }


    /**
     * Requires eridIconView to be set first. Builds the popup from the disclaimer layout holding
     * the advertiser info text and, only when aboutUrl is non-empty, shows about and copy actions
     * for that URL. The icon is shown only after all listeners are attached, and any failure hides
     * it instead.
     */
    public final void setupIconPopup(Context context, String advertiserInfo, String aboutUrl) {
        try {
            boolean hasContext = context != null;
            boolean hasIconView = eridIconView != null;
            if (!hasContext || !hasIconView) {
                AdLogger.logError(logTag + "Icon显示失败,context是否为空: " + (context == null) + " ,icon是否为空: " + (eridIconView == null));
                return;
            }

            View popView = LayoutInflater.from(context).inflate(R.layout.bx_ads_disclaimer, null);
            // The final true makes the popup focusable; together with outside touches enabled, a
            // touch outside the popup dismisses it.
            popupWindow = new PopupWindow(popView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
            popupWindow.setOutsideTouchable(true);
            popupWindow.setFocusable(true);
            TextView infoView = popView.findViewById(R.id.bx_ads_erid_info);
            infoView.setText(advertiserInfo);
            // With an empty aboutUrl the about and copy views keep their layout visibility and get
            // no listeners.
            if (!TextUtils.isEmpty(aboutUrl)) {
                final TextView aboutView = popView.findViewById(R.id.bx_ads_erid_about);

                UiUtils.showView(aboutView);
                aboutView.setOnClickListener(new ViewClickListener() {
                    @Override
                    public void onViewClick(View v) {
                        // Opens the link with the constructor's clickHandler, then closes the
                        // popup; the copy action below does the same after copying the URL to the
                        // clipboard.
                        AdClickUtils.openWebView(context, aboutUrl, clickHandler, null);
                        if (popupWindow != null) {
                            popupWindow.dismiss();
                        }
                    }
                });

                final TextView copyView = popView.findViewById(R.id.bx_ads_erid_copy);
                UiUtils.showView(copyView);
                copyView.setOnClickListener(new ViewClickListener() {
                    @Override
                    public void onViewClick(View v) {
                        UiUtils.copyToClipboard(context, aboutUrl);
                        if (popupWindow != null) {
                            popupWindow.dismiss();
                        }
                    }
                });

            }

            // Offsets are converted from dp to px so placement matches on every density: the popup
            // is anchored below the icon, shifted 60 dp left by the negated x offset and 5 dp
            // down.
            int PopupWindowXOff = UiUtils.dpToPx(context, 60f);
            int PopupWindowYOff = UiUtils.dpToPx(context, 5f);
            eridIconView.setOnClickListener(new ViewClickListener() {
                @Override
                public void onViewClick(View v) {

                    try {
                        // The popup is shown only when it is not already open, and after
                        // dismissPopup the null field makes a tap on the icon do nothing.
                        if (popupWindow != null && !popupWindow.isShowing()) {
                            popupWindow.showAsDropDown(v, -PopupWindowXOff, PopupWindowYOff);
                            DeviceInfo2.setImmersiveFlags(popupWindow.getContentView());// 保持全屏
                        }
                    } catch (Throwable throwable) {
                        MraidLogger.logError(new StringBuilder(), logTag, "PopWindow弹出异常: ", throwable);
                    }

                }
            });

            UiUtils.showView(eridIconView);
        } catch (Throwable throwable) {
            MraidLogger.logError(new StringBuilder(), logTag, "PopWindow初始化异常: ", throwable);
            UiUtils.hideView(eridIconView);
        }
    }


}
