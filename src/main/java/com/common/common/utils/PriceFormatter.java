/*
 * Static converters between objects, text and numbers that do not throw for bad input: parse
 * failures and nulls turn into the caller's default. The text helpers differ in how they treat
 * null and empty, and the numeric ones take a Number's own value first and otherwise parse its
 * string form.
 */
package com.common.common.utils;

import java.math.BigDecimal;

/**
 * 数值与文本的转换：解析失败或为空时返回给定的默认值。
 */
public class PriceFormatter {

    // region 转为文本

    public static String encode(Object value) {
        // Null becomes the text "null" here and in toStr and format, whereas toStringValue keeps
        // null, asString gives "" and asStringOr gives the default.
        return String.valueOf(value);
    }

    public static String toStringValue(Object value) {
        return value == null ? null : String.valueOf(value);
    }

    public static String asString(Object value) {
        return value == null ? "" : String.valueOf(value);
    }

    public static String asStringOr(Object value, String def) {
        return value == null ? def : String.valueOf(value);
    }

    public static String getString(Object value, String def) {
        return asStringOr(value, def);
    }

    public static String getStringOrDefault(Object value, String def) {
        String s = value == null ? null : String.valueOf(value);
        // Unlike asStringOr, an empty string also falls back to the default.
        return s == null || s.isEmpty() ? def : s;
    }

    public static String valueOrDefault(String value, String def) {
        return value == null || value.isEmpty() ? def : value;
    }

    public static String formatOrDefault(Object value, String def) {
        return getStringOrDefault(value, def);
    }

    public static String toStringOrDefault(String value, String def) {
        return value == null || value.isEmpty() ? def : value;
    }

    public static String toStr(Object value) {
        return String.valueOf(value);
    }

    public static String toStr(Object value, String def) {
        return asStringOr(value, def);
    }

    public static String intToString(int value) {
        return String.valueOf(value);
    }

    public static String format(Object value) {
        return String.valueOf(value);
    }

    public static String format(Object value, String def) {
        return asStringOr(value, def);
    }

    /** 价格文本（不用科学计数法） */
    public static String formatPrice(double price) {
        // valueOf goes through Double.toString, and stripping zeros with toPlainString drops the
        // exponent, so 2.50 gives "2.5", 100.0 gives "100" and 1.0E-7 gives "0.0000001"; NaN or
        // infinity makes valueOf throw.
        return BigDecimal.valueOf(price).stripTrailingZeros().toPlainString();
    }

    public static String formatPrice(double price, String def) {
        // Checks for NaN and infinity first, which would throw in the one-argument form.
        return Double.isNaN(price) || Double.isInfinite(price) ? def : formatPrice(price);
    }

    /** 微单位收入（AdMob AdValue）的价格文本：价格上报用的就是微单位，原数写出 */
    public static String microsToPrice(long micros) {
        // The long is widened to double, so 1500000 gives "1500000".
        return formatPrice(micros);
    }

    public static String formatMicros(long micros) {
        return microsToPrice(micros);
    }
    // endregion

    // region 解析为数值

    public static int parseInt(String value, int def) {
        try {
            // Null makes trim throw a NullPointerException, which the RuntimeException catch turns
            // into the default as it does a format error; " 42 " gives 42 while "4.2" gives the
            // default.
            return Integer.parseInt(value.trim());
        } catch (RuntimeException e) {
            return def;
        }
    }

    public static int parseIntOrDefault(Object value, int def) {
        // A Double 3.0 becomes "3.0" and fails to parse, giving the default; toInt avoids this by
        // taking the Number's value first.
        return value == null ? def : parseInt(String.valueOf(value), def);
    }

    public static int asInt(Object value, int def) {
        return parseIntOrDefault(value, def);
    }

    public static int getInt(Object value, int def) {
        return parseIntOrDefault(value, def);
    }

    public static int toInt(Object value) {
        return toInt(value, 0);
    }

    public static int toInt(Object value, int def) {
        if (value instanceof Number) {
            // Number values are truncated, so 3.9 gives 3, and longs beyond the int range wrap.
            return ((Number) value).intValue();
        }
        return parseIntOrDefault(value, def);
    }

    public static int getIntOrDefault(String value, int def) {
        return parseInt(value, def);
    }

    public static int doubleToInt(double value) {
        // The cast truncates toward zero, maps NaN to 0 and clamps values beyond the int range.
        return (int) value;
    }

    public static long parseLong(String value, long def) {
        try {
            return Long.parseLong(value.trim());
        } catch (RuntimeException e) {
            return def;
        }
    }

    public static long parseLongOrDefault(String value, long def) {
        return parseLong(value, def);
    }

    public static long getLong(Object value, long def) {
        return toLong(value, def);
    }

    public static long toLong(Object value, long def) {
        if (value instanceof Number) {
            return ((Number) value).longValue();
        }
        // Other objects are parsed from their trimmed text; a Double 2.7 never gets here and gives
        // 2 through longValue.
        return value == null ? def : parseLong(String.valueOf(value), def);
    }

    /** 时间戳文本转为毫秒数，无效时为 0 */
    public static long parseTime(String value) {
        return parseLong(value, 0L);
    }

    public static float parseFloat(String value, float def) {
        try {
            return Float.parseFloat(value.trim());
        } catch (RuntimeException e) {
            return def;
        }
    }

    public static float toFloat(String value, float def) {
        return parseFloat(value, def);
    }

    public static double parseDouble(Object value, double def) {
        try {
            // A null value becomes the text "null", which fails to parse and gives the default;
            // Double.parseDouble also accepts "NaN" and "Infinity".
            return Double.parseDouble(String.valueOf(value).trim());
        } catch (RuntimeException e) {
            return def;
        }
    }

    public static double toDouble(Object value, double def) {
        if (value instanceof Number) {
            return ((Number) value).doubleValue();
        }
        return value == null ? def : parseDouble(value, def);
    }

    /** 价格文本转为数值，无效时为 0 */
    public static double parsePrice(String value) {
        return parseDouble(value, 0);
    }

    /** 比例文本转为数值，无效时为 0 */
    public static double convertRate(String value) {
        return parseDouble(value, 0);
    }

    public static boolean toBoolean(String value) {
        // Only "true" in any letter case gives true; null and every other text give false.
        return Boolean.parseBoolean(value == null ? null : value.trim());
    }

    public static boolean getBooleanOrDefault(Object value, boolean def) {
        if (value instanceof Boolean) {
            return (Boolean) value;
        }
        if (value == null) {
            return def;
        }
        String s = String.valueOf(value).trim();
        // "1" and "0" count as booleans here, but "yes" or "no" fall through to the default.
        if ("true".equalsIgnoreCase(s) || "1".equals(s)) {
            return true;
        }
        if ("false".equalsIgnoreCase(s) || "0".equals(s)) {
            return false;
        }
        return def;
    }
    // endregion
}
