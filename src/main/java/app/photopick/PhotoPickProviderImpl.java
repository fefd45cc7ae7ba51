/*
 * Lets the game take a photo or pick one from the gallery, and returns the path of a JPEG written
 * to the cache. pick checks that the calling page is registered, then starts the system intent
 * through ActivityResultHelper. On return, save decodes the bitmap, optionally scales it and
 * writes it. The callback gets status 1 with the path for a file, or 0 with an empty path for any
 * failure.
 */
package app.photopick;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;

import com.common.common.utils.DebugFlags;
import com.common.game.actresult.ActivityResultHelper;
import com.common.route.photopick.PhotoPickCallBack;
import com.common.route.photopick.PhotoPickProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * 拍照或从相册取一张图片，存为 cache/photopick 下的 JPEG；compress 时长边缩到 MAX_SIDE 以内。
 * 只能从登记过的页面发起（页面销毁前注销）。
 */
public class PhotoPickProviderImpl implements PhotoPickProvider {
    private static final String TAG = "COM-PhotoPick";
    static final int TYPE_CAMERA = 1;
    static final int TYPE_ALBUM = 2;
    static final int MAX_SIDE = 1080;

    /**
     * Weak keys let a destroyed page be collected even if it was never unregistered; only key
     * membership matters.
     */
    private final Map<Activity, Boolean> pages = new WeakHashMap<>();

    @Override
    public void registerPickLauncher(Activity activity) {
        pages.put(activity, true);
    }

    @Override
    public void unregisterPickLauncher(Activity activity) {
        pages.remove(activity);
    }

    @Override
    public void pickPicFromCamera(Activity activity, boolean compress, PhotoPickCallBack callBack) {
        pick(activity, TYPE_CAMERA, new Intent(MediaStore.ACTION_IMAGE_CAPTURE), compress, callBack);
    }

    @Override
    public void pickPicFromAlbum(Activity activity, boolean compress, PhotoPickCallBack callBack) {
        pick(activity, TYPE_ALBUM, new Intent(Intent.ACTION_GET_CONTENT).setType("image/*")
                .addCategory(Intent.CATEGORY_OPENABLE), compress, callBack);
    }

    private void pick(final Activity activity, final int type, Intent intent, final boolean compress,
                      final PhotoPickCallBack callBack) {
        // An unregistered page gets an immediate failure result (status 0, empty path) without
        // launching anything.
        if (!pages.containsKey(activity)) {
            callBack.onPickResult(type, 0, "");
            return;
        }
        new ActivityResultHelper(activity).startActivityForResult(intent, data -> {
            String path = save(activity, type, data, compress);
            // save returns "" on every failure path, so an empty path maps to status 0.
            callBack.onPickResult(type, path.isEmpty() ? 0 : 1, path);
        });
    }

    /** 相机给缩略图（extras 的 data），相册给内容 Uri */
    private static String save(Activity activity, int type, Intent data, boolean compress) {
        try {
            Bitmap bitmap;
            if (type == TYPE_CAMERA) {
                // A cancelled capture returns null data, which ends in an empty result.
                bitmap = data == null ? null : (Bitmap) data.getParcelableExtra("data");
            } else {
                Uri uri = data == null ? null : data.getData();
                // try-with-resources accepts a null resource, so a missing Uri skips decoding
                // without an error.
                try (InputStream in = uri == null ? null : activity.getContentResolver().openInputStream(uri)) {
                    bitmap = in == null ? null : BitmapFactory.decodeStream(in);
                }
            }
            if (bitmap == null) {
                return "";
            }
            int side = Math.max(bitmap.getWidth(), bitmap.getHeight());
            // With compress, a 4000x3000 image gets scale 1080/4000 = 0.27 and becomes 1080x810;
            // an 800x600 image is left as is.
            if (compress && side > MAX_SIDE) {
                float scale = MAX_SIDE / (float) side;
                bitmap = Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * scale),
                        Math.round(bitmap.getHeight() * scale), true);
            }
            File dir = new File(activity.getCacheDir(), "photopick");
            dir.mkdirs();
            // Names use the current millisecond, so each pick writes a new file; earlier files are
            // not deleted here.
            File file = new File(dir, "pick_" + System.currentTimeMillis() + ".jpg");
            try (FileOutputStream out = new FileOutputStream(file)) {
                // Quality is 85 with compress and 100 otherwise.
                bitmap.compress(Bitmap.CompressFormat.JPEG, compress ? 85 : 100, out);
            }
            return file.getAbsolutePath();
        } catch (Exception e) {
            DebugFlags.warn(TAG, "pick failed: " + e);
            return "";
        }
    }
}
