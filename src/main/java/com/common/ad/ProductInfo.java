package com.common.ad;

/**
 * 商品信息（ProductInfoListener 的结果项）
 */
public class ProductInfo {
}
