/*
 * Contract with two no-argument calls that show and hide the view.
 */
package com.common.route.logcat;

/**
 * 日志浮窗
 */
public interface LogcatProvider {

    void hideLogcatView();

    void showLogcatView();
}
