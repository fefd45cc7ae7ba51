package com.common.route.upgrade;

public interface IInAppUpgradeCallback {
    /** @param code 1 有更新，0 没有确认到更新，-1 功能关闭 */
    void onQuestSuccess(int code);
}
