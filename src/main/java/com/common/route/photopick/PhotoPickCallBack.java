package com.common.route.photopick;

public interface PhotoPickCallBack {
    /**
     * @param type   1 拍照，2 相册
     * @param result 1 成功，0 失败或取消
     * @param path   成功时为图片文件路径，否则为空串
     */
    void onPickResult(int type, int result, String path);
}
