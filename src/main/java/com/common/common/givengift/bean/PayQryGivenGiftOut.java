/*
 * Response to the reissued-gift query: the shared result fields inherited from NetResultBean plus
 * the gift data.
 */
package com.common.common.givengift.bean;

import com.common.pay.NetResultBean;

/**
 * 查询补发礼物的应答
 */
public class PayQryGivenGiftOut extends NetResultBean {
    private GivenGiftData data;

    public GivenGiftData getData() {
        return data;
    }
}
