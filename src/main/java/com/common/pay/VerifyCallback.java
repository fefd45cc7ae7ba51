package com.common.pay;

/**
 * 订单校验的结果回调（onResult 成功，onMessage 失败的 code 与 msg）
 */
public interface VerifyCallback<T> extends ResultCallback<T> {
}
