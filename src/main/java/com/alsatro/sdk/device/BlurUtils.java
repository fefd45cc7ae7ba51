/*
 * Blurs a bitmap by shrinking it to a quarter of each side, running repeated radius-1 box blurs on
 * the small copy, and scaling the result back to the original size. blur drives these steps and
 * recycles the intermediate bitmaps. blurIterations makes a mutable ARGB_8888 copy and feeds each
 * pass's output into the next. boxBlur does one separable pass, horizontal then vertical, and
 * averages each ARGB channel over the neighbours that fall inside the image. If blur hits an
 * exception, it returns the input bitmap.
 */
package com.alsatro.sdk.device;

import android.graphics.Bitmap;

/**
 * BlurUtils - 图片模糊处理工具类
 *
 * 该类提供了图片模糊效果的实现，通过盒式模糊算法（Box Blur）对图片进行多次处理
 * 以达到模糊效果。
 */
public class BlurUtils {

    /**
     * 对图片应用盒式模糊效果
     * 先水平、后垂直地计算邻域像素的平均值来实现模糊效果
     *
     * @param sentBitmap 原始位图
     * @param radius     模糊半径，值越大模糊效果越强
     * @return 模糊处理后的位图
     */
    public static Bitmap boxBlur(Bitmap sentBitmap, int radius) {
        // 获取位图尺寸
        int w = sentBitmap.getWidth();
        int h = sentBitmap.getHeight();
        // 读取原始像素
        int[] pix = new int[w * h];
        // Fills pix row by row with packed ARGB ints, so pixel (x, y) sits at index y * w + x.
        sentBitmap.getPixels(pix, 0, w, 0, 0, w, h);

        // Writing to a separate buffer keeps every horizontal average based only on original
        // pixels, not on pixels this pass has already blurred.
        int[] horizontalPass = new int[w * h];

        // 水平方向模糊处理
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int redSum = 0;
                int greenSum = 0;
                int blueSum = 0;
                int alphaSum = 0;
                int count = 0;

                // 对水平方向的像素求平均值
                for (int i = -radius; i <= radius; i++) {
                    int xi = x + i;
                    // Neighbours outside the image are skipped, so edge pixels average fewer
                    // samples: with radius 1 at x = 0, only x = 0 and x = 1 count, and count is 2.
                    if (xi >= 0 && xi < w) {
                        int pixel = pix[y * w + xi];
                        alphaSum += (pixel >> 24) & 0xff;
                        redSum += (pixel >> 16) & 0xff;
                        greenSum += (pixel >> 8) & 0xff;
                        blueSum += pixel & 0xff;
                        count++;
                    }
                }

                // 设置平均后的像素值
                if (count > 0) {
                    // Division binds tighter than the shift, so each channel is averaged with
                    // truncation and then moved back into place; the 0xff masks above stop the
                    // sign of the alpha byte from spreading.
                    horizontalPass[y * w + x] = (alphaSum / count << 24)
                            | (redSum / count << 16)
                            | (greenSum / count << 8)
                            | (blueSum / count);
                } else {
                    // This branch runs only when radius is negative, because then the loop body
                    // never runs; any radius of 0 or more always counts the pixel itself.
                    horizontalPass[y * w + x] = pix[y * w + x];
                }
            }
        }

        // 垂直方向模糊处理
        int[] verticalPass = new int[w * h];
        for (int x = 0; x < w; x++) {
            for (int y = 0; y < h; y++) {
                int redSum = 0;
                int greenSum = 0;
                int blueSum = 0;
                int alphaSum = 0;
                int count = 0;

                // 对垂直方向的像素求平均值
                for (int j = -radius; j <= radius; j++) {
                    int yj = y + j;
                    if (yj >= 0 && yj < h) {
                        // The vertical pass reads the horizontal result, so the two passes
                        // together average a (2r+1) by (2r+1) square, clipped at the edges.
                        int pixel = horizontalPass[yj * w + x];
                        alphaSum += (pixel >> 24) & 0xff;
                        redSum += (pixel >> 16) & 0xff;
                        greenSum += (pixel >> 8) & 0xff;
                        blueSum += pixel & 0xff;
                        count++;
                    }
                }

                // 设置最终的像素值
                if (count > 0) {
                    verticalPass[y * w + x] = (alphaSum / count << 24)
                            | (redSum / count << 16)
                            | (greenSum / count << 8)
                            | (blueSum / count);
                } else {
                    verticalPass[y * w + x] = horizontalPass[y * w + x];
                }
            }
        }

        // 创建处理后的位图
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        // The output is a new bitmap; the input is neither changed nor recycled here.
        bitmap.setPixels(verticalPass, 0, w, 0, 0, w, h);
        return bitmap;
    }

    /**
     * 对图片进行多次盒式模糊处理（每次半径为 1）
     * 通过多次应用盒式模糊来增强模糊效果
     *
     * @param sentBitmap  原始位图
     * @param iterations  模糊处理的次数，次数越多模糊效果越强
     * @return 多次模糊处理后的位图
     */
    public static Bitmap blurIterations(Bitmap sentBitmap, int iterations) {
        // A null input gives null; zero or negative iterations give back the unblurred copy.
        if (sentBitmap == null) {
            return null;
        }

        Bitmap result = sentBitmap;
        int w = sentBitmap.getWidth();
        int h = sentBitmap.getHeight();
        // The copy makes the result a new mutable ARGB_8888 bitmap, even when no pass runs.
        result = sentBitmap.copy(Bitmap.Config.ARGB_8888, true);

        // 多次应用盒式模糊
        for (int i = 0; i < iterations; i++) {
            result = boxBlur(result, 1);
        }

        return result;
    }

    /**
     * 对图片应用模糊效果
     * 这是对外提供的主要方法，封装了模糊处理的细节
     *
     * @param sentBitmap 原始位图
     * @param iterations 模糊处理的次数
     * @return 模糊处理后的位图，出错时返回原始位图
     */
    public static Bitmap blur(Bitmap sentBitmap, int iterations) {
        // A null input gives null without entering the try block.
        if (sentBitmap == null) {
            return null;
        }

        try {
            // 获取原始图片尺寸
            int w = sentBitmap.getWidth();
            // Both sides are divided by 4 below with integer division, so 1080x1920 becomes
            // 270x480. A side shorter than 4 px becomes 0, createScaledBitmap then throws, and the
            // catch returns the input.
            int h = sentBitmap.getHeight();

            // 降低图片分辨率以提高模糊效果
            Bitmap scaled = Bitmap.createScaledBitmap(sentBitmap, w / 4, h / 4, true);

            // 应用多次盒式模糊处理
            Bitmap blurred = blurIterations(scaled, iterations);

            // 将处理后的图片调整回原始大小
            Bitmap result = Bitmap.createScaledBitmap(blurred, w, h, true);

            // 释放中间图片资源
            if (scaled != blurred) {
                scaled.recycle();
            }
            if (blurred != result) {
                blurred.recycle();
            }

            return result;
        } catch (Exception e) {
            // 发生异常时返回原始图片，确保不会影响正常显示流程
            AdLogger.logError("BlurUtils 模糊处理异常: " + e);
            return sentBitmap;
        }
    }
}
