/*
 * Mutable record of one order, stored and read back by PaySqliteHelper; toString prints all four
 * fields.
 */
package com.common.pay;

/**
 * 本地记录的一笔订单：订单号与商品
 */
public class PayData {
    public String orderId;
    public String productId;
    /**
     * Boxed so a missing price stays null through the database instead of becoming 0.
     */
    public Float productPrice;
    public String productDesc;

    @Override
    public String toString() {
        return "PayData{orderId=" + orderId + ", productId=" + productId + ", productPrice=" + productPrice
                + ", productDesc=" + productDesc + "}";
    }
}
