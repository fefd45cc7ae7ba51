/*
 * Builds and launches system share requests for text, links, images, files and invites, and sets
 * up a one-shot broadcast that records which app the user picked. shareByType and shareInvite are
 * the entry points: they log an analytics "share" event, fetch the current Activity and run the
 * share on its UI thread. The text share methods fill %s placeholders in the title and detail from
 * the args array, make sure the share URL appears in the detail, then hand off to AppConfig2 with
 * a PendingIntent from createCallbackIntent. That PendingIntent targets a freshly registered
 * ShareResultReceiver, which unregisters itself when its broadcast arrives.
 */
package app.share;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.text.TextUtils;
import android.util.Base64;

import com.common.common.AppConfig2;
import com.common.common.UserApp;
import com.common.common.UserAppHelper;
import com.common.common.utils.DebugFlags;
import com.common.game.GameActHelper;
import com.common.game.GameRevenueReporter;

import java.util.HashMap;

public class ShareHelper {

    /**
     * Registers a new ShareResultReceiver for the share action and returns a broadcast
     * PendingIntent for that same action, so the receiver hears the share result. Request code 0
     * with FLAG_UPDATE_CURRENT means every call yields the same PendingIntent identity, with its
     * extras refreshed.
     */
    private PendingIntent createCallbackIntent(Context context) {
        int sdkInt = Build.VERSION.SDK_INT;
        // One action string backs both the Intent and the IntentFilter; changing only one would
        // leave the receiver never hearing the callback.
        String action = "com.common.remover.SHARE_ACTION";
        Intent intent = new Intent(action);

        // 注册接收器（适配不同版本）
        if (sdkInt >= Build.VERSION_CODES.TIRAMISU) {
            // From Tiramisu an export flag is passed; RECEIVER_NOT_EXPORTED keeps other apps'
            // broadcasts out, while the app's own PendingIntent still reaches the receiver.
            context.registerReceiver(
                    new ShareResultReceiver(),
                    new IntentFilter(action),
                    Context.RECEIVER_NOT_EXPORTED
            );
        } else {
            context.registerReceiver(
                    new ShareResultReceiver(),
                    new IntentFilter(action)
            );
        }

        // 创建 PendingIntent（适配不同版本）
        if (sdkInt >= Build.VERSION_CODES.S) { // Android 12+
            // Android 12 and later require an explicit mutability flag; FLAG_MUTABLE lets the
            // sender add extras such as the chosen component that ShareResultReceiver reads.
            return PendingIntent.getBroadcast(
                    context, 0, intent,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE
            );
        } else {
            return PendingIntent.getBroadcast(
                    context, 0, intent,
                    PendingIntent.FLAG_UPDATE_CURRENT
            );
        }
    }


    private String formatArgs(String shareDetail, String[] args) {
        // Placeholders are filled from args[0] onward; extra args are ignored and unmatched %s
        // stay as literal text.
        return formatArgsFrom(shareDetail, args, 0);
    }


    /**
     * 格式化共享分享详细信息字符串中的占位符，从指定的起始索引开始。
     *
     * @param shareDetail 包含占位符的共享分享详细信息字符串。
     * @param args        替换占位符的参数数组。
     * @param startIndex  开始搜索占位符的位置索引。
     * @return 格式化后的字符串。
     */
    private String formatArgsFrom(String shareDetail, String[] args, int startIndex) {
        // 检查字符串中是否包含占位符并且参数足够
        if (shareDetail.contains("%s") && args.length > startIndex) {
            // 找到第一个占位符的位置
            int placeholderIndex = shareDetail.indexOf("%s") + 2;
            // 分割字符串为前缀和后缀
            String prefix = shareDetail.substring(0, placeholderIndex);
            // Example: "Hi %s, score %s!" with {"Bob","9"}: the split point is 3+2=5, giving "Hi
            // %s" formatted to "Hi Bob", then ", score %s" with start 1 gives ", score 9", and "!"
            // is returned as is, so the result is "Hi Bob, score 9!". Each prefix goes through
            // String.format, so any other '%' sequence in it is read as a format specifier.
            String suffix = shareDetail.substring(placeholderIndex);
            // 使用指定的参数替换前缀中的第一个占位符，并拼接后续处理结果
            return String.format(prefix, args[startIndex]) + formatArgsFrom(suffix, args, startIndex + 1);

        }
        // 返回原字符串
        return shareDetail;
    }


    /**
     * Shares the market link with the tail of the last argument appended, then fills title and
     * detail and also passes the final URL on its own. It relies on args being non-empty and on
     * its last element containing '{'.
     */
    public void shareAppWithLink(Context context, String shareTitle, String shareDetail, String shareUrl, final String[] args) {
        Context activity;
        if (context == null) {
            activity = UserApp.curApp();
        } else {
            activity = context;
        }
        // 最后一个参数中 "{" 之后的部分以 Base64 编码后附加到分享地址
        String fixedStr = args[args.length - 1];
        // Example: last arg "id={...}" gives areaSize 3, so "id=" is kept as is and "{...}" is
        // Base64-encoded. Base64.NO_WRAP keeps it on one line with no trailing newline, so nothing
        // breaks shareUrl.
        int areaSize = fixedStr.indexOf("{");
        fixedStr = fixedStr.substring(areaSize);
        fixedStr = new String(Base64.encode(fixedStr.getBytes(), Base64.NO_WRAP));
        // Example: a shareUrl ending in "?" with last arg "id={1}" becomes that URL followed by
        // "id=" and the Base64 text of "{1}".
        shareUrl += args[args.length - 1].substring(0, areaSize) + fixedStr;
        if (!TextUtils.isEmpty(shareTitle)) {
            shareTitle = formatArgs(shareTitle, args);
        }

        if (!TextUtils.isEmpty(shareDetail)) {
            shareDetail = formatArgs(shareDetail, args);
            // The URL is appended only when the filled detail doesn't already contain it, so a
            // template that embeds the link does not show it twice.
            if (shareDetail != null && !shareDetail.contains(shareUrl)) {
                shareDetail += " " + shareUrl;
            }
        } else {
            // An empty or null detail is replaced by the URL alone.
            shareDetail = shareUrl;
        }
        PendingIntent pendingIntent = createCallbackIntent(activity);

        AppConfig2.shareAppBySys(activity, shareTitle, shareDetail, shareUrl, pendingIntent);
    }


    //    分享文件
//    @Param shareTitle 标题
//    @Param shareDetail 分享内容
//    @Param shareUrl 分享地址
//    @Param filePath 文件地址
    public void shareFile(Context context, String shareTitle, String shareDetail, String shareUrl, String filePath, final String[] args) {
        Context activity;
        if (context == null) {
            activity = UserApp.curApp();
        } else {
            activity = context;
        }
        if (!TextUtils.isEmpty(shareTitle)) {
            shareTitle = formatArgs(shareTitle, args);
        }

        if (!TextUtils.isEmpty(shareDetail)) {
            shareDetail = formatArgs(shareDetail, args);
            if (shareDetail != null && !shareDetail.contains(shareUrl)) {
                shareDetail += " " + shareUrl;
            }
        } else {
            shareDetail = shareUrl;
        }
        PendingIntent pendingIntent = createCallbackIntent(activity);

        AppConfig2.shareFileBySys(activity, shareTitle, shareDetail, shareUrl, filePath, pendingIntent);
    }

    /**
     * 根据不同类型分享应用内容。
     *
     * @param type      分享的类型，如文本、图像等。
     * @param title     分享内容的标题。
     * @param content   分享内容的描述或正文。
     * @param imgurl    分享的图片或文件路径，用于图像和文件类型。
     * @param fArgs     分享时可能需要的附加参数。
     */
    public void shareByType(int type, String title, String content, String imgurl, final String[] fArgs) {
        DebugFlags.log("COM-ShareHelper", "shareApp---type:" + type + ",title:" + title + ",content:" + content + ",imgFile:" + imgurl);

        HashMap<String, Object> parameter = new HashMap<>();
        parameter.put("type", "system");
        parameter.put("share_type", "" + type);
        // This event and the revenue report at the end fire on every call, even when no usable
        // Activity exists or the type matches no branch.
        AppConfig2.onNewEvent("share", parameter);

        // 确保fArgs不为空，避免NullPointerException
        final String[] args;
        if (null == fArgs) {
            args = new String[0];
        } else {
            args = fArgs;
        }

        // 记录分享内容的日志
        for (int i = 0; i < args.length; i++) {
            DebugFlags.log("COM-ShareHelper", "args[" + i + "]:" + args[i]);
        }

        // The helper's context must be an Activity here; the cast fails for any other Context.
        final Activity context = (Activity) UserAppHelper.getInstance().getContext();

        // 仅在上下文不为空且未结束时，执行分享操作
        if (null != context && !context.isFinishing()) {
            // runOnUiThread runs the share at once when already on the UI thread and otherwise
            // queues it, so report(0) below may fire before the share starts.
            context.runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    // Only types 0, 1, 2 and 4 share anything; types 2 and 4 reuse imgurl as the
                    // file path.
                    if (type == 0) {
                        // 分享文本
                        shareAppOnly(context, title, content, GameActHelper.getMarketShareUrl(), args);

                    } else if (type == 1) {
                        // 分享链接
                        shareAppWithLink(context, title, content, GameActHelper.getMarketShareUrl(), args);

                    } else if (type == 2) {
                        // 分享图像
                        shareImage(context, title, content, GameActHelper.getMarketShareUrl(), imgurl, args);
                    } else if (type == 4) {
                        // 分享文件
                        shareFile(context, title, content, GameActHelper.getMarketShareUrl(), imgurl, args);
                    }
                }
            });
        }
        GameRevenueReporter.report(0);
    }


    /**
     * 分享邀请的方法。
     * 该方法用于在应用中触发分享邀请的操作。它会记录分享事件到分析平台，并尝试通过系统的分享功能进行实际的分享。
     * 如果当前没有可用的上下文，则不会执行分享操作。
     *
     * @param title   分享邀请的标题。
     * @param content 分享邀请的内容。
     */
    public void shareInvite(final String title, final String content) {
        DebugFlags.log("COM-ShareHelper", "shareInvite---title:" + title + ",content:" + content);
        // 构造分析平台所需的事件数据
        HashMap<String, Object> parameter = new HashMap<String, Object>();
        parameter.put("type", "system");
        // Invites log share_type 5, a value shareByType has no branch for.
        parameter.put("share_type", "" + 5);
        // 记录分享事件到分析平台
        AppConfig2.onNewEvent("share", parameter);

        // 获取当前应用的上下文，用于执行分享操作
        final Activity context = (Activity) UserAppHelper.getInstance().getContext();
        if (null != context && !context.isFinishing()) {
            // 在UI线程上执行分享操作
            context.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The callback receiver is registered on the UI thread right before the share;
                    // the invite passes an empty URL and sends title and content unformatted.
                    PendingIntent pendingIntent = createCallbackIntent(context);
                    // 使用系统分享功能分享邀请内容
                    AppConfig2.shareAppBySys(context, title, content, "", pendingIntent);
                }
            });
        }
        GameRevenueReporter.report(0);
    }

    //    只分享应用链接，不附加参数中的链接
    public void shareAppOnly(Context context, String shareTitle, String shareDetail, String shareUrl, final String[] args) {
        Context activity;
        if (context == null) {
            activity = UserApp.curApp();
        } else {
            activity = context;
        }
        if (!TextUtils.isEmpty(shareTitle)) {
            shareTitle = formatArgs(shareTitle, args);
        }

        if (!TextUtils.isEmpty(shareDetail)) {
            shareDetail = formatArgs(shareDetail, args);
            if (shareDetail != null && !shareDetail.contains(shareUrl)) {
                shareDetail += " " + shareUrl;
            }
        } else {
            shareDetail = shareUrl;
        }
        PendingIntent pendingIntent = createCallbackIntent(activity);

        // The URL is already merged into the detail, so an empty URL is passed separately; unlike
        // shareAppWithLink, args never alter the URL.
        AppConfig2.shareAppBySys(activity, shareTitle, shareDetail, "", pendingIntent);

    }

    //    分享图片
//    @Param shareTitle 标题
//    @Param shareDetail 分享内容
//    @Param shareUrl 分享地址
//    @Param filePath 图片地址
    public void shareImage(Context context, String shareTitle, String shareDetail, String shareUrl, String filePath, final String[] args) {
        Context activity;
        if (context == null) {
            activity = UserApp.curApp();
        } else {
            activity = context;
        }
        if (!TextUtils.isEmpty(shareTitle)) {
            shareTitle = formatArgs(shareTitle, args);
        }

        // The emptiness check comes first here, the reverse of the other methods, with the same
        // outcome.
        if (TextUtils.isEmpty(shareDetail)) {
            shareDetail = shareUrl;
        } else {
            shareDetail = formatArgs(shareDetail, args);
            if (shareDetail != null && !shareDetail.contains(shareUrl)) {
                shareDetail += " " + shareUrl;
            }
        }
        PendingIntent pendingIntent = createCallbackIntent(activity);

        AppConfig2.shareImageBySys(activity, shareTitle, shareDetail, shareUrl, filePath, pendingIntent);
    }

}
