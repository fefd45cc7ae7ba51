package com.common.route.watch.callback;

public interface InitWatchConnectCallback {
    /** @param state 1 已连接，0 未连接 */
    void onConnected(int state);
}
