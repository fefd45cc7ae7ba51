/*
 * Implements SyncInfoManager by writing a debug log line under the DBT-SyncInfoManager tag and
 * then calling the DBTSyncInfoUtil singleton, which is looked up again on every call. Results
 * reach the caller only through the return value or the given callback.
 */
package com.weltaria.common.login;

import androidx.annotation.Keep;

import com.common.common.UserApp;
import com.weltaria.syncInfo.DBTSyncInfoUtil;

@Keep
public class SyncInfoManagerImp implements SyncInfoManager {

    @Override
    public int getLoginState() {
        log("getLoginState");
        return DBTSyncInfoUtil.getInstance().getLoginState();
    }

    @Override
    public void login(ISyncInfoLoginCallback callback) {
        log("login");
        DBTSyncInfoUtil.getInstance().login(callback);
    }

    @Override
    public void uploadInfo(String key, String info, ISyncInfoCallback callback) {
        // The whole value is written to the debug log, not just its key.
        log("uploadInfo---key:"+ key + ",value:"+info);
        DBTSyncInfoUtil.getInstance().uploadInfo(key, info, callback);
    }

    @Override
    public void downloadInfo(String key, ISyncInfoCallback callback) {
        log("downloadInfo---key:"+ key);
        DBTSyncInfoUtil.getInstance().downloadInfo(key, callback);
    }

    private void log(String content) {
        UserApp.LogD("DBT-SyncInfoManager", "imp-"+content);
    }
}
