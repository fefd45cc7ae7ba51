/*
 * Task contract with launch, game and resume steps; executeResumeBefore reports through
 * TaskBridge.FinishCallback.
 */
package com.common.route.task;

import sdk.bridge.TaskBridge;

public interface TaskProvider {
    void executeLaunch();

    void executeGame();

    void executeResume();

    void executeResumeBefore(TaskBridge.FinishCallback callback);
}
