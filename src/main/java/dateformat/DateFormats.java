/*
 * All three getters use one pattern with Locale.ENGLISH, keeping output independent of the device
 * language, and each call returns a new instance.
 */
package dateformat;

import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * 日期格式（每次新建，SimpleDateFormat 不能跨线程共用）
 */
public class DateFormats {

    public static SimpleDateFormat getDateFormat() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
    }

    public static SimpleDateFormat getFirstOpenFormat() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
    }

    public static SimpleDateFormat getInstallTimeFormat() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
    }
}
