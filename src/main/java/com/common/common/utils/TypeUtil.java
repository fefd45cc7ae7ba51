/*
 * Thin formatting and parsing helpers; price formatting and long parsing are passed to
 * PriceFormatter, and a null price returns def without calling it.
 */
package com.common.common.utils;

public class TypeUtil {

    public static String formatId(int id) {
        return String.valueOf(id);
    }

    public static String formatPrice(Double price, String def) {
        return price == null ? def : PriceFormatter.formatPrice(price, def);
    }

    public static long parseLongOrDefault(String value, long def) {
        return PriceFormatter.parseLong(value, def);
    }
}
