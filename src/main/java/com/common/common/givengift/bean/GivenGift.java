/*
 * Holds one reissued gift as read-only data: its order id, the product id and how many of that
 * product.
 */
package com.common.common.givengift.bean;

/**
 * 一份补发的礼物：订单号、商品与数量
 */
public class GivenGift {
    private String id;
    private String prodId;
    private int prodNum;

    public String getId() {
        return id;
    }

    public String getProdId() {
        return prodId;
    }

    public int getProdNum() {
        return prodNum;
    }
}
