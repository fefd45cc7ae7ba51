/*
 * Loads ad images, the loading animation, resource drawables and the first frame of a video into
 * ImageViews with Glide, or preloads a URL into Glide's caches. Every request goes through the
 * application context and uses DiskCacheStrategy.ALL, so preloadImage and a later loadImage of the
 * same URL share cached data. Methods that take a LoadCallback report missing input through
 * onFailed. Otherwise they pass Glide's outcome to the callback and hand its boolean back to
 * Glide.
 */
package com.alsatro.sdk.device;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.widget.ImageView;

import androidx.annotation.Nullable;

import com.alsatro.sdk.ads.R;
import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;

import java.io.File;

public class ImageLoader {
    public static void loadImage(Context context, String imageUrl, ImageView view, LoadCallback callback) {
        try {
            if (context == null || TextUtils.isEmpty(imageUrl) || view == null) {
                if (callback != null) {
                    callback.onFailed("对象为空");
                }
                return;
            }
            // ALL stores both the downloaded source data and the resized result on disk.
            RequestOptions requestOptions = new RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL);
            // The application context ties the request to the application's lifetime instead of
            // the passed context's, so stopping an activity does not clear it.
            Glide.with(context.getApplicationContext()).load(imageUrl).apply(requestOptions).listener(new RequestListener<Drawable>() {
                @Override
                public boolean onLoadFailed(@Nullable GlideException e, Object o, Target<Drawable> target, boolean b) {
                    // Returning true from onLoadFailed tells Glide the failure is handled, so the
                    // target skips its own failure handling, such as an error placeholder.
                    return callback.onFailed(e.toString());
                }

                @Override
                public boolean onResourceReady(Drawable drawable, Object o, Target<Drawable> target, DataSource dataSource, boolean b) {
                    // Returning true from onResourceReady stops Glide from setting the drawable on
                    // the view, so onSuccess must return false for the image to appear.
                    return callback.onSuccess();
                }
            }).into(view);
        } catch (Exception e) {
            callback.onFailed("图片加载异常 : " + e + " , ImageUrl : " + imageUrl);
        }
    }

    /**
     * 加载loading动图
     */
    public static void loadLoadingAnimation(Context context, ImageView view) {
        if (context == null || view == null) {
            return;
        }
        try {
            RequestOptions requestOptions = new RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL);
            // Loads the bundled bx_ads_loading drawable. There is no callback, and failures only
            // go to the error log.
            Glide.with(context.getApplicationContext()).load(R.drawable.bx_ads_loading).apply(requestOptions).into(view);
        } catch (Exception e) {
            AdLogger.logError("加载loading动图异常 : " + e);
        }
    }

    /**
     * 预加载
     */
    public static void preloadImage(Context context, String imageUrl) {
        try {
            if (context == null || TextUtils.isEmpty(imageUrl)) {
                return;
            }
            RequestOptions requestOptions = new RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL);
            // preload() fetches into Glide's caches without a view, so a later loadImage of the
            // same URL can reuse the downloaded data.
            Glide.with(context.getApplicationContext()).load(imageUrl).apply(requestOptions).preload();
        } catch (Exception e) {
            AdLogger.logError("图片预加载异常 : " + e + " , ImageUrl : " + imageUrl);
        }
    }

    /**
     * 直接使用文件缓存 加载视频第一帧
     */
    public static void loadVideoFirstFrame(Context context, File file, ImageView view, LoadCallback callback) {
        try {
            if (context == null || file == null || view == null) {
                if (callback != null) {
                    callback.onFailed("对象为空");
                }
                return;
            }
            // frame(0) asks for the frame at time 0 microseconds, decoded as a Bitmap from the
            // local file, at HIGH priority ahead of normal requests.
            RequestOptions requestOptions = new RequestOptions().frame(0).diskCacheStrategy(DiskCacheStrategy.ALL).priority(Priority.HIGH);
            Glide.with(context.getApplicationContext()).asBitmap().load(file).apply(requestOptions).listener(new RequestListener<Bitmap>() {
                @Override
                public boolean onLoadFailed(@Nullable GlideException e, Object o, Target<Bitmap> target, boolean b) {
                    return callback.onFailed(e.toString());
                }

                @Override
                public boolean onResourceReady(Bitmap bitmap, Object o, Target<Bitmap> target, DataSource dataSource, boolean b) {
                    return callback.onSuccess();
                }
            }).into(view);
        } catch (Exception e) {
            callback.onFailed("视频第一帧图片加载异常 : " + e);
        }
    }

    /**
     * 使用网络地址 加载视频第一帧
     */
    public static void loadVideoFirstFrame(Context context, String videoUrl, ImageView view, LoadCallback callback) {
        try {
            if (context == null || TextUtils.isEmpty(videoUrl) || view == null) {
                if (callback != null) {
                    callback.onFailed("对象为空");
                }
                return;
            }
            RequestOptions requestOptions = new RequestOptions().frame(0).diskCacheStrategy(DiskCacheStrategy.ALL).priority(Priority.HIGH);
            // The same request as the File overload, except that Glide fetches the video from the
            // URL before taking frame 0.
            Glide.with(context.getApplicationContext()).asBitmap().load(videoUrl).apply(requestOptions).listener(new RequestListener<Bitmap>() {
                @Override
                public boolean onLoadFailed(@Nullable GlideException e, Object o, Target<Bitmap> target, boolean b) {
                    return callback.onFailed(e.toString());
                }

                @Override
                public boolean onResourceReady(Bitmap bitmap, Object o, Target<Bitmap> target, DataSource dataSource, boolean b) {
                    return callback.onSuccess();
                }
            }).into(view);
        } catch (Exception e) {
            callback.onFailed("视频第一帧图片加载异常 : " + e);
        }
    }

    /**
     * 显示 图片资源文件夹下的图片
     */
    public static void loadImageResource(Context context, int imageResourceId, ImageView view) {
        try {
            if (context == null || view == null) {
                return;
            }
            RequestOptions requestOptions = new RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL);
            // Takes a resource id instead of a URL. A missing context or view returns silently,
            // and failures only go to the error log.
            Glide.with(context.getApplicationContext()).load(imageResourceId).apply(requestOptions).into(view);
        } catch (Exception e) {
            AdLogger.logError("图片加载异常 : " + e + " , ImageResourceId : " + imageResourceId);
        }
    }

    /**
     * Both methods return the boolean that Glide's listener receives, so true means Glide treats
     * the result as handled by the callback.
     */
    public interface LoadCallback {
        /**
         * 加载成功
         */
        boolean onSuccess();

        /**
         * 加载失败
         */
        boolean onFailed(String message);
    }
}
