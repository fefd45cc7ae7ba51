/*
 * Turns a list of bid responses into VAST video InLines or non-VAST bids, reports the result to an
 * AdResponseListener, and later maps up to three InLines onto a MultiCreativeMaterial.
 * extractDataFromBidsAsync runs on the executor from PlatformSdk.getMainExecutor(). There it
 * splits the bids into non-VAST bids, ready InLines and Wrapper bids. When Wrappers exist, it
 * starts one VastParser async parse per Wrapper and joins the results with atomic counters, so at
 * most one callback fires. Every callback path prefers InLines over non-VAST bids and falls back
 * to onFailed. parseMultiOfferFromInLineList pairs InLines with bids by index, after
 * filterInLineBids reorders the bids to InLine bids first and then Wrapper bids, and can attach
 * cached video files found by URL hash.
 */
package com.alsatro.sdk.ads.utils;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.alsatro.sdk.ad2.AdResponseListener;
import com.alsatro.sdk.adlistener.VastLoadListener;
import com.alsatro.sdk.ads.bean.MultiCreativeMaterial;
import com.alsatro.sdk.ads.bean.VAST;
import com.alsatro.sdk.common.core.PlatformSdk;
import com.alsatro.sdk.common.error.InnerError;
import com.alsatro.sdk.common.proto.AdData.BidResponse;
import com.alsatro.sdk.device.AdFileCache;
import com.alsatro.sdk.device.AdLogger;
import com.alsatro.sdk.device.Md5Utils;
import com.alsatro.sdk.vast.VastParser;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 多Offer视频解析工具类
 * 
 * <p>负责从广告中解析多Offer和双EndCard广告素材</p>
 * <ul>
 *   <li>第1个和第2个 InLine 用于多Offer</li>
 *   <li>第3个 InLine 的 EndCard 用于双EndCard</li>
 * </ul>
 */
public class MultiCreativeHelper {

    /**
     * Prefix put in front of each log message this class writes.
     */
    private static final String TAG = "多Offer解析->";

    /**
     * 分类 Bid 列表，将有效的 VAST Bid 分为两类
     * 
     * @param bids Bid列表
     * @param outInLinesContainer 输出：包含 InLine 的 VAST Bid 列表
     * @param outWrapperContainer 输出：包含 Wrapper 的 VAST Bid 列表
     */
    private static void classifyVastBids(List<BidResponse.SeatBid.Bid> bids, 
                                         List<VAST.Ad.InLine> outInLinesContainer,
                                         List<BidResponse.SeatBid.Bid> outWrapperContainer) {
        // Bids are scanned in input order, so both output lists keep that order. A bid whose adm
        // lacks the literal '<VAST' or '<vast' is not parsed and goes into neither list. A parse
        // exception for one bid is logged and the loop continues with the next bid.
        for (BidResponse.SeatBid.Bid bid : bids) {
            if (bid == null || TextUtils.isEmpty(bid.getAdm())) continue;
            
            String adm = bid.getAdm();
            // 检测是否是 VAST XML 格式
            if (adm.contains("<VAST") || adm.contains("<vast")) {
                try {
                    // Synchronous parse on the caller's thread; its result is used only to
                    // classify the bid.
                    VAST vast = VastParser.getInstance().parseVast(adm);
                    if (vast != null && vast.getAd() != null) {
                        VAST.Ad.InLine inLine = vast.getAd().getInLine();
                        // 检查是否有 InLine 且包含 Creatives
                        boolean hasInLine = inLine != null && inLine.getCreatives() != null;
                        boolean hasCreatives = hasInLine && inLine.getCreatives().getCreativeList() != null 
                            && !inLine.getCreatives().getCreativeList().isEmpty();

                        // An InLine with a null or empty creative list falls through to the
                        // Wrapper check. A VAST with an empty InLine and a Wrapper that has a tag
                        // URI is therefore treated as a Wrapper. If neither applies, the bid is
                        // dropped.
                        if (hasInLine && hasCreatives) {
                            // 只有当 VAST 中包含具体的 Creative 时，才放入 InLine 列表
                            outInLinesContainer.add(inLine);
                        } else {
                            // 检查 Wrapper 类型
                            VAST.Ad.Wrapper wrapper = vast.getAd().getWrapper();
                            // The bid itself, not the parsed Wrapper, is stored, because
                            // resolveWrapperBidsAsync reparses its raw adm and logs its id.
                            if (wrapper != null && !TextUtils.isEmpty(wrapper.getVastAdTagURI())) {
                                // 保存 Wrapper Bid 以便后续异步解析
                                outWrapperContainer.add(bid);
                            }
                        }
                    }
                } catch (Exception e) {
                    AdLogger.logError(TAG + "解析Bid的VAST失败: " + e);
                }
            }
            // 注意：不是 VAST 格式（其他格式），不算视频广告，由调用者决定是否添加到 imageBids
        }
    }

    /**
     * 异步从 Bid 列表中提取素材数据并通知回调
     * 
     * <p>自动检测 Wrapper 类型的 VAST，并异步解析获取最终的 InLine</p>
     * 
     * @param bids Bid结果列表
     * @param listener 结果回调监听器
     */
    public static void extractDataFromBidsAsync(final List<BidResponse.SeatBid.Bid> bids,
                                               final AdResponseListener listener) {
        // Empty input fails at once but still reports through the main-thread Handler, like the
        // other Handler-posted outcomes, instead of calling the listener on the caller's thread.
        if (bids == null || bids.isEmpty()) {
            if (listener != null) {
                PlatformSdk.MainHandlerHolder.getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onFailed("Bid列表为空");
                    }
                });
            }
            return;
        }

        // Everything else runs on the executor, so this method returns before any VAST parsing
        // starts and results arrive only through the listener.
        PlatformSdk.getMainExecutor().submit(new Runnable() {
            @Override
            public void run() {
                try {
                    // 创建数据容器
                    final List<VAST.Ad.InLine> inLines = new ArrayList<>();
                    // Non-VAST bids come from a separate pass over the same list. The result is
                    // null when there are none, and notifyCallback treats null as having no image
                    // ads.
                    final List<BidResponse.SeatBid.Bid> imageBids = extractImageBidsFromBids(bids);
                    List<BidResponse.SeatBid.Bid> wrapperBids = new ArrayList<>();

                    // 分类所有 VAST Bid
                    classifyVastBids(bids, inLines, wrapperBids);

                    // 如果有 Wrapper 类型，需要异步解析
                    if (!wrapperBids.isEmpty()) {
                        // With Wrappers present, the listener is called on whichever thread
                        // delivers the last parse result, not through the main Handler. inLines
                        // and imageBids are handed over here and not touched again on this thread.
                        resolveWrapperBidsAsync(wrapperBids, inLines, imageBids, listener);
                    } else {
                        // 没有 Wrapper 类型，直接回调结果
                        AdLogger.logDebug(TAG + "没有 Wrapper 类型，直接回调结果，InLine数量: " + inLines.size());
                        // Example: bids [non-VAST X, InLine A] give onVastAdsReceived([A]) posted
                        // to the main thread, and X is not reported at all.
                        notifyCallback(inLines, imageBids, listener);
                    }

                } catch (Exception e) {
                    // Catches failures in classification or setup. e.getMessage() may be null,
                    // which Java string concatenation turns into the text "null" in errorMsg.
                    AdLogger.logError(TAG + "异步提取多Offer失败: " + e);
                    if (listener != null) {
                        final String errorMsg = "提取异常: " + e.getMessage();
                        PlatformSdk.MainHandlerHolder.getHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                listener.onFailed(errorMsg);
                            }
                        });
                    }
                }
            }
        });
    }

    /**
     * 从 Bid 数组中提取图片广告（非 VAST）
     * 
     * @param bids Bid数组
     * @return 图片广告Bid列表，如果没有则返回 null
     */
    public static List<BidResponse.SeatBid.Bid> extractImageBidsFromBids(List<BidResponse.SeatBid.Bid> bids) {
        // Returns null rather than an empty list in three cases: null input, empty input, and when
        // every bid is VAST-marked or has an empty adm. Callers must null-check.
        if (bids == null || bids.isEmpty()) {
            return null;
        }

        List<BidResponse.SeatBid.Bid> imageBids = new ArrayList<>();

        for (BidResponse.SeatBid.Bid bid : bids) {
            if (bid == null || TextUtils.isEmpty(bid.getAdm())) {
                continue;
            }

            // A plain substring test decides the type, so any adm containing the VAST marker is
            // excluded here even if it later fails to parse. Such a bid ends up neither as an
            // image bid nor as an InLine.
            String adm = bid.getAdm();
            // 检查是否为图片广告（非 VAST XML）
            if (!adm.contains("<VAST") && !adm.contains("<vast")) {
                // 找到图片广告 Bid
                imageBids.add(bid);
                AdLogger.logDebug(TAG + "检测到图片广告 Bid: " + bid.getId());
            }
        }
        return imageBids.isEmpty() ? null : imageBids;
    }

    /**
     * 从 Bid 数组中同步提取 InLine 列表（不解析 Wrapper）
     * 
     * @param bids Bid数组
     * @return InLine列表，如果没有则返回 null
     */
    public static List<VAST.Ad.InLine> extractInLinesFromBids(List<BidResponse.SeatBid.Bid> bids) {
        // Keeps only InLines with at least one creative and skips Wrappers entirely. bids is
        // iterated without a null check, so it must be non-null. The result is null when nothing
        // qualifies.
        List<VAST.Ad.InLine> inLines = new ArrayList<>();

        for (BidResponse.SeatBid.Bid bid : bids) {
            if (bid == null || TextUtils.isEmpty(bid.getAdm())) {
                continue;
            }

            String adm = bid.getAdm();
            // 检测是否是 VAST XML 格式
            if (adm.contains("<VAST") || adm.contains("<vast")) {
                try {
                    VAST vast = VastParser.getInstance().parseVast(adm);
                    if (vast != null && vast.getAd() != null) {
                        VAST.Ad.InLine inLine = vast.getAd().getInLine();
                        if (inLine != null && inLine.getCreatives() != null) {
                            // 检查是否有视频素材
                            List<VAST.Ad.InLine.Creatives.Creative> creatives = inLine.getCreatives().getCreativeList();
                            if (creatives != null && !creatives.isEmpty()) {
                                inLines.add(inLine);
                            }
                        }
                    }
                } catch (Exception e) {
                    // A failed parse skips only this bid; the rest of the list is still processed.
                    AdLogger.logError(TAG + "解析Bid的VAST失败: " + e);
                }
            }
        }

        // 如果没有找到 InLine，返回 null
        return inLines.isEmpty() ? null : inLines;
    }

    /**
     * 根据视频URL查找本地视频文件
     *
     * @param applicationContext 应用上下文
     * @param videoUrl 视频URL
     * @return 本地视频文件，如果不存在返回 null
     */
    private static File findLocalVideoFileByUrl(Context applicationContext, String videoUrl) {
        // Finds a cached video by using the MD5 of its URL as a file-name prefix. Example: if
        // md5(url) is h, a file named h.mp4 matches, h.mp4.download is skipped, and xh.mp4 does
        // not match.
        if (applicationContext == null || TextUtils.isEmpty(videoUrl)) {
            return null;
        }

        try {
            // 使用 MD5(videoUrl) 匹配本地文件
            String urlMd5 = Md5Utils.md5(videoUrl);
            // An empty hash could match every file name by prefix, so no lookup is tried.
            if (TextUtils.isEmpty(urlMd5)) {
                return null;
            }

            // 获取视频缓存目录
            File videoDir = AdFileCache.getVideoDir(applicationContext);
            // A missing or non-directory cache path simply means nothing is cached for this URL.
            if (videoDir == null || !videoDir.exists() || !videoDir.isDirectory()) {
                return null;
            }

            // 遍历目录中所有文件，查找文件名以 urlMd5 开头的文件
            File[] files = videoDir.listFiles();
            // File.listFiles returns null on an I/O error and makes no promise about order. With
            // several matching files, any one of them may be returned.
            if (files != null && files.length > 0) {
                for (File file : files) {
                    if (file != null && file.exists() && file.isFile()) {
                        String fileName = file.getName();
                        // 检查文件名是否以 urlMd5 开头，且不是 .download 临时文件
                        if (!TextUtils.isEmpty(fileName) && 
                            !fileName.endsWith(".download") && 
                            fileName.startsWith(urlMd5)) {
                            // 找到匹配的文件
                            AdLogger.logDebug(TAG + "找到本地视频文件: " + fileName + " (URL: " + videoUrl + ")");
                            return file;
                        }
                    }
                }
            }
        } catch (Exception e) {
            // Any exception, whether from hashing or from the file system, is logged and gives the
            // same null result as "not found".
            AdLogger.logError(TAG + "查找本地视频文件异常: " + videoUrl + ", 错误: " + e);
        }

        return null;
    }

    /**
     * 为多Offer素材查找本地视频文件
     *
     * @param applicationContext 应用上下文
     * @param material 多Offer素材
     */
    private static void findLocalVideoFiles(Context applicationContext, MultiCreativeMaterial material) {
        // Only the first and second offer URLs are looked up. Each lookup is independent, so the
        // second file can be set when the first is missing. An unmatched URL leaves the material's
        // current file field unchanged.
        if (applicationContext == null || material == null) {
            return;
        }

        try {
            // 查找第一个 Offer 的本地视频文件
            String firstVideoUrl = material.getFirstVideoUrl();
            if (!TextUtils.isEmpty(firstVideoUrl)) {
                File firstLocalFile = findLocalVideoFileByUrl(applicationContext, firstVideoUrl);
                if (firstLocalFile != null) {
                    material.setFirstVideoFile(firstLocalFile);
                    AdLogger.logDebug(TAG + "找到第一个 Offer 本地视频文件: " + firstLocalFile.getAbsolutePath());
                }
            }

            // 查找第二个 Offer 的本地视频文件
            String secondVideoUrl = material.getSecondVideoUrl();
            if (!TextUtils.isEmpty(secondVideoUrl)) {
                File secondLocalFile = findLocalVideoFileByUrl(applicationContext, secondVideoUrl);
                if (secondLocalFile != null) {
                    material.setSecondVideoFile(secondLocalFile);
                    AdLogger.logDebug(TAG + "找到第二个 Offer 本地视频文件: " + secondLocalFile.getAbsolutePath());
                }
            }
        } catch (Exception e) {
            AdLogger.logError(TAG + "查找本地视频文件异常: " + e);
        }
    }

    /**
     * 统一回调方法：根据数据有效性决定回调方式（通过主线程 Handler 回调）
     * 
     * @param inLines VAST广告列表
     * @param imageBids 图片广告列表
     * @param listener 回调监听器
     */
    private static void notifyCallback(final List<VAST.Ad.InLine> inLines,
                                      final List<BidResponse.SeatBid.Bid> imageBids,
                                      final AdResponseListener listener) {
        // Without a listener, the results are dropped with no log.
        if (listener == null) {
            return;
        }

        Handler mainHandler = PlatformSdk.MainHandlerHolder.getHandler();
        boolean hasVastAds = inLines != null && !inLines.isEmpty();
        boolean hasImageAds = imageBids != null && !imageBids.isEmpty();

        // InLines take precedence over image bids. If both exist, only onVastAdsReceived fires and
        // the image bids are not reported. Example: one InLine and three image bids give a
        // one-element onVastAdsReceived.
        if (hasVastAds) {
            // The list is copied before posting, so the Runnable delivers the list's contents as
            // they are now, even if the caller later changes the original list.
            final List<VAST.Ad.InLine> finalInLines = new ArrayList<>(inLines);
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    AdLogger.logDebug(TAG + "回调视频成功，InLine数量: " + finalInLines.size());
                    listener.onVastAdsReceived(finalInLines);
                }
            });
        } else if (hasImageAds) {
            final List<BidResponse.SeatBid.Bid> finalImageBids = new ArrayList<>(imageBids);
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    AdLogger.logDebug(TAG + "回调图片成功，Bid数量: " + finalImageBids.size());
                    listener.onBidsReceived(finalImageBids);
                }
            });
        } else {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    AdLogger.logError(TAG + "回调失败：未找到有效的视频或图片广告");
                    listener.onFailed("未找到有效的视频或图片广告");
                }
            });
        }
    }
    
    /**
     * 直接回调（在当前线程中调用，不经 Handler post）
     * 
     * @param inLines VAST广告列表
     * @param imageBids 图片广告列表
     * @param listener 回调监听器
     */
    private static void notifyCallbackDirectly(final List<VAST.Ad.InLine> inLines,
                                               final List<BidResponse.SeatBid.Bid> imageBids,
                                               final AdResponseListener listener) {
        // Uses the same precedence and messages as notifyCallback, but calls the listener
        // synchronously. From resolveWrapperBidsAsync, it therefore runs on whatever thread
        // VastParser delivers its result on.
        if (listener == null) {
            return;
        }

        boolean hasVastAds = inLines != null && !inLines.isEmpty();
        boolean hasImageAds = imageBids != null && !imageBids.isEmpty();

        if (hasVastAds) {
            final List<VAST.Ad.InLine> finalInLines = new ArrayList<>(inLines);
            AdLogger.logDebug(TAG + "回调视频成功，InLine数量: " + finalInLines.size());
            listener.onVastAdsReceived(finalInLines);
        } else if (hasImageAds) {
            final List<BidResponse.SeatBid.Bid> finalImageBids = new ArrayList<>(imageBids);
            AdLogger.logDebug(TAG + "回调图片成功，Bid数量: " + finalImageBids.size());
            listener.onBidsReceived(finalImageBids);
        } else {
            AdLogger.logError(TAG + "回调失败：未找到有效的视频或图片广告");
            listener.onFailed("未找到有效的视频或图片广告");
        }
    }

    /**
     * 从 InLine 列表中解析多Offer素材，并查找本地视频文件
     * 
     * @param applicationContext 应用上下文，用于查找本地视频文件
     * @param inLines InLine列表
     * @param bids Bid列表
     * @return 多Offer素材
     */
    public static MultiCreativeMaterial parseMultiOfferFromInLineList(Context applicationContext,
                                                                    List<VAST.Ad.InLine> inLines,
                                                                    List<BidResponse.SeatBid.Bid> bids) {
        // 先解析素材
        MultiCreativeMaterial material = parseMultiOfferFromInLineList(inLines, bids);
        
        // 然后查找本地视频文件
        if (material != null && applicationContext != null) {
            // The two-argument overload does the parsing, and this call only adds the cache
            // lookup. With no context, the material keeps its URLs but gets no local files. A null
            // material, meaning no InLines, skips the lookup.
            findLocalVideoFiles(applicationContext, material);
        }
        
        return material;
    }

    /**
     * 异步解析 Wrapper 类型的 VAST Bid
     * 
     * @param wrapperBids Wrapper类型的Bid列表
     * @param syncInLines 已同步解析的InLine列表
     * @param imageBids 图片广告列表
     * @param listener 结果回调监听器
     */
    private static void resolveWrapperBidsAsync(List<BidResponse.SeatBid.Bid> wrapperBids,
                                               final List<VAST.Ad.InLine> syncInLines,
                                               final List<BidResponse.SeatBid.Bid> imageBids,
                                               final AdResponseListener listener) {
        // Joins the Wrapper parses with counters. completedCount counts every finished Wrapper,
        // success or error, and the callback that raises it to totalWrappers merges the results
        // and reports. Example: with three Wrappers where one fails, the last callback to finish
        // sees completed equal to 3 and reports the sync InLines plus the two Wrapper InLines.
        AdLogger.logDebug(TAG + "检测到 " + wrapperBids.size() + " 个 Wrapper 类型的 VAST，开始异步解析");

        final int totalWrappers = wrapperBids.size();
        final AtomicInteger completedCount = new AtomicInteger(0);
        // successCount only affects logging and which onError branch runs; wrapperInLines is empty
        // whenever successCount is zero.
        final AtomicInteger successCount = new AtomicInteger(0);
        // 用于 wrapper 解析的临时容器（这些需要在多线程中安全访问）
        final CopyOnWriteArrayList<VAST.Ad.InLine> wrapperInLines = new CopyOnWriteArrayList<>();
        // 用于标记是否已经调用过回调（防止重复调用）
        final AtomicBoolean callbackCalled = new AtomicBoolean(false);
        // 复制同步解析的 InLine 列表，避免并发修改问题
        final List<VAST.Ad.InLine> finalSyncInLines = new ArrayList<>(syncInLines);

        // All parses are started without waiting, so results may arrive on other threads and in a
        // different order than the bids. The atomics and the CopyOnWriteArrayList hold all the
        // state these callbacks share.
        for (final BidResponse.SeatBid.Bid bid : wrapperBids) {
            AdLogger.logDebug(TAG + "开始解析 Wrapper Bid: " + bid.getId());

            // 直接使用 VastParser 解析 Wrapper
            VastParser.getInstance().parseVastAsync(bid.getAdm(), new VastLoadListener() {
                // Only onAdReceived and onError advance the join; onLoadStart and onAdsReceived do
                // nothing here.
                @Override
                public void onLoadStart() {
                }

                @Override
                public void onAdsReceived(List<VAST.Ad.InLine> inLines) {
                }

                @Override
                public void onAdReceived(VAST.Ad.InLine inLine) {
                    AdLogger.logDebug(TAG + "Wrapper VAST 解析成功，Bid: " + bid.getId());

                    // The InLine is added before completedCount is raised. The callback that sees
                    // the final count therefore also sees every successful InLine. Wrapper InLines
                    // are stored in the order their parses finish, not in bid order.
                    wrapperInLines.add(inLine);
                    successCount.incrementAndGet();
                    int completed = completedCount.incrementAndGet();

                    AdLogger.logDebug(TAG + "Wrapper 解析进度: " + completed + "/" + totalWrappers +
                            "，成功: " + successCount.get());

                    // 所有 Wrapper 都完成了（无论成功失败）
                    if (completed >= totalWrappers) {
                        // compareAndSet lets exactly one caller through even if two callbacks pass
                        // the count check. Using '>=' means extra callbacks beyond totalWrappers
                        // still reach this guard and stop here.
                        if (!callbackCalled.compareAndSet(false, true)) {
                            return; // 已经回调过了，直接返回
                        }
                        
                        // 合并同步和异步解析的结果
                        List<VAST.Ad.InLine> allInLines = new ArrayList<>(finalSyncInLines);
                        // Sync InLines come first, then Wrapper InLines in finish order.
                        // parseMultiOfferFromInLineList treats index 0 and index 1 of this list as
                        // the first and second offer.
                        allInLines.addAll(wrapperInLines);

                        AdLogger.logDebug(TAG + "所有 Wrapper 解析完成，成功: " + successCount.get() +
                                "，同步 InLine: " + finalSyncInLines.size() +
                                "，Wrapper InLine: " + wrapperInLines.size() +
                                "，总共: " + allInLines.size());

                        // 在解析回调所在线程直接回调
                        notifyCallbackDirectly(allInLines, imageBids, listener);
                    }
                }

                @Override
                public void onError(InnerError error) {
                    // An error still counts toward completion, so a failing Wrapper does not block
                    // the final callback once every other Wrapper has reported.
                    int completed = completedCount.incrementAndGet();

                    // 所有 Wrapper 都完成了（无论成功失败）
                    if (completed >= totalWrappers) {
                        if (!callbackCalled.compareAndSet(false, true)) {
                            return; // 已经回调过了，直接返回
                        }
                        
                        // 合并同步解析的结果和已成功的 Wrapper 结果
                        List<VAST.Ad.InLine> allInLines = new ArrayList<>(finalSyncInLines);
                        // When no Wrapper succeeded, only the sync InLines remain. If those are
                        // empty too, notifyCallbackDirectly falls back to the image bids or to
                        // onFailed.
                        if (successCount.get() > 0) {
                            allInLines.addAll(wrapperInLines);
                            AdLogger.logDebug(TAG + "部分 Wrapper 解析成功，成功: " + successCount.get() +
                                    "，同步 InLine: " + finalSyncInLines.size() +
                                    "，Wrapper InLine: " + wrapperInLines.size() +
                                    "，总共: " + allInLines.size());
                        } else {
                            AdLogger.logError(TAG + "所有 Wrapper 解析都失败，只有同步 InLine: " + finalSyncInLines.size());
                        }

                        // 在解析回调所在线程直接回调
                        notifyCallbackDirectly(allInLines, imageBids, listener);
                    }
                }
            });
        }
    }

    /**
     * 从 InLine 列表中解析多Offer素材（不查找本地文件）
     * 
     * @param inLines InLine列表
     * @param bids Bid列表
     * @return 多Offer素材
     */
    private static MultiCreativeMaterial parseMultiOfferFromInLineList(List<VAST.Ad.InLine> inLines,
                                                                    List<BidResponse.SeatBid.Bid> bids) {
        // Maps InLines by position. Index 0 and 1 become the two offers with their bids and
        // prices, index 2 supplies only the dual EndCard, and any later InLine is ignored.
        // Example: three InLines give multi=true, both offers and a dual EndCard; one InLine gives
        // multi=false and only the first offer.
        if (inLines == null || inLines.isEmpty()) {
            return null;
        }

        MultiCreativeMaterial material = new MultiCreativeMaterial();

        // 判断是否为多Offer：InLine数量 >= 2
        material.setMulti(inLines.size() >= 2);
        // 只保留 VAST Bid（先 InLine，后 Wrapper），使其下标与 InLine 对应
        bids = filterInLineBids(bids);

        // 解析第一个 Offer
        if (!inLines.isEmpty()) {
            VAST.Ad.InLine firstInLine = inLines.get(0);
            material.setFirstInLine(firstInLine);
            // 同时设置对应的Bid和价格
            if (bids != null && !bids.isEmpty()) {
                // Bids are matched by index after filtering, so non-VAST bids never take a slot.
                // Example: bids [non-VAST X, Wrapper W, InLine A] filter to [A, W], and the first
                // offer gets A's bid and price.
                material.setFirstAd(bids.get(0));
                material.setFirstPrice(bids.get(0).getPrice());
            }

            if (firstInLine != null && firstInLine.getCreatives() != null) {
                List<VAST.Ad.InLine.Creatives.Creative> creatives = firstInLine.getCreatives().getCreativeList();
                if (creatives != null && !creatives.isEmpty()) {
                    // 查找 Linear 视频素材
                    VAST.Ad.InLine.Creatives.Creative firstCreative = creatives.get(0);
                    // Only the first creative is checked for a Linear, so a Linear in a later
                    // creative is never used for the video.
                    if (firstCreative != null && firstCreative.getLinear() != null) {
                        VAST.Ad.InLine.Creatives.Creative.Linear linear = firstCreative.getLinear();
                        material.setFirstLinear(linear);

                        // 提取视频URL（仅限 video 类型）
                        VAST.Ad.InLine.Creatives.Creative.Linear.MediaFiles mediaFiles = linear.getMediaFiles();
                        if (mediaFiles != null && mediaFiles.getMediaFileList() != null && !mediaFiles.getMediaFileList().isEmpty()) {
                            for (VAST.Ad.InLine.Creatives.Creative.Linear.MediaFiles.MediaFile mediaFile : mediaFiles.getMediaFileList()) {
                                if (mediaFile == null || mediaFile.getType() == null) continue;
                                // The first media file whose type starts with "video" (a MIME type
                                // such as video/mp4) and has a non-empty URL is used. If none
                                // qualifies, firstVideoUrl stays unset and findLocalVideoFiles
                                // skips this offer.
                                if (mediaFile.getType().startsWith("video")) {
                                    String videoUrl = mediaFile.getVideoUrl();
                                    if (!TextUtils.isEmpty(videoUrl)) {
                                        material.setFirstVideoUrl(videoUrl);
                                        AdLogger.logDebug(TAG + "第一个 Offer 视频 URL: " + videoUrl);
                                        break;
                                    }
                                }
                            }
                        }

                        // 提取VideoClicks
                        material.setFirstVideoClicks(linear.getVideoClicks());

                        // 提取TrackingEvents
                        VAST.Ad.InLine.Creatives.Creative.Linear.TrackingEvents trackingEvents = linear.getTrackingEvents();
                        // A null TrackingEvents leaves the tracking list unset, while VideoClicks
                        // above is copied even when it is null.
                        if (trackingEvents != null) {
                            material.setFirstTrackingList(trackingEvents.getTrackingList());
                        }
                    }

                    // 查找 EndCard：取第一个带 Companion 的 creative
                    for (VAST.Ad.InLine.Creatives.Creative creative : creatives) {
                        // Unlike the Linear, the EndCard search scans every creative and stops at
                        // the first one with a non-null Companion.
                        if (creative == null) continue;
                        VAST.Ad.InLine.Creatives.Creative.CompanionAds companionAds = creative.getCompanionAds();
                        if (companionAds != null && companionAds.getCompanion() != null) {
                            material.setFirstEndCard(companionAds.getCompanion());
                            break;
                        }
                    }
                }
            }
        }

        // 解析第二个 Offer
        if (inLines.size() > 1) {
            VAST.Ad.InLine secondInLine = inLines.get(1);
            material.setSecondInLine(secondInLine);
            // 同时设置对应的Bid和价格
            if (bids != null && bids.size() > 1) {
                // The second bid is set only when at least two VAST bids survive filtering.
                // Otherwise the second offer has an InLine but no bid or price.
                material.setSecondAd(bids.get(1));
                material.setSecondPrice(bids.get(1).getPrice());
            }

            if (secondInLine != null && secondInLine.getCreatives() != null) {
                List<VAST.Ad.InLine.Creatives.Creative> creatives = secondInLine.getCreatives().getCreativeList();
                if (creatives != null && creatives.size() > 0) {
                    // 查找 Linear 视频素材
                    VAST.Ad.InLine.Creatives.Creative firstCreative = creatives.get(0);
                    // Same extraction rules as the first offer, written to the second-offer
                    // setters.
                    if (firstCreative != null && firstCreative.getLinear() != null) {
                        VAST.Ad.InLine.Creatives.Creative.Linear linear = firstCreative.getLinear();
                        material.setSecondLinear(linear);

                        // 提取视频URL（仅限 video 类型）
                        VAST.Ad.InLine.Creatives.Creative.Linear.MediaFiles mediaFiles = linear.getMediaFiles();
                        if (mediaFiles != null && mediaFiles.getMediaFileList() != null && mediaFiles.getMediaFileList().size() > 0) {
                            for (VAST.Ad.InLine.Creatives.Creative.Linear.MediaFiles.MediaFile mediaFile : mediaFiles.getMediaFileList()) {
                                if (mediaFile == null || mediaFile.getType() == null) continue;
                                if (mediaFile.getType().startsWith("video")) {
                                    String videoUrl = mediaFile.getVideoUrl();
                                    if (!TextUtils.isEmpty(videoUrl)) {
                                        material.setSecondVideoUrl(videoUrl);
                                        AdLogger.logDebug(TAG + "第二个 Offer 视频 URL: " + videoUrl);
                                        break;
                                    }
                                }
                            }
                        }

                        // 提取VideoClicks
                        material.setSecondVideoClicks(linear.getVideoClicks());

                        // 提取TrackingEvents
                        VAST.Ad.InLine.Creatives.Creative.Linear.TrackingEvents trackingEvents = linear.getTrackingEvents();
                        if (trackingEvents != null) {
                            material.setSecondTrackingList(trackingEvents.getTrackingList());
                        }
                    }

                    // 查找 EndCard：取第一个带 Companion 的 creative
                    for (VAST.Ad.InLine.Creatives.Creative creative : creatives) {
                        if (creative == null) continue;
                        VAST.Ad.InLine.Creatives.Creative.CompanionAds companionAds = creative.getCompanionAds();
                        if (companionAds != null && companionAds.getCompanion() != null) {
                            material.setSecondEndCard(companionAds.getCompanion());
                            break;
                        }
                    }
                }
            }
        }

        // 解析双EndCard：第3个 InLine 的 EndCard
        if (inLines.size() > 2) {
            // (dual EndCard uses no Bid)
            VAST.Ad.InLine thirdInLine = inLines.get(2);
            // The third InLine gives no video, bid or price. Only its first creative's Companion
            // is read, whereas the two offers scan every creative for one.
            if (thirdInLine != null && thirdInLine.getCreatives() != null) {
                List<VAST.Ad.InLine.Creatives.Creative> creatives = thirdInLine.getCreatives().getCreativeList();
                if (creatives != null && creatives.size() > 0) {
                    // 取第一个 creative 的 Companion
                    VAST.Ad.InLine.Creatives.Creative firstCreative = creatives.get(0);
                    if (firstCreative != null) {
                        VAST.Ad.InLine.Creatives.Creative.CompanionAds companionAds = firstCreative.getCompanionAds();
                        if (companionAds != null && companionAds.getCompanion() != null) {
                            // 第3个作为双EndCard
                            material.setDualEndCard(companionAds.getCompanion());
                        }
                    }
                }
            }
        }

        // Fields stay unset wherever the VAST lacked data, so a non-null material does not
        // guarantee that any video URL was found.
        return material;
    }

    /**
     * Rebuilds the bid order that pairs with the InLines. Each bid is run alone through
     * classifyVastBids and kept in place if it yields an InLine. Wrapper bids collect in a shared
     * list that is appended at the end. Example: [X, W1, A, W2, B] gives [A, B, W1, W2]. Every
     * VAST adm is parsed again here.
     */
    private static List<BidResponse.SeatBid.Bid> filterInLineBids(List<BidResponse.SeatBid.Bid> bids) {
        // Same order as extractDataFromBidsAsync builds the InLines: InLine bids, then Wrapper bids.
        List<BidResponse.SeatBid.Bid> result = new ArrayList<>();
        List<BidResponse.SeatBid.Bid> wrapperBids = new ArrayList<>();
        // A null list gives an empty result, so neither offer receives a bid or a price.
        if (bids == null) return result;
        for (BidResponse.SeatBid.Bid bid : bids) {
            // A fresh InLine list per bid shows whether this bid alone produced an InLine, while
            // wrapperBids keeps growing across iterations.
            List<VAST.Ad.InLine> inLines = new ArrayList<>();
            classifyVastBids(Collections.singletonList(bid), inLines, wrapperBids);
            if (!inLines.isEmpty()) result.add(bid);
        }
        result.addAll(wrapperBids);
        return result;
    }
}
