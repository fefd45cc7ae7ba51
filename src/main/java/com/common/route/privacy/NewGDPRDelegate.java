/*
 * Single callback with a request code, a result code and a message.
 */
package com.common.route.privacy;

/**
 * 隐私授权请求的结果
 */
public interface NewGDPRDelegate {

    void onComplete(int requestCode, int code, String msg);
}
