/*
 * A vertical A–Z index bar. A touch's y position is mapped to one of 26 equal slices; the letter
 * is then reported to a listener, shown large in a centred dialog, and redrawn in bold. lastIndex
 * is shared between dispatchTouchEvent and onDraw: the touch path sets it to the current slice, or
 * to -1 on release, and calls invalidate, and onDraw reads it to pick the bold paint. The hint
 * dialog is built in init, which every constructor calls, so it exists before the first touch.
 */
package com.common.account.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.common.common.ActivityTracker;
import com.common.common.ScreenUtils;
import com.common.common.utils.DensityUtils;

import resource.ResourceUtils;

public class LoginSelectCnBar extends View {
    // 字母切换监听
    private OnLetterChangedListener listener;
    /**
     * Index of the letter last reported and drawn bold; -1 means none, so the first touch on a
     * valid letter always counts as a change.
     */
    private int lastIndex = -1;
    // 文本画笔
    private Paint letterPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint selectedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Context context;

    // 横屏时字号减小
    private int portraitAdjust(int sizeDp) {
        // In landscape the size drops by 2, so 10 dp becomes 8 dp.
        boolean portrait = ScreenUtils.isPortrait(ActivityTracker.getInstance().getTopActivity());
        // Orientation is read from the tracker's top activity, not from this view's context, and
        // is checked again on each draw.
        if (portrait) {
            return sizeDp;
        } else {
            return sizeDp - 2;
        }
    }

    // 手指点击，或者滑动提示弹框
    private HintDialog hintWindow;
    // 创建26字母
    private String[] letters = {"A", "B", "C", "D", "E", "F", "G", "H", "I",
            "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T",
            "U", "V", "W", "X", "Y", "Z"};

    public LoginSelectCnBar(Context context) {
        super(context);
        this.context = context;
        init(null);
    }

    public LoginSelectCnBar(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init(attrs);
    }

    public LoginSelectCnBar(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        init(attrs);
    }

    private void init(@Nullable AttributeSet attrs) {
        // Built here so the dialog is ready before any touch; it relies on the context field,
        // which each constructor sets just before calling init.
        hintWindow = new HintDialog(context);
    }


    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        final int action = event.getAction();
        final float y = event.getY();
        final int lastIdx = lastIndex;
        final OnLetterChangedListener listener = this.listener;
        // The height is split into 26 equal slices: with a height of 520 px, y = 130 gives 130 /
        // 520 * 26 = 6.5, truncated to 6, which is "G". A y at or past the bottom edge gives 26 or
        // more, and one far enough above the top gives a negative value; both are dropped below.
        final int currIdx = (int) (y / getHeight() * letters.length);
        switch (action) {
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Releasing or cancelling clears the selection, so onDraw paints every letter
                // plain, and it also closes the hint.
                lastIndex = -1;
                invalidate();
                if (hintWindow != null) {  //移除显示窗口
                    hintWindow.hideHint();
                }
                break;
            default:
                // Only a change of slice fires the listener and updates the dialog, so moving
                // within one letter's slice causes no repeated callbacks.
                if (lastIdx != currIdx) {
                    if (currIdx >= 0 && currIdx < letters.length) {
                        if (listener != null) {
                            listener.onLetterChanged(letters[currIdx]);
                        }
                        // 显示弹框提示
                        if (hintWindow != null) {
                            hintWindow.showHint(letters[currIdx]);
                        }
                        // Stored only for a valid index, so dragging outside the bar keeps the
                        // last letter bold until the finger lifts.
                        lastIndex = currIdx;
                        //重绘，到onDraw
                        invalidate();
                    }
                }
                break;
        }
        // Returning true claims every event of the gesture, including ACTION_DOWN, so later moves
        // and the final UP keep arriving here.
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // 获取所有字母高度
        final int height = getHeight();
        // 获取控件宽度
        final int width = getWidth();
        // 获取每个字母的高度
        final int singleHeight = height / letters.length;


        // 初始化画笔
        letterPaint.setColor(Color.BLACK);
        // 按屏幕密度适配字体大小
        letterPaint.setTextSize(DensityUtils.dp2px(context, portraitAdjust(10)));
        // Size and typeface are set again on every draw, so a rotation picked up by portraitAdjust
        // shows on the next redraw.
        letterPaint.setTypeface(Typeface.DEFAULT);


        // 初始化选中字母画笔
        selectedPaint.setColor(Color.BLACK);
        // Same size as the normal paint; the selected letter differs only by fake bold.
        selectedPaint.setTextSize(DensityUtils.dp2px(context, portraitAdjust(10)));
        selectedPaint.setTypeface(Typeface.DEFAULT);
        selectedPaint.setFakeBoldText(true);

        // 循环所有字母列表，获取y轴线距离文字底部的高度，以及每一个字母的起始x轴
        for (int i = 0; i < letters.length; i++) {
            String letter = letters[i];
            float startX = width / 2.0F - letterPaint.measureText(letter) / 2.0F;//参数是字母
            // The baseline sits at the bottom of slice i, so letter 0 has its baseline at
            // singleHeight and the last letter at 26 × singleHeight.
            float startY = singleHeight * i + singleHeight;
            // 选中的字母用粗体画笔绘制
            if (i == lastIndex) {
                // Centred with the bold paint's own measured width instead of startX.
                canvas.drawText(letter, width / 2.0F - selectedPaint.measureText(letter) / 2.0F, startY, selectedPaint);
            } else {
                // 绘制
                canvas.drawText(letter, startX, startY, letterPaint);
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }


    /**
     * Replaces any earlier listener; with null, the highlight and hint still work but no callback
     * fires.
     */
    public void setOnTouchingLetterChangedListener(
            OnLetterChangedListener listener) {
        this.listener = listener;
    }

    // 设置滑动监听事件接口
    public interface OnLetterChangedListener {
        void onLetterChanged(String letter);
    }


    /**
     * A small dialog that shows the current letter in 30 sp text, centred inside a rounded
     * container; as an inner class it uses the outer view's context for the dp conversion.
     */
    public class HintDialog {
        private Dialog dialog;
        private RelativeLayout container;
        private TextView hintText;

        public HintDialog(Context context) {
            int styleId = ResourceUtils.getIdentifier("style", "dialog");
            dialog = new Dialog(context, styleId);
            container = new RelativeLayout(context);
            hintText = new TextView(context);
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            lp.addRule(RelativeLayout.CENTER_IN_PARENT);
            container.addView(hintText, lp);
            container.setBackgroundResource(ResourceUtils.getIdentifier("drawable", "login_shape_round_bg_gray"));
            hintText.setTextColor(Color.BLACK);
            hintText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 30);
            // This gravity is replaced by CENTER through windowParams below.
            dialog.getWindow().setGravity(Gravity.BOTTOM);
            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            Window window = dialog.getWindow();
            window.getDecorView().setPadding(0, 0, 0, 0);
            WindowManager.LayoutParams windowParams = window.getAttributes();
            // The window is fixed at 60 × 60 dp whatever the text, with the text centred by the
            // CENTER_IN_PARENT rule.
            windowParams.width = DensityUtils.dp2px(LoginSelectCnBar.this.context, 60);
            windowParams.height = DensityUtils.dp2px(LoginSelectCnBar.this.context, 60);
            windowParams.gravity = Gravity.CENTER;
            window.setAttributes(windowParams);
            dialog.setContentView(container);
        }

        public void showHint(String hint) {
            if (hintText != null) {
                hintText.setText(hint);
            }
            // The isShowing check lets this run on every letter change: the text updates in place,
            // and the dialog is shown only once per gesture.
            if (dialog != null && !dialog.isShowing()) {
                dialog.show();

            }
        }

        public void hideHint() {
            // Dismisses only while showing, so an UP after a touch that never reached a valid
            // letter does nothing.
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
        }
    }
}
