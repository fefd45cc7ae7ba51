/*
 * Single callback receiving an int dialog state.
 */
package com.common.route.upgrade;

public interface IUpgradeCallBack {
    void showDialogCallback(int state);
}
