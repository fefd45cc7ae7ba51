/*
 * Runs on the main thread with one attempt's outcome. It drops results from a released downloader
 * or an older generation, and reports success with the target's absolute path. After a failure it
 * schedules another attempt while fewer than three have run, and otherwise reports failure.
 */
package app.video;

class ResultCallback implements Runnable {
    final DownloadTask task;
    final boolean success;
    ResultCallback(DownloadTask task, boolean success) { this.task = task; this.success = success; }
    @Override
    public void run() {
        // 已释放或已被新请求取代时忽略结果
        if (task.downloader.cancelled || task.generation != task.downloader.generation) {
            return;
        }
        // Attempts 1 and 2 can be retried, so only a failure on attempt 3 reaches onFailure.
        if (success) {
            task.callback.onSuccess(task.target.getAbsolutePath());
        } else if (task.attempt < 3) {
            // 重试执行前会再次校验代数
            task.downloader.scheduleRetry(task.url, task.target, task.callback, task.attempt + 1, task.generation);
        } else {
            task.callback.onFailure();
        }
    }
}
