package com.common.pay;

import androidx.annotation.Keep;

/**
 * 订单校验的应答
 */
@Keep
public class PayVerifyOrderNoResponse extends NetResultBean {
}
