/*
 * Each constant maps one-to-one to a fixed lowercase business-name string returned by getBizName,
 * e.g. CDN_ARCHIVE gives "cdn_archive".
 */
package com.common.common;

/**
 * 网络请求的业务名（请求统计按业务名区分）
 */
public enum HostConstants {
    PAY("pay"),
    ATTRIBUTION("attribution"),
    REMOTECFG("remotecfg"),
    CDN("cdn"),
    CDN_ARCHIVE("cdn_archive"),
    EVENT("event"),
    FENRIREX("fenrirex"),
    SENSITIVEWORDSERV("sensitivewordserv");

    private final String bizName;

    HostConstants(String bizName) {
        this.bizName = bizName;
    }

    public String getBizName() {
        return bizName;
    }
}
