/*
 * Assembles protobuf bid requests for ad auctions from the host app, the device, privacy settings
 * and per-placement config. A caller first builds an Imp with one of the placement methods, each
 * of which starts from buildImpBuilder and adds banner, video or native parts, and then passes it
 * to buildBidRequest, which wraps it with an id, app, device, source and user data. The one shared
 * instance holds two pieces of state: the app description, built on first use and reused after
 * that, and a counter that rises on each native build and feeds the native request's seq field.
 * Most build steps catch and log their own failures and return whatever the builder holds so far,
 * so a failure gives a partly filled message instead of an exception.
 */
package com.alsatro.sdk.tracking;

import android.content.Context;
import android.text.TextUtils;

import com.alsatro.sdk.device.AdLogger;
import com.alsatro.sdk.device.DeviceInfo2;
import com.alsatro.sdk.device.DeviceInfoBuilder;
import com.alsatro.sdk.device.UiUtils;
import com.alsatro.sdk.ads.R;
import com.alsatro.sdk.ads.config.BXAdConfig;
import com.alsatro.sdk.common.proto.AdData.APIFramework;
import com.alsatro.sdk.common.proto.AdData.BidRequest;
import com.alsatro.sdk.common.proto.AdData.BidRequest.Imp;
import com.alsatro.sdk.common.proto.AdData.BidRequest.Imp.Banner;
import com.alsatro.sdk.common.proto.AdData.BidRequest.Imp.Banner.Format;
import com.alsatro.sdk.common.proto.AdData.BidRequest.Imp.Video;
import com.alsatro.sdk.common.proto.AdData.BidRequest.Imp.Video.VideoExt;
import com.alsatro.sdk.common.proto.AdData.CompanionType;
import com.alsatro.sdk.common.proto.AdData.DataAssetType;
import com.alsatro.sdk.common.proto.AdData.EventTrackingMethod;
import com.alsatro.sdk.common.proto.AdData.EventType;
import com.alsatro.sdk.common.proto.AdData.ImageAssetType;
import com.alsatro.sdk.common.proto.AdData.Native;
import com.alsatro.sdk.common.proto.AdData.NativeRequest;
import com.alsatro.sdk.common.proto.AdData.NativeRequest.Asset;
import com.alsatro.sdk.common.proto.AdData.VideoLinearity;
import com.alsatro.sdk.common.utils.DeviceUtils;
import com.alsatro.sdk.config4.ConfigImpl;
import com.alsatro.sdk.log.ErrorLogger;
import com.alsatro.sdk.model.AdSize;
import com.alsatro.sdk.privacy.PrivacyManager;
import com.iab.omid.library.bluexadai.Omid;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * 广告请求的构建类，单例
 */
public class AdRequestBuilder {
    /**
     * Cached app description. It is null until buildApp first runs, and after that the same object
     * is returned for every request, whatever Context is passed later.
     */
    public BidRequest.App app;

    /**
     * Raised by one in buildNative before anything else and sent as the native seq, so the first
     * native request of the process carries seq 1.
     */
    public int nativeCounter = 0;

    public static AdRequestBuilder getInstance() {
        // Returns the instance held by InstanceHolder, which the JVM creates once, when the holder
        // class is first initialized.
        return InstanceHolder.getInstance();
    }

    /**
     * 懒加载
     */
    public static class InstanceHolder {
        public static final AdRequestBuilder instance = new AdRequestBuilder();

        public static AdRequestBuilder getInstance() {
            return instance;
        }
    }

    /**
     * 构建广告请求
     */
    public BidRequest buildBidRequest(Context context, BidRequest.Imp imp, BXAdConfig bxAdConfig) {
        // The given imp is added unchanged. Any Throwable in the outer try is logged and the
        // builder is built with whatever fields were already set; for example, a failure while
        // building the device leaves id, imp and app set, but no device, source or user.
        BidRequest.Builder bidRequestBuilder = BidRequest.newBuilder();
        try {
            // 优先使用由 bidToken 得到的 requestId，否则使用随机UUID
            String requestIdStr = null;
            // A request id taken from the bid token lets the request be matched to that token.
            // Only a null result from extractSuffix falls through to a random UUID.
            if (bxAdConfig != null && bxAdConfig.hasBidToken()) {
                requestIdStr = BXAdConfig.extractSuffix(bxAdConfig.getBidToken());
            }
            if (requestIdStr == null) {
                requestIdStr = UUID.randomUUID().toString();
            }
            bidRequestBuilder.setId(requestIdStr);
            bidRequestBuilder.addImp(imp);
            bidRequestBuilder.setApp(buildApp(context));
            bidRequestBuilder.setDevice(DeviceInfoBuilder.getInstance().buildOverseasDevice());

            // 获取隐私服务构建的 User 对象
            BidRequest.User privacyUser = PrivacyManager.getInstance().buildUser();
            // The privacy-built user is turned into a builder so the installed-app data and the
            // advertising id below can be added on top of it. If privacy returns null and neither
            // step adds anything, the builder stays null and no user is set.
            BidRequest.User.Builder userBuilder = privacyUser != null ? privacyUser.toBuilder() : null;

            // 获取SDK版本信息
            bidRequestBuilder.setSdkVersion(ConfigImpl.getInstance().getSdkVersion());

            // OM SDK 验证服务 (OMID) 参数添加
            try {
                // Source is built in its own try, so an OMID failure drops only the source and
                // leaves the rest of the request.
                BidRequest.Source.SourceExt.Builder extBuilder = BidRequest.Source.SourceExt.newBuilder();
                // 设置 OMID Partner Name
                extBuilder.setOmidpn("Bluexadai");
                // 设置 OMID Partner Version
                String omidVersion = Omid.getVersion();
                // A null version becomes an empty string, because protobuf Java setters reject
                // null.
                extBuilder.setOmidpv(omidVersion != null ? omidVersion : "");
                BidRequest.Source.Builder sourceBuilder = BidRequest.Source.newBuilder();
                sourceBuilder.setExt(extBuilder);
                // Source.tid 透传
                if (bxAdConfig != null && bxAdConfig.getTid() != null && !bxAdConfig.getTid().isEmpty() && bxAdConfig.getTid().length() <= 128) {
                    // The tid is passed through only when it is non-empty and at most 128
                    // characters. A 129-character tid is left out while the source is still set.
                    sourceBuilder.setTid(bxAdConfig.getTid());
                }
                bidRequestBuilder.setSource(sourceBuilder.build());
            } catch (Exception e) {
                AdLogger.logError("ADRequest: 创建OM验证参数异常: " + e.getMessage());
            }

            // 设置 User.data.segment 为已安装应用列表 (name="ins")
            try {
                // 使用隐私管理器判断是否允许数据采集
                boolean canCollect = PrivacyManager.getInstance().isDataCollectionAllowed();
                
                // The segment is added only when collection is allowed and the list is non-empty.
                // Its value is the list's toString() form.
                if (canCollect && DeviceUtils.installedAppList != null && DeviceUtils.installedAppList.length() > 0) {
                    BidRequest.Data.Segment.Builder segBuilder = BidRequest.Data.Segment.newBuilder();
                    segBuilder.setName("ins");
                    segBuilder.setValue(DeviceUtils.installedAppList.toString());
                    BidRequest.Data.Builder dataBuilder = BidRequest.Data.newBuilder();
                    dataBuilder.addSegment(segBuilder.build());
                    // The user builder is created only on demand, so a request with no user data
                    // carries no User at all.
                    if (userBuilder == null) {
                        userBuilder = BidRequest.User.newBuilder();
                    }
                    userBuilder.addData(dataBuilder.build());
                } else if (!canCollect) {
                    // This log covers only a privacy refusal; an empty or null list is skipped
                    // without logging.
                    AdLogger.logDebug("ADRequest: 隐私合规限制 - 不允许收集安装应用列表");
                }
            } catch (Exception e) {
                AdLogger.logError("ADRequest: 检查隐私合规状态异常: " + e.getMessage());
            }

            // 设置 User.id 为 GAID（Advertising ID）
            try {
                // 使用隐私管理器判断是否允许收集GAID
                boolean canCollectGaid = PrivacyManager.getInstance().isGaidAllowed() 
                        && PrivacyManager.getInstance().isDataCollectionAllowed();
                
                // Both the advertising-id permission and general data collection must be allowed,
                // and an empty id is skipped.
                if (canCollectGaid && !TextUtils.isEmpty(DeviceUtils.advertisingId)) {
                    if (userBuilder == null) {
                        userBuilder = BidRequest.User.newBuilder();
                    }
                    userBuilder.setId(DeviceUtils.advertisingId);
                }
            } catch (Exception e) {
                AdLogger.logError("ADRequest: 设置 User.id(GAID) 异常: " + e.getMessage());
            }

            // 最终写入合并后的 User
            if (userBuilder != null) {
                // The user is written once, at the end, so the privacy fields, the app segment and
                // the id all end up in a single User message.
                bidRequestBuilder.setUser(userBuilder.build());
            }
        } catch (Throwable boe) {
            ErrorLogger.log("创建广告请求信息BidRequest.Builder异常 : ", boe);
        }
        return bidRequestBuilder.build();
    }

    /**
     * 构建包含Banner与全屏视频的Imp
     */
    public Imp buildBannerVideoImp(Context context, BXAdConfig bidImp) {
        // Builds an interstitial (instl 1), non-rewarded imp. The banner size follows orientation:
        // 1080x1920 in portrait, 1920x1080 in landscape. The video asks for at least 5 seconds.
        // bidImp must be non-null, because getCodeId is called before any null check.
        Imp.Builder impBuilder = buildImpBuilder(true, bidImp.getCodeId(), false, bidImp);
        AdSize adSize;
        if (UiUtils.isPortrait(context)) {
            adSize = new AdSize(1080, 1920);
        } else {
            adSize = new AdSize(1920, 1080);
        }
        impBuilder.setBanner(buildBanner(adSize));
        impBuilder.setVideo(buildFullScreenVideo(context, 5, false));
        return impBuilder.build();
    }

    /**
     * 构建激励广告Imp
     */
    public Imp buildRewardedImp(Context context, BXAdConfig bidImp) {
        // Same as the banner-video imp, except that the rewarded flags in ImpExt are set to 1, the
        // video minimum duration is 15 seconds, and the video carries the rewarded ext.
        Imp.Builder impBuilder = buildImpBuilder(true, bidImp.getCodeId(), true, bidImp);
        AdSize adSize;
        if (UiUtils.isPortrait(context)) {
            adSize = new AdSize(1080, 1920);
        } else {
            adSize = new AdSize(1920, 1080);
        }
        impBuilder.setBanner(buildBanner(adSize));
        impBuilder.setVideo(buildFullScreenVideo(context, 15, true));
        return impBuilder.build();
    }

    /**
     * 默认构建包含Banner与全屏视频的Imp
     */
    public Imp buildDefaultImp(Context context, BXAdConfig bidImp) {
        // Delegates to buildBannerVideoImp, so the default placement is interstitial and
        // non-rewarded.
        return buildBannerVideoImp(context, bidImp);
    }

    /**
     * 获取当前应用信息
     */
    public final BidRequest.App buildApp(Context context) {
        // Built once and cached. If a setter throws, the partly filled builder is still built and
        // cached, so every later call returns the same partial app. The store URL is derived from
        // the package name.
        if (app == null) {
            BidRequest.App.Builder appBuilder = BidRequest.App.newBuilder();
            try {
                appBuilder.setName(DeviceInfo2.getAppName(context));
                appBuilder.setVer(DeviceInfo2.getAppVersionName(context));
                appBuilder.setBundle(context.getPackageName());
                appBuilder.setPrivacypolicy(1);
                appBuilder.setStoreurl("https://play.google.com/store/apps/details?id=" + context.getPackageName());
            } catch (Throwable e) {
                ErrorLogger.log("创建BidRequest.App.Builder对象异常: ", e);
            }
            app = appBuilder.build();
        }
        return app;
    }

    /**
     * 构建视频广告Imp
     */
    public Imp buildVideoImp(BXAdConfig bidImp, int width, int height) {
        // Builds a non-interstitial imp with a default-size banner plus a content video of the
        // caller's size.
        Imp.Builder impBuilder = buildImpBuilder(false, bidImp.getCodeId(), false, bidImp);
        impBuilder.setBanner(buildBanner(AdSize.DEFAULT));
        impBuilder.setVideo(buildContentVideo(width, height));
        return impBuilder.build();
    }

    // 构建视频对象重载方法
    public final Video buildContentVideo(int width, int height) {
        // Asks for an mp4, linear, non-skippable video of 5 to 30 seconds at the given size. It
        // carries a default-size companion banner and no-content placement. Unlike
        // buildFullScreenVideo, it uses the caller's size and never adds the rewarded ext.
        Video.Builder videoBuilder = Video.newBuilder();
        try {
            /** 支持的MIME类型 **/
            videoBuilder.addMimes("video/mp4");
            /** 收视最小时长 **/
            videoBuilder.setMinduration(5);
            /** 收视最大时长 **/
            videoBuilder.setMaxduration(30);
            /** 开始延迟 **/
            videoBuilder.setStartdelay(0);
            /** 视频宽高，单位：像素 **/
            videoBuilder.setW(width);
            videoBuilder.setH(height);
            /** 线性视频 **/
            videoBuilder.setLinearity(VideoLinearity.LINEAR);
            /**
             * 允许跳过视频
             * 0 = 视频创意不可跳过
             * 1 = 视频创意可以跳过
             */
            videoBuilder.setSkip(0);
            /** 广告序号 **/
            videoBuilder.setSequence(1);
            /** 不允许延长播放 **/
            videoBuilder.setMaxextended(0);
            videoBuilder.setMinbitrate(1000);
            videoBuilder.setMaxbitrate(8000);
            /** 允许信箱(letterbox)填充 **/
            videoBuilder.setBoxingallowed(1);
            /** 支持的附属广告类型列表 **/
            videoBuilder.addCompaniontype(CompanionType.STATIC);
            videoBuilder.addCompaniontype(CompanionType.HTML);
            /** 附属广告对象 **/
            videoBuilder.addCompanionad(buildBanner(AdSize.DEFAULT));
            videoBuilder.addApi(APIFramework.OMID_1);
            videoBuilder.addApi(APIFramework.MRAID_3);
            videoBuilder.setPlcmt(Video.VideoPlcmtType.NO_CONTENT);
        } catch (Throwable veo) {
            ErrorLogger.log("创建Video.Builder对象异常: ", veo);
        }
        return videoBuilder.build();
    }

    /**
     * 构建原生广告Imp
     */
    public Imp buildNativeImp(Context context, BXAdConfig bidImp) {
        // Builds a non-interstitial, non-rewarded imp that carries only a native object, with no
        // banner or video.
        Imp.Builder impBuilder = buildImpBuilder(false, bidImp.getCodeId(), false, bidImp);
        impBuilder.setNative(buildNative(context));
        return impBuilder.build();
    }

    /**
     * 构建Native对象
     */
    public final Native buildNative(Context context) {
        // Requests six native assets with ids 1 to 6: icon, title, description, call-to-action,
        // main image and sponsor. The first five are required; the sponsor keeps the default
        // required value.
        Native.Builder nativeBuilder = Native.newBuilder();
        try {
            // The counter is raised before anything that can throw, so a build that fails later
            // still uses up a seq number.
            nativeCounter++;
            /** 构建图标Image资源 **/
            List<Asset> assets = new ArrayList<>();
            // getDimension returns pixels for the current screen density, and the cast truncates.
            // A non-positive result falls back to 300, which gives a 300x300 icon with a 150x150
            // minimum.
            int iconSize = (int) context.getResources().getDimension(R.dimen.bx_feed_icon_wh);
            if (iconSize <= 0) {
                iconSize = 300;
            }
            NativeRequest.Asset.Image.Builder imageBuilder = NativeRequest.Asset.Image.newBuilder();
            imageBuilder.setType(ImageAssetType.ICON);
            imageBuilder.setW(iconSize);
            imageBuilder.setH(iconSize);
            imageBuilder.setWmin(iconSize / 2);
            imageBuilder.setHmin(iconSize / 2);
            NativeRequest.Asset.Builder assetBuilder = NativeRequest.Asset.newBuilder();
            assetBuilder.setId(1);
            assetBuilder.setRequired(1);
            assetBuilder.setImg(imageBuilder);
            assets.add(assetBuilder.build());
            /** 构建Asset.Title对象 **/
            NativeRequest.Asset.Title.Builder titleBuilder = NativeRequest.Asset.Title.newBuilder();
            // The title is limited to 25 characters; the description below is limited to 140.
            titleBuilder.setLen(25);
            assetBuilder = NativeRequest.Asset.newBuilder();
            assetBuilder.setId(2);
            assetBuilder.setRequired(1);
            assetBuilder.setTitle(titleBuilder);
            assets.add(assetBuilder.build());
            /** 描述文本 **/
            NativeRequest.Asset.Data.Builder dataBuilder = NativeRequest.Asset.Data.newBuilder();
            dataBuilder.setType(DataAssetType.DESC);
            dataBuilder.setLen(140);
            assetBuilder = NativeRequest.Asset.newBuilder();
            assetBuilder.setId(3);
            assetBuilder.setRequired(1);
            assetBuilder.setData(dataBuilder);
            assets.add(assetBuilder.build());
            /** 推广按钮 **/
            dataBuilder = NativeRequest.Asset.Data.newBuilder();
            dataBuilder.setType(DataAssetType.CTATEXT);
            assetBuilder = NativeRequest.Asset.newBuilder();
            assetBuilder.setId(4);
            assetBuilder.setRequired(1);
            assetBuilder.setData(dataBuilder);
            assets.add(assetBuilder.build());
            /** 构建大图片对象 **/
            imageBuilder = NativeRequest.Asset.Image.newBuilder();
            imageBuilder.setType(ImageAssetType.MAIN);
            // Minimum and preferred size are both 1280x720, so the main image must be exactly that
            // size.
            imageBuilder.setW(1280);
            imageBuilder.setH(720);
            imageBuilder.setWmin(1280);
            imageBuilder.setHmin(720);
            assetBuilder = NativeRequest.Asset.newBuilder();
            assetBuilder.setId(5);
            assetBuilder.setRequired(1);
            assetBuilder.setImg(imageBuilder);
            assets.add(assetBuilder.build());
            /** 赞助商 **/
            dataBuilder = NativeRequest.Asset.Data.newBuilder();
            dataBuilder.setType(DataAssetType.SPONSORED);
            assetBuilder = NativeRequest.Asset.newBuilder();
            assetBuilder.setId(6);
            assetBuilder.setData(dataBuilder);
            // No setRequired call here, so the sponsor asset keeps the field's default.
            assets.add(assetBuilder.build());
            // A single tracker asks for impression tracking through an image pixel.
            NativeRequest.EventTrackers.Builder eventTrackersBuilder = NativeRequest.EventTrackers.newBuilder();
            eventTrackersBuilder.setEvent(EventType.IMPRESSION);
            eventTrackersBuilder.addMethods(EventTrackingMethod.IMG);

            NativeRequest.Builder nativeRequestBuilder = NativeRequest.newBuilder();
            nativeRequestBuilder.setVer("1.2");
            nativeRequestBuilder.setPlcmtcnt(1);
            // Carries the running counter; for example, the third native build in a process sends
            // seq 3.
            nativeRequestBuilder.setSeq(nativeCounter);
            nativeRequestBuilder.addAllAssets(assets);
            nativeRequestBuilder.setAurlsupport(1);
            nativeRequestBuilder.setDurlsupport(1);
            nativeRequestBuilder.addEventtrackers(eventTrackersBuilder);
            nativeRequestBuilder.setPrivacy(1);

            // Version 1.2 is written both on the outer Native object and on the inner request.
            nativeBuilder.setVer("1.2");
            nativeBuilder.addApi(APIFramework.OMID_1);
            nativeBuilder.addApi(APIFramework.MRAID_3);
            nativeBuilder.setRequestNative(nativeRequestBuilder);
        } catch (Throwable e) {
            ErrorLogger.log("创建Native.Builder对象异常: ", e);
        }
        return nativeBuilder.build();
    }

    /**
     * IMP对象
     */
    public final Imp.Builder buildImpBuilder(boolean isBannerVideo, String codeId, boolean isRewarded, BXAdConfig bidImp) {
        // Returns the builder unbuilt so each caller can attach its own banner, video or native
        // part. Each imp gets a fresh UUID as its id.
        Imp.Builder impBuilder = Imp.newBuilder();
        try {
            impBuilder.setId(UUID.randomUUID().toString());
            impBuilder.setDisplaymanager("BlueX");
            impBuilder.setDisplaymanagerver(ConfigImpl.getInstance().getSdkVersion());
            /** 是否插屏：1 是，0 否 **/
            impBuilder.setInstl(isBannerVideo ? 1 : 0);
            impBuilder.setTagid(codeId);
            if (null != bidImp) {
                try {
                    // The gpid is copied only when non-empty, inside its own try, so a failure
                    // here does not stop the fields after it from being set.
                    if (bidImp.getGpid() != null && !bidImp.getGpid().isEmpty()) {
                        impBuilder.setGpid(bidImp.getGpid());
                    }
                } catch (Exception ignore) {}
            }
            /** 0:非安全, 1:安全 **/
            impBuilder.setSecure(1);
            /** 0:在内嵌浏览器中打开点击链接 **/
            impBuilder.setClickbrowser(0);
            // 设置 Imp.BidToken，原样透传
            if (null != bidImp && bidImp.getBidToken() != null && !bidImp.getBidToken().isEmpty()) impBuilder.setBidToken(bidImp.getBidToken());
            // The ImpExt writes the rewarded value twice, into is_rewarded_inventory and into
            // rewarded, fixes deeplink at 1, and takes pattern and vInternet from the app version
            // code and name in DeviceUtils.
            BidRequest.Imp.ImpExt.Builder impExtBuilder = BidRequest.Imp.ImpExt.newBuilder();
            // is_rewarded_inventory：奖励型广告
            impExtBuilder.setIsRewardedInventory(isRewarded ? 1 : 0);
            // rewarded，与is_rewarded_inventory保持一致写入
            impExtBuilder.setRewarded(isRewarded ? 1 : 0);
            // deeplink，固定为1
            impExtBuilder.setDeeplink(1);
            // pattern 与 vInternet 取自 DeviceUtils
            impExtBuilder.setPattern(DeviceUtils.appVersionCode);
            impExtBuilder.setVInternet(DeviceUtils.appVersionName);
            impBuilder.setExt(impExtBuilder.build());
        } catch (Throwable ioeb) {
            ErrorLogger.log("创建Imp.Builder对象异常: ", ioeb);
        }
        return impBuilder;
    }

    /**
     * 构建Banner对象
     */
    public final Banner buildBanner(AdSize adSize) {
        // Sets the banner size and one format of the same size, a fresh UUID id, vcm 0 and the
        // OMID and MRAID APIs. A null adSize throws here, is logged, and an empty banner is
        // returned.
        Banner.Builder bannerBuilder = Banner.newBuilder();
        try {
            int width = adSize.getWidth();
            int height = adSize.getHeight();
            Format.Builder formatBuilder = Format.newBuilder();
            formatBuilder.setW(width);
            formatBuilder.setH(height);
            /** 设置Banner宽高，单位：像素 **/
            bannerBuilder.setW(width);
            bannerBuilder.setH(height);
            // 设置Banner的唯一标识，可以使用UUID
            bannerBuilder.setId(UUID.randomUUID().toString());
            // 设置Banner的尺寸格式
            bannerBuilder.addFormat(formatBuilder.build());
            // 伴随广告渲染模式 vcm = 0
            bannerBuilder.setVcm(0);
            // 支持的API列表
            bannerBuilder.addApi(APIFramework.OMID_1);
            bannerBuilder.addApi(APIFramework.MRAID_3);
        } catch (Throwable bbe) {
            ErrorLogger.log("创建Banner.Builder对象异常: ", bbe);
        }
        return bannerBuilder.build();
    }

    /**
     * 构建Video对象(全屏视频）
     */
    public final Video buildFullScreenVideo(Context context, int mind, boolean isReward) {
        // Asks for a screen-sized mp4 video lasting from mind to 30 seconds, with a 300x250
        // companion and interstitial placement. The VideoExt rewarded flag is written only when
        // isReward is true.
        Video.Builder videoBuilder = Video.newBuilder();
        try {
            /** 支持的MIME类型 **/
            videoBuilder.addMimes("video/mp4");
            /** 收视最小时长 **/
            videoBuilder.setMinduration(mind);
            /** 收视最大时长 **/
            videoBuilder.setMaxduration(30);
            /** 开始延迟 **/
            videoBuilder.setStartdelay(0);
            /** 视频宽高，取屏幕宽高 **/
            videoBuilder.setW(DeviceInfo2.getScreenWidth(context));
            videoBuilder.setH(DeviceInfo2.getScreenHeight(context));
            /** 线性视频 **/
            videoBuilder.setLinearity(VideoLinearity.LINEAR);
            /**
             * 允许跳过视频
             * 0 = 视频创意不可跳过
             * 1 = 视频创意可以跳过
             */
            videoBuilder.setSkip(0);
            /** 广告序号 **/
            videoBuilder.setSequence(1);
            /** 不允许延长播放 **/
            videoBuilder.setMaxextended(0);
            videoBuilder.setMinbitrate(1000);
            videoBuilder.setMaxbitrate(8000);
            /** 允许信箱(letterbox)填充 **/
            videoBuilder.setBoxingallowed(1);
            /** 支持的附属广告类型列表 **/
            videoBuilder.addCompaniontype(CompanionType.STATIC);
            videoBuilder.addCompaniontype(CompanionType.HTML);
            /** 附属广告对象 **/
            videoBuilder.addCompanionad(buildBanner(new AdSize(300, 250)));
            videoBuilder.addApi(APIFramework.OMID_1);
            videoBuilder.addApi(APIFramework.MRAID_3);
            videoBuilder.setPlcmt(Video.VideoPlcmtType.INTERSTITIAL);
            // 激励视频写入 Video.VideoExt 的 rewarded 标记
            if (isReward) {
                VideoExt.Builder videoExtBuilder = VideoExt.newBuilder();
                videoExtBuilder.setRewarded(1);
                videoBuilder.setExt(videoExtBuilder.build());
            }
        } catch (Throwable veo) {
            ErrorLogger.log("创建Video.Builder对象异常: ", veo);
        }
        return videoBuilder.build();
    }
}
