/*
 * Carries one download attempt's inputs onto the download thread. run performs the blocking
 * download with the generation captured at submit time, then posts the boolean outcome to the main
 * thread as a ResultCallback. That callback decides whether to report success, retry or fail.
 */
package app.video;

import java.io.File;

/** 在下载线程执行下载，并经主线程把结果交给 {@link ResultCallback}。 */
class DownloadTask implements Runnable {
    final FileDownloader downloader;
    final String url;
    final File target;
    final int generation;
    final FileDownloader.DownloadCallback callback;
    final int attempt;

    DownloadTask(FileDownloader downloader, String url, File target, int generation, FileDownloader.DownloadCallback callback, int attempt) {
        this.downloader = downloader;
        this.url = url;
        this.target = target;
        this.generation = generation;
        this.callback = callback;
        this.attempt = attempt;
    }

    @Override
    public void run() {
        final boolean success = downloader.downloadFile(url, target, generation);
        // Posting instead of calling the callback directly moves the generation check and all
        // listener calls onto the main thread.
        downloader.mainHandler.post(new ResultCallback(DownloadTask.this, success));
    }
}
