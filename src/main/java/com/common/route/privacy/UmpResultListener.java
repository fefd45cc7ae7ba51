/*
 * Single no-argument callback for the consent result.
 */
package com.common.route.privacy;

/**
 * 用户在授权表单中作答（可请求广告）时回调
 */
public interface UmpResultListener {

    void onResult();
}
