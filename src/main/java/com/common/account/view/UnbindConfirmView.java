/*
 * A confirmation panel for unbinding, added over the current top activity together with a
 * full-screen dimming mask that swallows touches. Each show builds the whole layout from scratch:
 * an icon, a title, a row holding the listener's named image, the given content text and a small
 * 10 dp tag, and then cancel and confirm buttons. setListener must be called with an
 * UnbindListener before show, because the row's image name is read from the listener with no null
 * check. Cancel notifies the listener and removes both panel and mask; confirm only notifies and
 * leaves removal to finish(). isDismissed reports whether removal has run.
 */
package com.common.account.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.common.account.core.DismissableView;
import com.common.account.utils.LocaleStrings;
import com.common.common.ActivityTracker;
import com.common.common.utils.DensityUtils;

import listener.Listener;
import listener.UnbindListener;
import resource.ResourceUtils;

public class UnbindConfirmView extends RelativeLayout implements DismissableView {
    private UnbindListener listener;
    /**
     * False from construction and from each show; set true once removeSelf has run, whether
     * through cancel or finish.
     */
    private boolean dismissed;
    /**
     * Added to the activity content apart from this view, so removeSelf has to detach it on its
     * own.
     */
    private RelativeLayout maskLayout;

    /**
     * Only the tag is set here; no child views exist until show.
     */
    public UnbindConfirmView(Context context, String tag) {
        super(context);
        this.dismissed = false;
        setTag(tag);
    }

    // 半透明遮罩，拦截所有触摸事件
    @SuppressLint("ClickableViewAccessibility")
    private void addMask(Activity activity) {
        maskLayout = new RelativeLayout(activity);
        maskLayout.setBackgroundColor(Color.argb(160, 0, 0, 0));
        // Consuming every touch keeps taps from reaching the activity underneath while the panel
        // is open; alpha 160 of 255 gives the dimming.
        maskLayout.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // Added before the panel itself, so the panel stacks above the mask in the content frame.
        activity.addContentView(maskLayout, lp);
    }

    private void removeSelf() {
        // Children are cleared because each show adds a fresh set; without this, a later show
        // would stack a second copy.
        removeAllViews();
        ViewGroup parent = (ViewGroup) getParent();
        if (parent != null) {
            parent.removeView(this);
        }
        if (maskLayout != null) {
            // Each removal is guarded by a parent check, so a second call, or one before any show,
            // only sets dismissed.
            ViewGroup maskParent = (ViewGroup) maskLayout.getParent();
            if (maskParent != null) {
                maskParent.removeView(maskLayout);
            }
        }
        this.dismissed = true;
    }

    @Override
    public void finish() {
        removeSelf();
    }

    public void showUnbindContent(String content) {
        Activity topActivity = ActivityTracker.getInstance().getTopActivity();
        // With no live top activity, nothing is added and dismissed keeps its value.
        if (topActivity == null || topActivity.isFinishing()) {
            return;
        }
        // Reset before adding views, so isDismissed reports false while the panel is up.
        dismissed = false;
        addMask(topActivity);
        int bgId = ResourceUtils.getIdentifier("drawable", "login_shape_round_bg_white");
        this.setBackgroundResource(bgId);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp.width = DensityUtils.dp2px(topActivity, 360);
        lp.height = DensityUtils.dp2px(topActivity, 320);
        lp.gravity = Gravity.CENTER;
        // The panel is 360 × 320 dp, centred in the content frame above the mask added just
        // before.
        topActivity.addContentView(this, lp);

        // 提示
        ImageView imgTip = new ImageView(topActivity);
        // Fixed ids let the BELOW rules of the title and the row refer to these views.
        imgTip.setId(10009);
        int imgTipId = ResourceUtils.getIdentifier("drawable", "login_notice_blue");
        imgTip.setBackgroundResource(imgTipId);
        LayoutParams imgTipLP = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        imgTipLP.addRule(RelativeLayout.CENTER_HORIZONTAL);
        imgTipLP.width = DensityUtils.dp2px(topActivity, 60);
        imgTipLP.height = DensityUtils.dp2px(topActivity, 60);
        imgTipLP.setMargins(0, DensityUtils.dp2px(topActivity, 30), 0, 0);
        addView(imgTip, imgTipLP);

        TextView tvTitle = new TextView(topActivity);
        tvTitle.setId(10010);
        tvTitle.setText(LocaleStrings.getInstance().getString("jh_dl_qd_unbind"));
        tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        tvTitle.setTextColor(Color.parseColor("#000000"));
        RelativeLayout.LayoutParams tvTitleLP = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        tvTitleLP.addRule(RelativeLayout.CENTER_HORIZONTAL);
        tvTitleLP.addRule(RelativeLayout.BELOW, imgTip.getId());
        tvTitleLP.setMargins(DensityUtils.dp2px(topActivity, 20), DensityUtils.dp2px(topActivity, 24), DensityUtils.dp2px(topActivity, 20), 0);
        addView(tvTitle, tvTitleLP);

        LinearLayout layout = new LinearLayout(topActivity);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        int layoutBgId = ResourceUtils.getIdentifier("drawable", "login_shape_round_bg_gray");
        layout.setBackgroundResource(layoutBgId);
        RelativeLayout.LayoutParams layoutLP = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        layoutLP.height = DensityUtils.dp2px(topActivity, 50);
        layoutLP.addRule(RelativeLayout.CENTER_VERTICAL);
        layoutLP.addRule(RelativeLayout.BELOW, tvTitle.getId());
        layoutLP.setMargins(DensityUtils.dp2px(topActivity, 30), DensityUtils.dp2px(topActivity, 20), DensityUtils.dp2px(topActivity, 30), 0);
        // The row is 50 dp tall, 20 dp below the title, with 30 dp margins on each side.
        addView(layout, layoutLP);


        ImageView itemLogo = new ImageView(topActivity);
        // The drawable name comes from the listener, so a non-null listener must already be set
        // here.
        int logoId = ResourceUtils.getIdentifier("drawable", listener.unbindImg());
        itemLogo.setBackgroundResource(logoId);
        LinearLayout.LayoutParams itemLogoLP = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        itemLogoLP.gravity = Gravity.CENTER_VERTICAL;
        itemLogoLP.height = DensityUtils.dp2px(topActivity, 30);
        itemLogoLP.width = DensityUtils.dp2px(topActivity, 30);
        itemLogoLP.setMargins(DensityUtils.dp2px(topActivity, 12), 0, 0, 0);
        layout.addView(itemLogo, itemLogoLP);


        TextView itemText = new TextView(topActivity);
        itemText.setGravity(Gravity.CENTER_VERTICAL);
        itemText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        itemText.setSingleLine(true);
        itemText.setEllipsize(TextUtils.TruncateAt.END);//保证始终是单行 超出显示...
        itemText.setMaxEms(10);//TextView的最大宽度为10个字母宽度
        itemText.setText(content);
        itemText.setTextColor(Color.BLACK);
        LinearLayout.LayoutParams itemTextLP = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        itemTextLP.gravity = Gravity.CENTER_VERTICAL;
        // With weight 1, the text takes the space left between the logo and the tag, while single
        // line and end ellipsis trim long content.
        itemTextLP.weight = 1;
        itemTextLP.setMargins(DensityUtils.dp2px(topActivity, 6), 0, 0, 0);
        layout.addView(itemText, itemTextLP);


        TextView itemTag = new TextView(topActivity);
        itemTag.setGravity(Gravity.CENTER_VERTICAL);
        int tagId = ResourceUtils.getIdentifier("drawable", "login_shape_round_bg_red");
        itemTag.setBackgroundResource(tagId);
        LinearLayout.LayoutParams itemTagLP = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        itemTagLP.gravity = Gravity.CENTER_VERTICAL;
        itemTagLP.width = DensityUtils.dp2px(topActivity, 10);
        itemTagLP.height = DensityUtils.dp2px(topActivity, 10);
        // The tag is a fixed 10 dp square kept 20 dp from the row's right edge.
        itemTagLP.setMargins(0, 0, DensityUtils.dp2px(topActivity, 20), 0);
        layout.addView(itemTag, itemTagLP);

        // 取消
        Button cancelButton = new Button(topActivity);
        cancelButton.setPadding(0, 0, 0, 0); //去掉内边距
        int cancelBgId = ResourceUtils.getIdentifier("drawable", "login_shape_round_bg_gray");
        cancelButton.setBackgroundResource(cancelBgId);
        // Cancel both notifies the listener and tears down the panel and mask itself.
        cancelButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onDisMiss();
                }
                removeSelf();
            }
        });
        cancelButton.setText(LocaleStrings.getInstance().getString("jh_zx_check_can"));
        cancelButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        cancelButton.setGravity(Gravity.CENTER);
        cancelButton.setTextColor(Color.parseColor("#95979D"));
        RelativeLayout.LayoutParams cancelButtonLP = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // Each button is 150 dp wide with a 20 dp side margin, so 20 + 150 + 20 + 150 + 20 = 360
        // dp fills the panel width exactly.
        cancelButtonLP.width = DensityUtils.dp2px(topActivity, 150);
        cancelButtonLP.height = DensityUtils.dp2px(topActivity, 44);
        cancelButtonLP.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        cancelButtonLP.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        cancelButtonLP.setMargins(DensityUtils.dp2px(topActivity, 20), 0, 0, DensityUtils.dp2px(topActivity, 20));
        addView(cancelButton, cancelButtonLP);

        // 确定
        Button confirmButton = new Button(topActivity);
        confirmButton.setPadding(0, 0, 0, 0); //去掉内边距
        int confirmBgId = ResourceUtils.getIdentifier("drawable", "login_shape_round_bg_blue");
        confirmButton.setBackgroundResource(confirmBgId);
        // Confirm only notifies; the panel and mask stay on screen until finish() is called.
        confirmButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onConfirm();
                }
            }
        });
        confirmButton.setText(LocaleStrings.getInstance().getString("jh_logout_conf"));
        confirmButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        confirmButton.setGravity(Gravity.CENTER);
        confirmButton.setTextColor(Color.WHITE);
        RelativeLayout.LayoutParams confirmButtonLP = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        confirmButtonLP.width = DensityUtils.dp2px(topActivity, 150);
        confirmButtonLP.height = DensityUtils.dp2px(topActivity, 44);
        confirmButtonLP.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        confirmButtonLP.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        confirmButtonLP.setMargins(0, 0, DensityUtils.dp2px(topActivity, 20), DensityUtils.dp2px(topActivity, 20));
        addView(confirmButton, confirmButtonLP);
    }

    @Override
    public void show(String content) {
        // Each call builds a new mask and a new set of child views from scratch.
        showUnbindContent(content);
    }

    @Override
    public void setListener(Listener listener) {
        // The cast requires an UnbindListener; any other Listener type throws ClassCastException
        // here.
        this.listener = (UnbindListener) listener;
    }

    @Override
    public boolean isDismissed() {
        return dismissed;
    }
}
