package com.common.pay.response;

import androidx.annotation.Keep;

import com.common.pay.NetResultBean;

/**
 * 退款商品查询的应答
 */
@Keep
public class PayQryRefundProductOut extends NetResultBean {
}
