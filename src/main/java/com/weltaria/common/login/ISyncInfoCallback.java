package com.weltaria.common.login;

public interface ISyncInfoCallback {
    /**
     * @param code 1 成功，0 失败
     * @param info 上传的或取回的数据；失败时为空串
     */
    void onResult(int code, String key, String info);
}
