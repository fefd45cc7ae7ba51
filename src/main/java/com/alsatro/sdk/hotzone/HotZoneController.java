/*
 * Sizes and wires the touch areas of an ad's close and skip controls. initSizes derives pixel
 * sizes from the ad's dp size and centers each area and its surrounding trigger layer on its
 * container; bindListeners then installs the touch handlers. A tap on an area goes straight to the
 * Listener. The first tap on a trigger layer instead enlarges the matching area to the stored
 * trigger size, hides the layer and sets the closed or skipped flag, and closed is later passed to
 * onCloseClick. All positioning runs in tasks posted to the view's parent, so it uses screen
 * positions measured when the task runs.
 */
package com.alsatro.sdk.hotzone;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.alsatro.sdk.device.AdLogger;
import com.alsatro.sdk.device.UiUtils;
import com.alsatro.sdk.mraid.MraidLogger;

/**
 * 热区与展开触发层控制器。
 */
public class HotZoneController {
    /** 尺寸默认值（百分比基） */
    public static final int SIZE_PERCENT = 30;   // 基础区域尺寸占宽高的百分比
    public static final int MARGIN_SCALE = 2;
    public static final int TRIGGER_SCALE = 2;    // 触发层尺寸为热区尺寸的倍数

    /**
     * Callbacks run on the touch's ACTION_DOWN; exceptions they throw are caught and logged, not
     * rethrown.
     */
    public interface Listener {
        /**
         * 关闭按钮点击（expanded 为是否已展开）
         */
        void onCloseClick(boolean expanded);

        /**
         * 跳过按钮点击
         */
        void onSkipClick();
    }

    public final Context context;
    public final String tag;
    public final View closeArea;       // 关闭可点击区域（触摸范围更大）
    public final View closeTrigger;    // 关闭扩展触发层（覆盖层）
    public final View skipArea;        // 跳过可点击区域
    public final View skipTrigger;     // 跳过扩展触发层（上层）
    public final FrameLayout closeContainer;
    public final FrameLayout skipContainer;
    public final Listener listener;

    /**
     * Sizes are 0 until initSizes runs. The trigger sizes are the enlarged area sizes applied on
     * the first trigger tap, not the size of the trigger layer itself.
     */
    public int closeZoneSize;          // 关闭区域尺寸（px）
    public int skipZoneSize;           // 跳过区域尺寸（px）
    public int closeTriggerSize;       // 触发后关闭热区扩大尺寸（px）
    public int skipTriggerSize;        // 触发后跳过热区扩大尺寸（px）

    /**
     * Set by the first DOWN on the matching trigger layer and never cleared in this class; closed
     * is passed to onCloseClick as the expanded flag.
     */
    public boolean closed;   // 已触发关闭扩展
    public boolean skipped;   // 已触发跳过扩展

    public HotZoneController(Context context,
                             String tag,
                             View closeArea,
                             View closeTrigger,
                             FrameLayout closeContainer,
                             Listener listener) {
        // Close-only setup: the skip views and skip container are null, so every skip sizing and
        // binding call returns without effect.
        this(context, tag, closeArea, closeTrigger, null, null, closeContainer, null, listener);
    }

    /**
     * 构造方法，初始化控制器所需的视图与监听器。
     *
     * @param context          上下文
     * @param tag              日志 TAG 标识
     * @param closeArea        关闭点击区域
     * @param closeTrigger     关闭扩展触发层
     * @param skipArea         跳过点击区域
     * @param skipTrigger      跳过扩展触发层
     * @param closeContainer   关闭区域所在容器（用于计算中心）
     * @param skipContainer    跳过区域所在容器（用于计算中心）
     * @param listener         点击事件监听回调
     */
    public HotZoneController(Context context,
                             String tag,
                             View closeArea,
                             View closeTrigger,
                             View skipArea,
                             View skipTrigger,
                             FrameLayout closeContainer,
                             FrameLayout skipContainer,
                             Listener listener) {
        this.context = context;
        this.tag = tag;
        this.closeArea = closeArea;
        this.closeTrigger = closeTrigger;
        this.skipArea = skipArea;
        this.skipTrigger = skipTrigger;

        this.closeContainer = closeContainer;
        this.skipContainer = skipContainer;
        this.listener = listener;
    }

    /**
     * 初始化尺寸并设置可点击区域与可见性。
     *
     * @param adWidthDp  广告自身宽（dp）
     * @param adHeightDp 广告自身高（dp）
     */
    public void initSizes(int adWidthDp, int adHeightDp) {
        // 基础区域基于宽高的百分比；扩大后尺寸取高度百分比
        closeZoneSize = UiUtils.dpToPx(context, adWidthDp * SIZE_PERCENT / 100);
        // Integer math on dp values: a 320x480 dp ad gives 320*30/100 = 96 dp for the area and
        // 480*30/100 = 144 dp for the enlarged size, and both are then converted to px.
        closeTriggerSize = UiUtils.dpToPx(context, adHeightDp * SIZE_PERCENT / 100);
        skipZoneSize = closeZoneSize;
        skipTriggerSize = closeTriggerSize;
        // Both skip values copy the close values, so the close and skip areas start out the same
        // size.
        setCloseZoneSize(skipZoneSize);
        // The trigger layer is TRIGGER_SCALE times the area size (192 dp in the example above),
        // independent of the height-based trigger size.
        setCloseTriggerSize(closeZoneSize * TRIGGER_SCALE);
        setSkipZoneSize(skipZoneSize);
        setSkipTriggerSize(skipZoneSize * TRIGGER_SCALE);
        // Both layers end up hidden after sizing; showing them again goes through
        // toggleTriggerVisibility with visible set to true.
        toggleTriggerVisibility(closeTrigger, false);
        toggleTriggerVisibility(skipTrigger, false);
    }

    /**
     * 绑定跳过热区与关闭热区的 Touch 监听。
     * 注意：热区为触摸即响应（ACTION_DOWN 返回 true 防止事件穿透）。
     */
    public void bindListeners() {
        // Each call installs its own listener and returns early for a null view, so close-only
        // controllers bind just the close views.
        bindSkipArea();
        bindSkipTrigger();
        bindCloseZone();
        bindCloseTrigger();
    }

    /**
     * 跳过按钮点击热区绑定。
     */
    public final void bindSkipArea() {
        if (skipArea == null) {
            return;
        }
        skipArea.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                // Only ACTION_DOWN reports the tap; later MOVE and UP events return false.
                if (event.getAction() != MotionEvent.ACTION_DOWN) {
                    return false;
                }
                try {
                    if (listener != null) {
                        listener.onSkipClick();
                    }
                } catch (Throwable t) {
                    MraidLogger.logError(new StringBuilder(), tag, "跳过按钮热区点击异常: ", t);
                }
                // Returning true on DOWN makes this view take the rest of the gesture, even when
                // the listener threw.
                return true;
            }
        });
    }

    /**
     * 跳过扩展触发层绑定（一次性触发）。
     */
    public final void bindSkipTrigger() {
        if (skipTrigger == null) {
            return;
        }
        skipTrigger.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                if (event.getAction() != MotionEvent.ACTION_DOWN) {
                    return false;
                }
                // One-shot: after the first DOWN, further taps on this layer are ignored.
                if (skipped) {
                    return false;
                }
                try {
                    // The flag is set before resizing, so a failed resize still counts as
                    // triggered and the layer will not retry.
                    skipped = true;
                    applySkipZoneSize(HotZoneController.this, skipTriggerSize);
                    toggleTriggerVisibility(skipTrigger, false);
                    AdLogger.logDebug(tag + "点击跳过外围触发层，激活跳过扩大热区并隐藏触发层");
                } catch (Throwable t) {
                    MraidLogger.logError(new StringBuilder(), tag, "跳过外围触发层点击异常: ", t);
                }
                // Returns false even after handling, so this listener does not consume the DOWN.
                return false;
            }
        });
    }

    /**
     * Grows the skip area around the skip container's center. The resize is posted, so it takes
     * effect only when the parent's queue runs.
     */
    public static void applySkipZoneSize(HotZoneController c, int size) {    // 内部：设置跳过热区尺寸
        c.resizeTriggerAroundView(c.skipArea, c.skipContainer, size, "跳过热区 设置失败");
    }

    /**
     * 关闭按钮点击热区绑定。
     */
    public final void bindCloseZone() {
        if (closeArea == null) {
            return;
        }
        closeArea.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                if (event.getAction() != MotionEvent.ACTION_DOWN) {
                    return false;
                }
                try {
                    if (listener != null) {
                        // closed tells the listener whether the close trigger layer has already
                        // been tapped.
                        listener.onCloseClick(closed);
                    }
                } catch (Throwable t) {
                    MraidLogger.logError(new StringBuilder(), tag, "关闭按钮点击异常: ", t);
                }
                return true;
            }
        });
    }

    /**
     * 关闭扩展触发层绑定（一次性触发）。
     */
    public final void bindCloseTrigger() {
        if (closeTrigger == null) {
            return;
        }
        closeTrigger.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                if (event.getAction() != MotionEvent.ACTION_DOWN) {
                    return false;
                }
                if (closed) {
                    return false;
                }
                try {
                    // As with skip, the flag is set first, so an exception in resizing still
                    // leaves the layer spent.
                    closed = true;
                    applyCloseZoneSize(HotZoneController.this, closeTriggerSize);
                    toggleTriggerVisibility(closeTrigger, false);
                    AdLogger.logDebug(tag + "点击关闭外围触发层，激活关闭扩大热区并隐藏触发层");
                } catch (Throwable t) {
                    MraidLogger.logError(new StringBuilder(), tag, "关闭外围触发层点击异常: ", t);
                }
                // Not consumed here, just like the skip trigger.
                return false;
            }
        });
    }

    /**
     * Called by the close trigger handler with closeTriggerSize to grow the area in place around
     * the same center.
     */
    public static void applyCloseZoneSize(HotZoneController c, int size) {   // 内部：设置关闭热区尺寸
        c.resizeTriggerAroundView(c.closeArea, c.closeContainer, size, "关闭热区 设置失败");
    }

    /**
     * 显示/隐藏扩展触发层，并输出调试信息。
     *
     * @param trigger 触发层视图
     * @param visible 是否显示
     */
    public final void toggleTriggerVisibility(View trigger, boolean visible) {
        // Null layers, as in close-only setups, are ignored.
        if (trigger == null) {
            return;
        }
        if (visible) {
            UiUtils.showView(trigger);
            AdLogger.logDebug(new StringBuilder().append(tag).append("expandTrigger show: ").append(trigger.getId()).toString());
        } else {
            UiUtils.hideView(trigger);
            AdLogger.logDebug(new StringBuilder().append(tag).append("expandTrigger hide: ").append(trigger.getId()).toString());
        }
    }

    /**
     * 设置关闭扩展触发层尺寸并按容器居中定位。
     *
     * @param sizePx 尺寸（px）
     */
    public final void setCloseTriggerSize(int sizePx) {
        resizeTriggerAroundView(closeTrigger, closeContainer, sizePx, "关闭外围触发层 设置失败");
    }

    /**
     * 设置关闭可点击区域尺寸并按容器居中定位。
     *
     * @param sizePx 尺寸（px）
     */
    public final void setCloseZoneSize(int sizePx) {
        resizeTriggerAroundView(closeArea, closeContainer, sizePx, "关闭热区 设置失败");
    }

    /**
     * 设置跳过可点击区域尺寸并按容器居中定位。
     *
     * @param sizePx 尺寸（px）
     */
    public final void setSkipZoneSize(int sizePx) {
        resizeTriggerAroundView(skipArea, skipContainer, sizePx, "跳过热区 设置失败");
    }

    /**
     * 设置跳过扩展触发层尺寸并按容器居中定位。
     *
     * @param sizePx 尺寸（px）
     */
    public final void setSkipTriggerSize(int sizePx) {
        resizeTriggerAroundView(skipTrigger, skipContainer, sizePx, "跳过外围触发层 设置失败");
    }

    /**
     * 通用：将触发层按容器中心对齐并设置尺寸。
     *
     * @param trigger   触发层视图
     * @param container 容器（用于获取中心坐标系）
     * @param sizePx    目标尺寸（px）
     * @param errorMsg  异常日志后缀
     */
    public final void resizeTriggerAroundView(final View trigger, final View container, final int sizePx, final String errorMsg) {
        // A null view or container, or a size of 0 or below (as when called before initSizes),
        // leaves the layout unchanged.
        if (trigger == null || container == null || sizePx <= 0) {
            return;
        }
        // Margins are computed relative to the view's own parent, so a view with no parent yet is
        // skipped.
        final View parent = (View) trigger.getParent();
        if (parent == null) {
            return;
        }
        // Posted so that locations and container size are read when the parent's queue runs rather
        // than during this call.
        parent.post(new Runnable() {
            @Override
            public void run() {
                try {
                    int[] parentLoc = new int[2];
                    int[] containerLoc = new int[2];
                    parent.getLocationOnScreen(parentLoc);
                    container.getLocationOnScreen(containerLoc);
                    // Container center in parent coordinates: a parent at (0,100) on screen and a
                    // 60x40 container at (200,300) give the center (230,220).
                    int centerX = containerLoc[0] - parentLoc[0] + container.getWidth() / 2;
                    int centerY = containerLoc[1] - parentLoc[1] + container.getHeight() / 2;
                    // The cast expects FrameLayout params; any other LayoutParams type throws, and
                    // the catch below only logs errorMsg.
                    FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) trigger.getLayoutParams();
                    if (lp == null) {
                        lp = new FrameLayout.LayoutParams(sizePx, sizePx);
                    }
                    lp.width = sizePx;
                    lp.height = sizePx;
                    // The margins put the square's center on the container center: a size of 96
                    // around (230,220) gives left 182 and top 172.
                    lp.leftMargin = centerX - sizePx / 2;
                    lp.topMargin = centerY - sizePx / 2;
                    trigger.setLayoutParams(lp);
                } catch (Throwable ignore) {
                    AdLogger.logDebug(tag + errorMsg);
                }
            }
        });
    }
}
