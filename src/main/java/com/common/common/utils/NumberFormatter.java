/*
 * Thin layer over PriceFormatter; the one-argument forms fix the default at 0, 0L or false, so a
 * caller cannot tell an unparsable value from a real zero.
 */
package com.common.common.utils;

/**
 * 对象与文本转为数值：无法转换时为默认值（无默认值时为 0 / false）。
 */
public class NumberFormatter {

    public static int parseInt(String value, int def) {
        return PriceFormatter.parseInt(value, def);
    }

    public static int parseIntOrDefault(String value, int def) {
        return PriceFormatter.parseInt(value, def);
    }

    public static int toInt(Object value) {
        return PriceFormatter.toInt(value, 0);
    }

    public static int toInt(Object value, int def) {
        return PriceFormatter.toInt(value, def);
    }

    public static long toLong(Object value) {
        return PriceFormatter.toLong(value, 0L);
    }

    public static float toFloat(Object value) {
        // Narrows the double result to float, so large or precise values lose precision.
        return (float) PriceFormatter.toDouble(value, 0);
    }

    public static double toDouble(Object value) {
        return PriceFormatter.toDouble(value, 0);
    }

    public static double toDouble(Object value, double def) {
        return PriceFormatter.toDouble(value, def);
    }

    public static boolean toBoolean(Object value) {
        // Accepts Boolean values and the texts true, false, 1 or 0 in any letter case; anything
        // else gives false.
        return PriceFormatter.getBooleanOrDefault(value, false);
    }

    public static String toStringOr(Object value, String def) {
        return PriceFormatter.asStringOr(value, def);
    }
}
