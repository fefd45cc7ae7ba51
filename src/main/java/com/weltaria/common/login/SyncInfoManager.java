/*
 * Contract for syncing a logged-in user's data: login state, login, and upload or download by key.
 */
package com.weltaria.common.login;

/**
 * 登录用户的数据同步
 */
public interface SyncInfoManager {
    /** @return 1 已登录，0 未登录 */
    int getLoginState();

    void login(ISyncInfoLoginCallback callback);

    void uploadInfo(String key, String info, ISyncInfoCallback callback);

    void downloadInfo(String key, ISyncInfoCallback callback);
}
