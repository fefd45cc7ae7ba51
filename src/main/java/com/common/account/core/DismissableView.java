/*
 * Contract for an account popup: show content, report actions to a listener, close.
 */
package com.common.account.core;

import listener.Listener;

/**
 * 账号模块的弹出视图：显示、关闭，并把用户操作交给监听
 */
public interface DismissableView {
    void finish();

    void show(String content);

    void setListener(Listener listener);

    boolean isDismissed();
}
