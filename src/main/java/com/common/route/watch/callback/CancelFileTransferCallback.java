package com.common.route.watch.callback;

public interface CancelFileTransferCallback {
    /** @param code 1 已取消，0 失败 */
    void onCancelResult(int code);
}
