package com.common.route.watch.callback;

public interface SendDataToWatchCallback {
    /** @param code 1 成功，0 失败 */
    void onSendResult(int code);
}
