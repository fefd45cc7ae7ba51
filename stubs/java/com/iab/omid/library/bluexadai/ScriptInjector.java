/*
 * Stand-in for the IAB Open Measurement SDK, partner build com.iab.omid.library.bluexadai: only the
 * members the project calls; sessions and events are recorded in memory, nothing is measured.
 */
package com.iab.omid.library.bluexadai;

import java.util.Locale;

public final class ScriptInjector {
    private ScriptInjector() {
    }

    /** Puts the script into the page: after the head tag, else after the html tag, else first. */
    public static String injectScriptContentIntoHtml(String scriptContent, String html) {
        String tag = "<script type=\"text/javascript\">" + scriptContent + "</script>";
        String lower = html.toLowerCase(Locale.ROOT);
        for (String open : new String[]{"<head", "<html"}) {
            int at = lower.indexOf(open);
            if (at >= 0) {
                int end = lower.indexOf('>', at);
                if (end > 0) {
                    return html.substring(0, end + 1) + tag + html.substring(end + 1);
                }
            }
        }
        return tag + html;
    }
}
