/*
 * Triggers launch, game, resume and pre-resume task runs on the task provider from ServiceLocator,
 * which is looked up per call.
 */
package sdk.bridge;

import com.common.route.task.TaskProvider;

import router.ServiceLocator;

/**
 * Description:task
 */
public class TaskBridge {

    /**
     * 执行启动任务
     */
    public static void runLaunchTask() {
        TaskProvider provider = ServiceLocator.getInstance().getProvider(TaskProvider.class);
        if (provider != null) {
            provider.executeLaunch();
        }
    }

    /**
     * 执行游戏任务
     */
    public static void runGameTask() {
        TaskProvider provider = ServiceLocator.getInstance().getProvider(TaskProvider.class);
        if (provider != null) {
            provider.executeGame();
        }
    }


    public static void runResumeTask() {
        TaskProvider provider = ServiceLocator.getInstance().getProvider(TaskProvider.class);
        if (provider != null) {
            provider.executeResume();
        }
    }

    /**
     * A completion hook that is passed to the provider for the pre-resume run.
     */
    public interface FinishCallback {
        void onFinish();
    }

    public static void runResumeTaskBefore(final FinishCallback callback) {
        TaskProvider provider = ServiceLocator.getInstance().getProvider(TaskProvider.class);
        if (provider != null) {
            // Without a provider the callback is never called, so callers cannot rely on onFinish
            // firing.
            provider.executeResumeBefore(callback);
        }
    }
}
