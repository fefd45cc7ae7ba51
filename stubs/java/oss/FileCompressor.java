/*
 * Stand-in for the OSS uploader module (see OssUploader): zips one file beside it before upload.
 */
package oss;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class FileCompressor {

    /** @return the zip's path: filePath + ".zip", holding the file under fileName */
    public static String compress(String fileName, String filePath) throws IOException {
        File zip = new File(filePath + ".zip");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            out.putNextEntry(new ZipEntry(fileName));
            out.write(Files.readAllBytes(new File(filePath).toPath()));
            out.closeEntry();
        }
        return zip.getAbsolutePath();
    }
}
