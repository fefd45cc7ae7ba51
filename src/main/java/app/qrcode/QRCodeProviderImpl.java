/*
 * Renders a text as a QR code bitmap with zxing, black modules on white, and can also save it as a
 * PNG under the app's files directory. Both public methods go through encode, which returns null
 * for null or empty content, a non-positive size or an encoder error. getPathQRCode turns that
 * null, or a failed write, into an empty path, so callers test for "" rather than null.
 */
package app.qrcode;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.common.common.UserAppHelper;
import com.common.common.utils.DebugFlags;
import com.common.route.qrcode.QRCodeProvider;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * 二维码：zxing 编码，黑色模块白底；图片存在 files/qrcode 下
 */
public class QRCodeProviderImpl implements QRCodeProvider {
    private static final String TAG = "COM-QRCode";

    @Override
    public String getPathQRCode(String url, int width, int height) {
        Bitmap bitmap = encode(url, width, height);
        if (bitmap == null) {
            return "";
        }
        // mkdirs returns false when the directory already exists; a real failure shows up when the
        // stream opens and is caught below.
        File dir = new File(UserAppHelper.getApplication().getFilesDir(), "qrcode");
        dir.mkdirs();
        // The name is the content's hash code as eight hex digits plus the size, so the same text
        // and size always write to the same file, e.g. qr_<hash>_300x300.png.
        File file = new File(dir, String.format(Locale.ENGLISH, "qr_%08x_%dx%d.png", url.hashCode(), width, height));
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value of 100 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (Exception e) {
            DebugFlags.warn(TAG, "save failed: " + e);
            return "";
        }
        return file.getAbsolutePath();
    }

    @Override
    public Bitmap Create2DCode(String url, int side) {
        return encode(url, side, side);
    }

    private static Bitmap encode(String content, int width, int height) {
        if (content == null || content.isEmpty() || width <= 0 || height <= 0) {
            return null;
        }
        Map<EncodeHintType, Object> hints = new HashMap<>();
        hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
        hints.put(EncodeHintType.MARGIN, 1);
        BitMatrix matrix;
        try {
            // zxing scales the code to the requested size; the loop below reads only the requested
            // width by height cells.
            matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, width, height, hints);
        } catch (WriterException | IllegalArgumentException e) {
            DebugFlags.warn(TAG, "encode failed: " + e);
            return null;
        }
        // Row-major layout: pixel (x, y) sits at y*width+x, so x=3, y=2 in a 100-wide image is
        // index 203.
        int[] pixels = new int[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                pixels[y * width + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
            }
        }
        return Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
    }
}
