/*
 * Runs an endless float-and-scale pulse on a view and keeps one ValueAnimator per view in a
 * WeakHashMap, so the map does not keep views alive. startAnimation first stops any pulse already
 * on the view. It then builds a 0→1→0 animator whose value drives both the upward shift and the
 * scale, registers it, and listens for attach changes so a pulse that a detach stopped restarts
 * with the same parameters on reattach. stop cancels the animator, strips its listeners,
 * unregisters it, and resets translation and scale.
 */
package com.alsatro.sdk.device;

import android.animation.ValueAnimator;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;

import java.util.WeakHashMap;

import com.alsatro.sdk.log.ErrorLogger;

/**
 * HeartbeatAnimator - 心跳动画工具类。
 *
 * 负责启动/停止视图的"上下浮动+缩放"心跳效果。
 */
public class HeartbeatAnimator {


    public static final String LOG_TAG = "AnimationUtils->";
    /**
     * isRunning, stop and the attach listener find a view's animator only through this map.
     */
    public static final WeakHashMap<View, ValueAnimator> animators = new WeakHashMap<>();


    /**
     * 检查心跳动画是否正在运行
     *
     * @param view 目标视图
     * @return true 如果动画正在运行
     */
    public static boolean isRunning(final View view) {
        // Returns false for views with no registered animator, including views whose pulse a
        // detach has stopped.
        if (view == null) return false;

        try {
            ValueAnimator animator = animators.get(view);
            if (animator != null) {
                return animator.isRunning();
            }
        } catch (Throwable e) {
            ErrorLogger.log("AnimationUtils->检查心跳动画状态异常: ", e);
        }
        return false;
    }

    /**
     * 启动视图浮动+缩放心跳动画
     * 轻微的上下浮动（8dp幅度）+ 1.05倍缩放，节奏舒缓，模拟心脏一舒一张
     *
     * @param view 要添加心跳效果的视图
     */
    public static void start(final View view) {
        // Defaults: 8 dp rise, 1.05 scale and 1000 ms per half, so a full rise-and-fall cycle
        // takes 2000 ms.
        startAnimation(view, 8.0f, 1.05f, 1000);
    }

    /**
     * 启动上下浮动+缩放心跳效果（自定义缩放比例）
     *
     * @param view          目标视图
     * @param maxDistanceDp 最大浮动距离（dp）
     * @param scale         缩放比例（1.0f 表示不缩放，1.05f 表示放大5%）
     * @param duration      动画时长（毫秒），一个完整的上下循环为其两倍
     */
    public static void startAnimation(final View view, final float maxDistanceDp, final float scale, final long duration) {
        if (view == null) {
            AdLogger.logError(LOG_TAG + "View 为空，无法启动心跳动画");
            return;
        }
        try {
            // 先停止之前的动画
            stop(view);

            // Converts dp to pixels; at density 2.75 the default 8 dp gives 22 px.
            float density = view.getContext().getResources().getDisplayMetrics().density;
            final float translation = maxDistanceDp * density;//计算浮动距离

            // 创建属性动画：0 → 1 → 0（缓和状态→上升→下降），用浮动进度同步控制位移与缩放
            ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f, 0f);
            // The 0→1→0 value covers both rise and fall in one run, so doubling the duration makes
            // each half take `duration`. Because each cycle ends at 0, RESTART shows no jump.
            animator.setDuration(duration * 2);//总时长
            animator.setInterpolator(new AccelerateDecelerateInterpolator());//加速减速
            animator.setRepeatCount(ValueAnimator.INFINITE);
            animator.setRepeatMode(ValueAnimator.RESTART);

            // 添加更新监听
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    // At progress 0.5, with 22 px and scale 1.05, the view sits 11 px up at scale
                    // 1.025.
                    float progress = (Float) animation.getAnimatedValue();
                    // 位移：从 0 到 -translation（向上）再到 0
                    float translationY = -translation * progress;
                    view.setTranslationY(translationY);
                    // 缩放：从 1.0 到 scale，跟随浮动进度同步变化
                    float currentScale = 1.0f + (scale - 1.0f) * progress;
                    view.setScaleX(currentScale);
                    view.setScaleY(currentScale);
                }
            });

            // The animator is registered before the attach listener is added, so
            // onViewDetachedFromWindow can compare the map entry with the animator it captured.
            animators.put(view, animator);
            // 视图脱离窗口时停止动画，重新附着时按原参数恢复
            view.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                // Set only when a detach stopped this listener's own animator; attach events
                // without it are ignored.
                private boolean detachedWhileRunning;

                @Override
                public void onViewAttachedToWindow(View v) {
                    if (!detachedWhileRunning) return;
                    v.removeOnAttachStateChangeListener(this);
                    // On reattach the pulse restarts only if no other animator was registered
                    // while the view was detached. The new start adds its own listener, which is
                    // why this one removes itself first.
                    if (animators.get(v) == null) {
                        startAnimation(v, maxDistanceDp, scale, duration);
                    }
                }

                @Override
                public void onViewDetachedFromWindow(View v) {
                    // If the map holds a different animator or none, this listener is stale and
                    // removes itself without stopping anything.
                    if (animators.get(v) != animator) {
                        v.removeOnAttachStateChangeListener(this);
                        return;
                    }
                    detachedWhileRunning = true;
                    stop(v);
                }
            });
            animator.start();

            AdLogger.logDebug(LOG_TAG + "心跳动画已启动，浮动距离: " + maxDistanceDp + "dp, 缩放比例: " + scale + ", 时长: " + duration + "ms");
        } catch (Throwable e) {
            ErrorLogger.log(LOG_TAG + "启动心跳动画异常: ", e);
        }
    }

    /**
     * 启动上下浮动心跳效果（默认缩放比例 1.05）
     *
     * @param view          目标视图
     * @param maxDistanceDp 最大浮动距离（dp）
     * @param duration      动画时长（毫秒）
     */
    public static void startAnimation(final View view, final float maxDistanceDp, final long duration) {
        startAnimation(view, maxDistanceDp, 1.05f, duration);
    }

    /**
     * 停止并清除视图上的心跳动画
     *
     * @param view 目标视图
     */
    public static void stop(final View view) {
        // stop does not remove the attach listener; that listener removes itself on the next
        // detach, once its animator is no longer in the map.
        if (view == null) return;

        try {
            ValueAnimator animator = animators.get(view);
            if (animator != null) {
                if (animator.isRunning()) {
                    animator.cancel();
                }
                // Clearing the listeners drops the update listener, so the cancelled animator no
                // longer references the view.
                animator.removeAllUpdateListeners();
                animator.removeAllListeners();
                animators.remove(view);
                AdLogger.logDebug(LOG_TAG + "心跳动画已停止");
            }
            // 重置位移与缩放
            view.setTranslationY(0f);
            view.setScaleX(1.0f);
            view.setScaleY(1.0f);
        } catch (Throwable e) {
            ErrorLogger.log(LOG_TAG + "停止心跳动画异常: ", e);
        }
    }


}
