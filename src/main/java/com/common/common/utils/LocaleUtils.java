/*
 * Reads the country or language of the first locale in the context's resource configuration,
 * rather than the JVM default locale.
 */
package com.common.common.utils;

import android.content.Context;

import java.util.Locale;

public class LocaleUtils {

    private static final LocaleUtils instance = new LocaleUtils();

    public static LocaleUtils getInstance() {
        return instance;
    }

    public String getCountry(Context context) {
        Locale l = context.getResources().getConfiguration().getLocales().get(0);
        return l.getCountry();
    }

    public String getLanguage(Context context) {
        Locale l = context.getResources().getConfiguration().getLocales().get(0);
        return l.getLanguage();
    }
}
