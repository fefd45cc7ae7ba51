/*
 * Keeps one volatile static pay type; the last set wins, and it reads 0 before any set.
 */
package com.common.pay;

/**
 * 最近一次下单的支付类型（统计用）
 */
public class AdRequest2 {

    private static volatile int payType;

    public static void setPayType(int type) {
        payType = type;
    }

    public static int getPayType() {
        return payType;
    }
}
