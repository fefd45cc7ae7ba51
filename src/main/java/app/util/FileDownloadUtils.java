/*
 * Helpers for a resumable download that lives in one directory, with a final file and a ".temp"
 * partial file beside it. Both path helpers prepare the directory first. getDownloadedLength
 * reports how many bytes are already present, and writeChunk writes a buffer at a given offset in
 * an open file.
 */
package app.util;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

public class FileDownloadUtils {

    /**
     * A regular file sitting at dirPath is deleted so the directory can be created in its place;
     * the result of mkdirs is not checked.
     */
    public static File getDownloadFile(String dirPath, String fileName) {
        File file = new File(dirPath);
        if (file.isFile()) {
            file.delete();
        }
        if (!file.exists()) {
            file.mkdirs();
        }
        return new File(file, fileName);
    }

    /**
     * Prepares the directory the same way as getDownloadFile. The name gains a suffix, for example
     * "a.apk" becomes "a.apk.temp".
     */
    public static File getTempFile(String dirPath, String fileName) {
        File file = new File(dirPath);
        if (file.isFile()) {
            file.delete();
        }
        if (!file.exists()) {
            file.mkdirs();
        }
        return new File(file, fileName + ".temp");
    }

    /**
     * The final file takes precedence over the temp file, and the result is 0 when neither exists.
     * The directory is created as a side effect.
     */
    public static long getDownloadedLength(String dirPath, String fileName) {
        File downloadFile = getDownloadFile(dirPath, fileName);
        if (downloadFile.exists()) {
            return downloadFile.length();
        }
        File tempFile = getTempFile(dirPath, fileName);
        if (tempFile.exists()) {
            return tempFile.length();
        }
        return 0L;
    }

    /**
     * Writes length bytes from the start of buffer at byte offset position; the caller owns the
     * file and must close it.
     */
    public static void writeChunk(RandomAccessFile randomAccessFile, byte[] buffer, int position, int length, String fileName) throws IOException {
        randomAccessFile.seek(position);
        randomAccessFile.write(buffer, 0, length);
    }
}
