/*
 * Formats a Date in the default time zone with English digits; a new formatter per call means no
 * formatter state is shared between threads.
 */
package com.common.common.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 日期时间文本（yyyy-MM-dd HH:mm:ss）
 */
public class DateFormatter {

    public static final DateFormatter INSTANCE = new DateFormatter();

    public String format(Date date) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH).format(date);
    }
}
