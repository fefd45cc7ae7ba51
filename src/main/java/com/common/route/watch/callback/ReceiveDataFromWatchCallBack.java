package com.common.route.watch.callback;

public interface ReceiveDataFromWatchCallBack {
    /** @param state 1 开始接收，0 不能接收 */
    void onConnect(int state);

    void onReceive(String msg);
}
