package com.alsatro.sdk.http;

import java.io.File;

/**
 * 文件下载回调接口
 */
public interface FileCallback {

    /**
     * 下载成功回调
     * @param file 下载的文件
     */
    void onSuccess(File file);

    /**
     * 下载失败回调
     * @param errMessage 错误信息
     */
    void onFailed(String errMessage);
}
