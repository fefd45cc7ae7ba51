/*
 * Singleton that keeps product prices in memory and answers the pay channel, which is the Google
 * channel for every product.
 */
package com.common.pay;

import com.common.common.Channel;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 支付渠道与商品价格
 */
public class PayManagerCom {

    private static final PayManagerCom instance = new PayManagerCom();

    /**
     * ConcurrentHashMap, so puts and gets from several threads need no extra lock; a null
     * productId throws NullPointerException.
     */
    private final Map<String, Float> prices = new ConcurrentHashMap<>();

    public static PayManagerCom getInstance() {
        return instance;
    }

    /** 商品的支付渠道，本应用只有 Google Play */
    public String getPayChannel(String productId) {
        // productId is not read.
        return Channel.GOOGLE.getChannel();
    }

    public static String getPayChannelStatic(String productId) {
        // Static shortcut to the singleton's getPayChannel.
        return getInstance().getPayChannel(productId);
    }

    public void setProductPrice(String productId, float price) {
        prices.put(productId, price);
    }

    public float getProductPrice(String productId) {
        Float price = prices.get(productId);
        // An unknown product gives 0, so a price of 0 and no recorded price look the same.
        return price == null ? 0 : price;
    }
}
