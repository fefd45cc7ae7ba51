/*
 * Downloads one URL at a time to a local file on a single background thread, following redirects
 * by hand and writing to a temp file that is renamed into place. download raises the generation
 * counter and submits a DownloadTask. The task's result comes back through ResultCallback on the
 * main thread, which may call scheduleRetry, and scheduleRetry resubmits after a delay for up to
 * three attempts in total. The shared volatile generation and cancelled flags are read by the
 * worker between chunks and by main-thread callbacks. As a result, bumpGeneration or release make
 * older work stop early and drop its results. After release the executor is shut down and download
 * accepts no new requests.
 */
package app.video;

import android.os.Handler;
import android.os.Looper;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/** 文件下载器。 */
class FileDownloader {
    /** 单线程下载执行器。 */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    /** 主线程 Handler，用于分发结果与延迟重试。 */
    final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * 请求代数：每次新下载或 {@link #bumpGeneration()} 时递增，使旧任务提前退出。
     */
    volatile int generation = 0;
    /**
     * 当前下载任务，{@link #cancelPending()} 通过 {@link Future#cancel(boolean)} 中断它。
     */
    private volatile java.util.concurrent.Future<?> task;
    /** 终止标记，{@link #release()} 置位；重试回调在此短路。 */
    volatile boolean cancelled = false;

    /**
     * 下载结果回调。
     */
    interface DownloadCallback {
        void onFailure();
        void onSuccess(String path);
    }

    /**
     * Treats 301, 302, 303, 307 and 308 as redirects; the last two are written as literals.
     */
    private boolean isRedirectCode(int responseCode) {
        return responseCode == HttpURLConnection.HTTP_MOVED_PERM
                || responseCode == HttpURLConnection.HTTP_MOVED_TEMP
                || responseCode == HttpURLConnection.HTTP_SEE_OTHER
                || responseCode == 307  // HTTP_TEMP_REDIRECT
                || responseCode == 308; // HTTP_PERM_REDIRECT
    }

    /** 最多重定向跳数。 */
    private static final int MAX_REDIRECTS = 5;

    /**
     * Returns the first non-redirect connection still open, after the original request plus at
     * most five followed redirects; a sixth redirect response in a row gives null. It also returns
     * null when the request is cancelled, superseded or interrupted, or when a redirect has no
     * Location.
     */
    private HttpURLConnection openConnection(String url, int requestGeneration) throws IOException {
        String currentUrl = url;
        for (int hops = 0; hops <= MAX_REDIRECTS; hops++) {
            // Checked before every hop so an outdated request stops before opening another
            // connection.
            if (cancelled || requestGeneration != generation || Thread.currentThread().isInterrupted()) return null;
            URL urlObj = new URL(currentUrl);
            HttpURLConnection conn = (HttpURLConnection) urlObj.openConnection();
            conn.setConnectTimeout(5000);
            conn.setReadTimeout(10000);
            // 手动处理重定向
            conn.setInstanceFollowRedirects(false);
            conn.connect();
            final int responseCode = conn.getResponseCode();
            if (!isRedirectCode(responseCode)) {
                return conn;
            }
            String location = conn.getHeaderField("Location");
            // Each redirect connection is closed here, so the caller only has to disconnect the
            // one that is returned.
            conn.disconnect();
            if (location == null || location.isEmpty()) {
                return null;
            }
            // An absolute Location replaces the URL outright, while a relative one is resolved
            // against the URL just requested.
            URL next = new URL(urlObj, location); // 支持相对 Location 头
            currentUrl = next.toString();
        }
        // 超出重定向跳数上限
        return null;
    }

    /**
     * Swallows any close failure so cleanup in finally can never replace the method's return
     * value.
     */
    private void closeQuietly(Closeable closeable) {
        if (closeable == null) return;
        try { closeable.close(); } catch (Exception e) {}
    }

    /**
     * Runs on the executor thread and returns true only when a 2xx body has been fully written to
     * the temp file and renamed onto target. If an existing target or temp file cannot be deleted
     * first, the attempt fails at once.
     */
    final boolean downloadFile(String url, File target, int requestGeneration) {
        // Writing to a sibling .tmp file means target only appears once the whole body is written
        // and renamed.
        final File tmpFile = new File(target.getAbsolutePath() + ".tmp");
        HttpURLConnection conn = null;
        OutputStream output = null;
        InputStream input = null;
        try {
            File dir = target.getParentFile();
            // Missing parent directories are created, and if that fails the attempt ends.
            if (dir != null && !dir.exists() && !dir.mkdirs()) return false;
            if (target.exists() && !target.delete()) return false;
            if (tmpFile.exists() && !tmpFile.delete()) return false;

            conn = openConnection(url, requestGeneration);
            if (conn == null) return false;
            int response = conn.getResponseCode();
            // Only 200 to 299 is accepted; any other final code, for example 404, returns false,
            // and ResultCallback may then retry.
            if (response >= HttpURLConnection.HTTP_OK && response < HttpURLConnection.HTTP_MULT_CHOICE) {
                input = conn.getInputStream();
                output = new FileOutputStream(tmpFile);
                byte[] buffer = new byte[8192];
                int n;
                // Copies in 8 KB chunks; an early return inside the loop still runs finally, which
                // deletes the partial temp file.
                while ((n = input.read(buffer)) != -1) {
                    // 已取消或被新一代请求取代时停止写入
                    if (cancelled || requestGeneration != generation || Thread.currentThread().isInterrupted()) return false;
                    output.write(buffer, 0, n);
                }
                output.flush();
                // The rename's result becomes the attempt's result, so a failed rename counts as a
                // failed download.
                return tmpFile.renameTo(target);
            }
            return false;
        } catch (Exception e) {
            // Any exception, such as hitting the 5 s connect or 10 s read timeout, counts as a
            // failed attempt.
            return false;
        } finally {
            // 无论成败都清理
            closeQuietly(input);
            closeQuietly(output);
            if (conn != null) conn.disconnect();
            // Deleting the temp file here covers every early exit; after a successful rename it no
            // longer exists.
            if (tmpFile.exists()) tmpFile.delete();
        }
    }

    /**
     * Removes every message queued on this downloader's own handler, which drops pending retries
     * and undelivered results. It then interrupts the running task if that task has not finished.
     */
    private void cancelPending() {
        mainHandler.removeCallbacksAndMessages(null);
        final java.util.concurrent.Future<?> t = task;
        if (t != null && !t.isDone()) t.cancel(true);
    }

    /** 延迟后在主线程重新提交下载；已释放或代数已变化时放弃。 */
    final void scheduleRetry(final String url, final File target, final DownloadCallback callback,
                              final int attempt, final int gen) {
        // The delay grows with the attempt number: attempt 2 waits 500 ms and attempt 3 waits 1000
        // ms, which is also the cap.
        long delayMs = Math.min((attempt - 1) * 500L, 1000L);
        mainHandler.postDelayed(new Runnable() {
            @Override public void run() {
                if (cancelled || gen != generation) return; // 已 release 或已被新一代请求替代
                submitTask(url, target, callback, attempt, gen);
            }
        }, delayMs);
    }

    private void submitTask(String url, File target, DownloadCallback callback, int attempt, int gen) {
        // Keeps only the latest Future, which is the one cancelPending can interrupt.
        task = executor.submit(new DownloadTask(this, url, target, gen, callback, attempt));
    }

    /** 使进行中的下载作废。 */
    void bumpGeneration() { generation++; cancelPending(); }

    /** 停止所有下载并关闭线程池。 */
    void release() {
        // Setting the flag first makes the worker loop, queued retries and ResultCallback all
        // return early, even for work already queued.
        cancelled = true;
        cancelPending();
        // shutdownNow interrupts the worker thread and makes the executor refuse any later
        // submission.
        executor.shutdownNow();
    }

    /** 开始新的下载，失败时最多尝试 3 次。 */
    void download(String url, File target, DownloadCallback callback) {
        if (cancelled) return; // 已 release 则不承接新请求
        // Clears the previous request's queued retries and results and interrupts its task before
        // this request starts.
        cancelPending();
        // The pre-increment gives this request a fresh generation, so results carrying an older
        // number are ignored.
        int gen = ++generation;
        submitTask(url, target, callback, 1, gen);
    }
}
