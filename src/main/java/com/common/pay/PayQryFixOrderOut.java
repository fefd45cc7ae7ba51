package com.common.pay;

import androidx.annotation.Keep;

/**
 * 补单查询的应答
 */
@Keep
public class PayQryFixOrderOut extends NetResultBean {
}
