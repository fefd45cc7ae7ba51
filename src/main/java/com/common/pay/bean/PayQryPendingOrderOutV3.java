package com.common.pay.bean;

import androidx.annotation.Keep;

import com.common.pay.NetResultBean;

/**
 * 待处理订单查询的应答
 */
@Keep
public class PayQryPendingOrderOutV3 extends NetResultBean {
}
