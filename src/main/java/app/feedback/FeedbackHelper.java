/*
 * Supports a feedback screen. It builds the common request fields, stages picked images in a
 * "feedback" cache folder, decodes them down-sampled for display, scales dp sizes for larger
 * screens and reports the system language as a short code. copyImageToFeedback writes into the
 * external cache when there is one and otherwise the internal one, and clearFeedbackCache empties
 * the "feedback" folder under both, so staged copies are removed wherever they were put.
 * decodeSampledBitmap relies on calculateInSampleSize, putCommonParams on getLanguageCode, and
 * scaleToScreen on getScreenScaleFactor. All methods are static and share no state.
 */
package app.feedback;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.LocaleList;
import android.text.TextUtils;

import com.common.common.AppType;
import com.common.common.PayConstantReader;
import com.common.common.UserAppHelper;
import com.common.common.net.NetConfig;
import com.common.common.utils.DisplayUtils;
import com.common.common.utils.UnionIdUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Locale;

import org.json.JSONObject;

public class FeedbackHelper {
    
    /**
     * 清理Feedback相关的缓存文件
     * @param context 上下文
     */
    public static void clearFeedbackCache(Context context) {
        // Either cache dir may be null; a null dir leaves its feedback folder null, which
        // deleteRecursively skips.
        File externalCacheDir = context.getExternalCacheDir();
        File internalCacheDir = context.getCacheDir();
        
        // 清理外部缓存中的feedback目录
        File externalFeedbackDir = null;
        if (externalCacheDir != null) {
            externalFeedbackDir = new File(externalCacheDir, "feedback");
        }
        
        // 清理内部缓存中的feedback目录
        File internalFeedbackDir = null;
        if (internalCacheDir != null) {
            internalFeedbackDir = new File(internalCacheDir, "feedback");
        }
        
        // 递归删除目录中的所有文件
        deleteRecursively(externalFeedbackDir);
        deleteRecursively(internalFeedbackDir);
    }
    
    /**
     * 计算图片的采样率
     * @param options BitmapFactory.Options
     * @param reqWidth 目标宽度
     * @param reqHeight 目标高度
     * @return 采样率
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        // Raw height and width of image
        final int height = options.outHeight;
        final int width = options.outWidth;
        // Worked example: a 4000x3000 image with a 1000x750 target gives halves 1500 and 2000. The
        // loop doubles 1 to 2 (1500>=750, 2000>=1000) and then to 4 (750>=750, 1000>=1000), and
        // stops when 375<750, so it returns 4 and the image decodes to 1000x750.
        int inSampleSize = 1;

        // An image already within the target in both dimensions keeps a sample size of 1.
        if (height > reqHeight || width > reqWidth) {

            final int heightRatio = height / 2;
            final int widthRatio = width / 2;

            // 采样率按 2 的幂增大，直到缩小后的尺寸低于目标尺寸
            while (heightRatio / inSampleSize >= reqHeight && widthRatio / inSampleSize >= reqWidth) {
                inSampleSize *= 2;
            }
        }

        return Math.max(1, inSampleSize);
    }
    
    /**
     * 添加通用参数到JSON对象中
     * @param jsonObject 目标JSON对象
     * @param context 上下文
     */
    public static void putCommonParams(JSONObject jsonObject, Context context) {
        // Any exception is caught and only printed, so keys put before it stay in the object and
        // the caller gets a partly filled object with no signal.
        try {
            jsonObject.put("deviceid", UserAppHelper.getDeviceStatus(false));
            // SDK-type apps send "proxy"="1" and take appid from UnionIdUtils.getUmengAppKey;
            // every other app type takes appid from UserAppHelper.getRegionCode.
            if(AppType.SDK.equals(UserAppHelper.getAppTypeName())){
                jsonObject.put("proxy", "1");//代理参数
                jsonObject.put("appid", UnionIdUtils.getUmengAppKey(context));
            }else{
                jsonObject.put("appid", UserAppHelper.getRegionCode());
            }
            jsonObject.put("pkgid", UserAppHelper.getAppSign(context));
            jsonObject.put("appver", UserAppHelper.getUserAgent(context));
            jsonObject.put("devver", "1.1");
            // Device information
            jsonObject.put("devicemodel", String.format(Locale.ENGLISH,"%s,%s,%s,%s",
                    Build.MANUFACTURER, Build.PRODUCT, Build.BRAND, Build.MODEL));
            jsonObject.put("os", "1");
            jsonObject.put("osver", UserAppHelper.getDeviceSerial());
            jsonObject.put("chnl", UserAppHelper.getChannelName());
            jsonObject.put("lang", getLanguageCode());
            jsonObject.put("isroot", UserAppHelper.isDeviceSupported() ? "1" : "0");
            jsonObject.put("version","1.0");

            //feedsupport 为1表示支持图片反馈，为2表示仅支持文字反馈
            //默认是2
            boolean supportFeedback;
            
            // The constant is read on each call with a default of false, so a missing
            // "isFeedbackSupportImage" entry yields text-only feedback.
            supportFeedback = PayConstantReader.getBooleanConstant("isFeedbackSupportImage", false);
            
            if (supportFeedback){
                jsonObject.put("feedsupport","1");
            }else {
                // "fileNames" is set to an empty string only on this text-only branch; the image
                // branch leaves it unset here.
                jsonObject.put("feedsupport","2");
                //图片为空
                jsonObject.put("fileNames","");
            }

            // 应用风格类型参数
            String styleType = NetConfig.getInstance().getStyleType();
            // The key is left out altogether when the style type is null or empty, rather than
            // sent blank.
            if (!TextUtils.isEmpty(styleType)) {
                jsonObject.put("styletype", styleType);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * 复制图片到feedback目录
     * @param tempImagePath 临时图片路径
     * @param index 图片索引
     * @param activity Activity上下文
     * @return 复制后的图片路径
     */
    public static String copyImageToFeedback(String tempImagePath, int index, Activity activity) {
        // Every failure (empty path, missing or non-regular source, or an I/O error while copying)
        // returns an empty string, not null, so callers test the result with TextUtils.isEmpty.
        if (TextUtils.isEmpty(tempImagePath)) {
            return "";
        }
        
        File sourceFile = new File(tempImagePath);
        if (!sourceFile.exists() || !sourceFile.isFile()) {
            return "";
        }
        
        // 获取外部缓存目录或内部缓存目录
        File cacheDir = null;
        // The same external-then-internal choice that clearFeedbackCache cleans, so copies placed
        // here are removed by it.
        if (activity.getExternalCacheDir() != null) {
            cacheDir = activity.getExternalCacheDir();
        } else {
            cacheDir = activity.getCacheDir();
        }
        
        // 创建feedback目录
        File feedbackDir = new File(cacheDir, "feedback");
        // The copy is named fb_<current millis>_<index>.jpg, for example fb_<millis>_2.jpg for
        // index 2. The index keeps names distinct when several images are copied within one
        // millisecond, and the .jpg suffix is used whatever the source format.
        if (!feedbackDir.exists()) {
            // The mkdirs result is not checked; if the folder cannot be made, opening the output
            // stream throws and the method returns "".
            feedbackDir.mkdirs();
        }
        
        // 目标文件路径
        File targetFile = new File(feedbackDir, "fb_" + System.currentTimeMillis() + "_" + index + ".jpg");
        
        FileInputStream fis = null;
        FileOutputStream fos = null;
        try {
            fis = new FileInputStream(sourceFile);
            fos = new FileOutputStream(targetFile);
            // Copies in 8 KB chunks, writing only the len bytes each read returned, since the last
            // read usually fills just part of the buffer.
            byte[] buffer = new byte[8192];
            int len;
            while ((len = fis.read(buffer)) != -1) {
                fos.write(buffer, 0, len);
            }
            fos.flush();
            // The path is returned only after the flush succeeds; a partly written file from a
            // failed copy stays in the feedback folder until clearFeedbackCache runs.
            return targetFile.getAbsolutePath();
        } catch (IOException e) {
            return "";
        } finally {
            // Each stream is closed in its own try, so a failure closing the input still lets the
            // output be closed.
            try {
                if (fis != null) fis.close();
            } catch (IOException ignored) {}
            try {
                if (fos != null) fos.close();
            } catch (IOException ignored) {}
        }
    }
    
    /**
     * 获取屏幕缩放因子
     * @param context 上下文
     * @return 缩放因子
     */
    private static float getScreenScaleFactor(Context context) {
        // smallestScreenWidthDp is the shorter screen side in dp, so the factor stays the same
        // when the device rotates.
        Configuration configuration = context.getResources().getConfiguration();
        int screenWidth = configuration.smallestScreenWidthDp;
        if (screenWidth >= 840) {
            return 16f / 9f;
        }
        if (screenWidth >= 720) {
            return 14f / 9f;
        }
        if (screenWidth >= 600) {
            return 4f / 3f;
        }
        return 1f;
    }
    
    /**
     * 根据屏幕尺寸缩放尺寸值
     * @param context 上下文
     * @param sizeDp 原始尺寸（dp）
     * @return 缩放后的尺寸（px）
     */
    public static int scaleToScreen(Context context, int sizeDp) {
        // The dp value is scaled and rounded before conversion. With a smallest width of 700 dp
        // the factor is 4/3, so 48 dp becomes 64 dp, which DisplayUtils.dipToPixels then turns
        // into pixels; screens under 600 dp keep 48.
        return DisplayUtils.dipToPixels(context, Math.round(sizeDp * getScreenScaleFactor(context)));
    }
    
    /**
     * 递归删除目录下的所有文件（目录本身保留）
     * @param file 要清理的目录
     */
    public static void deleteRecursively(File file) {
        try {
            // A null or missing path and a plain file are left alone; only a directory's contents
            // are deleted.
            if (file == null || !file.exists())
                return;

            if (file.isFile())
                return;

            File[] children = file.listFiles();
            if (children != null) {
                // Subdirectories are emptied by recursion but not deleted themselves. Delete
                // results are ignored, and any Throwable ends the walk silently, which can leave
                // later children in place.
                for (File ff : children) {
                    if (ff != null) {
                        if (ff.isDirectory()) {
                            deleteRecursively(ff);
                        } else {
                            ff.delete();
                        }
                    }
                }
            }
        } catch (Throwable ignored){
        }
    }
    
    /**
     * 解码采样位图
     * @param path 图片路径
     * @param reqWidth 目标宽度
     * @param reqHeight 目标高度
     * @return 解码后的Bitmap
     */
    public static Bitmap decodeSampledBitmap(String path, int reqWidth, int reqHeight) {
        // The first pass reads only the bounds, so no pixel memory is used. The second decodes
        // with the computed sample size in RGB_565, which takes 2 bytes per pixel instead of the 4
        // used by ARGB_8888.
        if (TextUtils.isEmpty(path)) return null;
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, options);

            options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
            options.inJustDecodeBounds = false;
            options.inPreferredConfig = Bitmap.Config.RGB_565;
            options.inDither = true;

            Bitmap bmp = BitmapFactory.decodeFile(path, options);
            // A null result or any Throwable, such as OutOfMemoryError, falls through to the retry
            // below.
            if (bmp != null) return bmp;
        } catch (Throwable ignored) {
        }

        // 首次解码失败时，以双倍采样率重试
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, options);

            // The retry doubles the sample size and never goes below 2: a computed 1 becomes 2 and
            // a computed 4 becomes 8, which halves each dimension again.
            int scale = calculateInSampleSize(options, reqWidth, reqHeight) * 2;
            BitmapFactory.Options retryOptions = new BitmapFactory.Options();
            retryOptions.inSampleSize = Math.max(2, scale);
            retryOptions.inPreferredConfig = Bitmap.Config.RGB_565;
            retryOptions.inDither = true;
            return BitmapFactory.decodeFile(path, retryOptions);
        } catch (Throwable ignored) {
        }
        // Returns null for an empty path or when both attempts throw; a null from the retry's
        // decode is returned directly.
        return null;
    }
    
    /**
     * 获取当前系统语言代码
     * @return 语言代码
     */
    public static String getLanguageCode() {
        Locale locale;
        // From API 24 on, the first entry of the default LocaleList is the user's top preferred
        // language.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            locale = LocaleList.getDefault().get(0);
        } else {
            locale = Locale.getDefault();
        }

        String languageCode;
        String language = locale.getLanguage();

        // Any language containing "zh" counts as Chinese. A locale string containing zh_TW or
        // zh_HK, such as zh_HK, gives "zh-TW", while others, such as zh_CN, give "zh".
        if (language.contains("zh")) {
            if (locale.toString().contains("zh_TW") ||
                    locale.toString().contains("zh_HK")) {
                languageCode = "zh-TW";
            } else {
                languageCode = "zh";
            }
        } else if (Locale.ENGLISH.getLanguage().equals(language)) {
            languageCode = "en";
        } else if (Locale.UK.getLanguage().equals(language)) {
            languageCode = "en";
        } else if (Locale.US.getLanguage().equals(language)) {
            languageCode = "en";
        } else if (Locale.FRANCE.getLanguage().equals(language)) {
            languageCode = "fr";
        } else if (Locale.FRENCH.getLanguage().equals(language)) {
            languageCode = "fr";
        } else if (Locale.ITALIAN.getLanguage().equals(language)) {
            languageCode = "it";
        } else if (Locale.ITALY.getLanguage().equals(language)) {
            languageCode = "it";
        } else if (Locale.GERMAN.getLanguage().equals(language)) {
            languageCode = "de";
        } else if (Locale.GERMANY.getLanguage().equals(language)) {
            languageCode = "de";
        } else if (Locale.GERMAN.getLanguage().equals(language)) {
            languageCode = "de";
        } else if (Locale.KOREAN.getLanguage().equals(language)) {
            languageCode = "ko";
        } else if (Locale.KOREA.getLanguage().equals(language)) {
            languageCode = "ko";
        } else if (Locale.JAPAN.getLanguage().equals(language)) {
            languageCode = "ja";
        } else if (Locale.JAPANESE.getLanguage().equals(language)) {
            languageCode = "ja";
        } else if ("ru".equalsIgnoreCase(language)) {
            // 俄语 (Русский)
            languageCode = "ru";
        } else if ("es".equalsIgnoreCase(language)) {
            // 西班牙语 (Español)
            languageCode = "es";
        } else if ("pt".equalsIgnoreCase(language)) {
            // 葡萄牙语 (Português)
            languageCode = "pt";
        } else if ("ms".equalsIgnoreCase(language)) {
            // 马来语 (Bahasa Melayu)
            languageCode = "ms";
        } else if ("in".equalsIgnoreCase(language) || "id".equalsIgnoreCase(language)) {
            // 印尼语 (Bahasa Indonesia)
            languageCode = "in";
        } else if ("el".equalsIgnoreCase(language)) {
            // 希腊语 (Ελληνικά)
            languageCode = "el";
        } else if ("cs".equalsIgnoreCase(language)) {
            // 捷克语 (Čeština)
            languageCode = "cs";
        } else {
            // A language not matched above is reported as "other"; Indonesian is accepted as
            // either "in" or "id" and is always reported as "in".
            languageCode = "other";
        }
        
        return languageCode;
    }
}
