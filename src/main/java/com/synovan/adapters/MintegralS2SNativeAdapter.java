/*
 * Native ad adapter that buys a Mintegral placement through server-side bidding and then shows it
 * as a set of title, image, description and call-to-action views. preLoadBid builds a BidRequest
 * from the comma-separated adIdVals, and onBidResult stores the winning payload and reports its
 * price. startRequestAd creates a bid native handler on the UI thread and loads that payload. The
 * listener's onAdLoaded downloads the campaign image with Volley and builds a NativeAdContainer,
 * and startShowAd renders that container and registers its layout with the handler.
 * onFinishClearCache cancels the image request and releases the handler.
 */
package com.synovan.adapters;

import adlistener.NativeAdStrategy;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleySingleton;
import com.android.volley.BizImageRequest;
import com.android.volley.toolbox.ImageRequest;
import com.common.common.UserApp;
import com.common.common.utils.DisplayUtils;
import com.common.common.utils.PriceFormatter;
import com.ads.utils.LogUtil;
import com.jh.view.NativeAdContainer;
import com.mbridge.msdk.mbbid.out.BidManager;
import com.mbridge.msdk.out.Campaign;
import com.mbridge.msdk.out.Frame;
import com.mbridge.msdk.out.MBBidNativeHandler;
import com.mbridge.msdk.out.NativeListener;
import com.mbridge.msdk.widget.MBAdChoice;

import lorveno.AdPlatDistribConfig;
import lorveno.ShowRefreshAdzConfig;
import bidding.BidRequest;
import bidding.BidResult;

import java.util.List;
import java.util.Map;

public class MintegralS2SNativeAdapter extends NativeAdapterBase {
    //平台id
    public static final int ADPLAT_S2S_ID = 136;

    /**
     * First campaign from the latest onAdLoaded. The image callback and startShowAd both read it
     * and stop while it is null.
     */
    private Campaign campaign = null;
    /**
     * Built only after the image bitmap arrives, so startShowAd does nothing until a download has
     * completed.
     */
    private NativeAdContainer natGameAdContainer = null;

    /**
     * Created on the UI thread in startRequestAd. onFinishClearCache releases it and detaches its
     * listener.
     */
    private MBBidNativeHandler mMBNativeHandler;
    /**
     * The in-flight image download, kept so that onFinishClearCache can cancel it.
     */
    private ImageRequest mMediaRequest;
    private VolleySingleton mSingleton;
    private String mAppid;
    private String mUnitid;

    /**
     * Bid payload from the last onBidResult. startRequestAd skips bidLoad while it is empty.
     */
    private String mPayload;

    //竞价返回结果
    private BidResult resultBidder;

    public MintegralS2SNativeAdapter(RelativeLayout adContainer, Context contextObj, ShowRefreshAdzConfig adzConfig,
                                     AdPlatDistribConfig adPlatConfig, NativeAdStrategy adListener) {
        super(adContainer, contextObj, adzConfig, adPlatConfig, adListener);
    }

    private void log(String msg) {
        String logName = adPlatConfig.platId + "------Mintegral S2S Native ad ";
        LogUtil.LogDByDebug(logName + msg);
    }

    /**
     * 返回竞标返回
     *
     * @param resultBidder 竞标返回值
     */
    @Override
    public void onBidResult(BidResult resultBidder) {
        log(" onBidResult");
        // Kept so that receiveBidResult can later pass its win and loss URLs on.
        this.resultBidder = resultBidder;
        mPayload = resultBidder.getPayLoad();
        notifyBidPrice(this.resultBidder.getPrice());
        log(" onBidResult mPayload " + mPayload);
    }

    @Override
    public void onFinishClearCache() {
        log("onFinishClearCache");
        // ctx is cast to Activity, so it must be one. A null or finishing context skips the
        // cleanup entirely.
        if (ctx == null || ((Activity) ctx).isFinishing()) {
            return;
        }
        ((Activity) ctx).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mMediaRequest != null) {
                    mMediaRequest.cancel();
                }
                if (mMBNativeHandler != null) {
                    // The listener is cleared after release, so later SDK callbacks no longer
                    // reach mNativeAdListener.
                    mMBNativeHandler.bidRelease();
                    mMBNativeHandler.setAdListener(null);
                }
            }
        });
    }

    @Override
    protected BidRequest preLoadBid() {
        log(" preLoadBid");
        // adIdVals needs at least three comma-separated parts, of which only index 0 and index 2
        // are used here. For example, "a,b,u" gives appid a and unitid u.
        String[] adIdArr = adPlatConfig.adIdVals.split(",");
        if (adIdArr.length < 3) {
            return null;
        }
        mAppid = adIdArr[0];
        mUnitid = adIdArr[2];
        // A bid is requested only with a non-empty unit id and a live activity.
        if (TextUtils.isEmpty(mUnitid) || ctx == null || ((Activity) ctx).isFinishing()) {
            return null;
        }

        // If the Mintegral manager is not initialised yet, this starts initialisation with the
        // full adIdVals string and returns null, so no bid is placed this round.
        if (!MintegralSdkManager.getInstance().isInit()) {
            MintegralSdkManager.getInstance().initSDK(ctx, adPlatConfig.adIdVals, null);
            return null;
        }

        // The buyer uid from BidManager becomes the request token.
        String buyerid = BidManager.getBuyerUid(ctx);
        log(" preLoadBid buyerid " + buyerid);
        return new BidRequest()
                .setAppId(mAppid)
                .setPlacementId(mUnitid)
                .setPlatId(PriceFormatter.format(15))
                .setAdzTag(PriceFormatter.format(this.adPlatConfig.platId))
                .setInstl(0)
                .setToken(buyerid)
                .setSdkVer("MAL_17.1.61")
                .setzKey(adzConfig.adzCode)
                .setAdzType(adzConfig.adzType);
    }

    @Override
    public void receiveBidResult(boolean isWinner, final double loseBidPrice, final String token,
                                 final Map<String, Object> maps) {
        super.receiveBidResult(isWinner, loseBidPrice, token, maps);
        // Without a stored bid result there are no win or loss URLs, so only the base class is
        // told the outcome.
        if (this.resultBidder == null) {
            return;
        }
        notifyDisplayWinner(isWinner, this.resultBidder.getNurl(), this.resultBidder.getLurl(),
                loseBidPrice, token);
    }

    @Override
    public boolean startRequestAd() {
        log(" 广告开始");
        // This uses the same three-part split as preLoadBid, but here the first part must also be
        // non-empty.
        String[] adIdArr = adPlatConfig.adIdVals.split(",");
        if (adIdArr.length < 3) {
            return false;
        }
        String appid = adIdArr[0];
        String appKey = adIdArr[1];
        final String unitid = adIdArr[2];
        log(" unitid: " + unitid);
        if (TextUtils.isEmpty(appid) || TextUtils.isEmpty(unitid) || ctx == null || ((Activity) ctx).isFinishing()) {
            return false;
        }

        ((Activity) ctx).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The properties ask for one ad with video support for this unit id.
                Map<String, Object> properties = MBBidNativeHandler.getNativeProperties("", unitid);
                properties.put("ad_num", 1);
                properties.put("videoSupport", Boolean.TRUE);
                mMBNativeHandler = new MBBidNativeHandler(properties, ctx);
                //set ad listener
                mMBNativeHandler.setAdListener(mNativeAdListener);

                // Without a payload from onBidResult, bidLoad is skipped.
                if (mMBNativeHandler == null || TextUtils.isEmpty(mPayload)) return;
                //ad load
                mMBNativeHandler.bidLoad(mPayload);
            }
        });
        // true only means the load was scheduled on the UI thread. Success or failure arrives
        // later through mNativeAdListener.
        return true;
    }

    private NativeListener.NativeAdListener mNativeAdListener = new NativeListener.NativeAdListener() {
        @Override
        public void onAdLoaded(List<Campaign> list, int i) {
            log("onAdLoaded");
            // A load that arrives after isTimeOut is set is reported as a failure and not used.
            if (list == null || list.isEmpty() || isTimeOut) {
                log("素材加载错误");
                notifyRequestAdFail(-999, "素材加载错误");
                return;
            }
            // Only the first campaign is used, which matches ad_num 1 in the request properties.
            campaign = list.get(0);
            // A campaign needs both an app name and an image URL before it can be shown.
            if (campaign == null || TextUtils.isEmpty(campaign.getAppName())) {
                log("素材加载错误");
                notifyRequestAdFail(-999, "素材加载错误");
                return;
            }

            if (TextUtils.isEmpty(campaign.getImageUrl())) {
                notifyRequestAdFail(-999, "url is null");
                return;
            }
            final String txt = campaign.getAppName();
            final String desc = campaign.getAppDesc();
            String imageUrl = campaign.getImageUrl();
            // The call-to-action text falls back to "look" when the campaign gives none.
            String action = "look";
            if (campaign.getAdCall() != null) {
                action = campaign.getAdCall();
            }
            if (mMBNativeHandler != null) {
                // The creative id is recorded only when the handler exists.
                String creativeId = mMBNativeHandler.getCreativeIdWithUnitId();
                log("creativeId:" + creativeId);
                setCreativeId(creativeId);
            }
            // The title and action views need a live activity context to be created.
            if (ctx == null || ((Activity) ctx).isFinishing()) {
                return;
            }

            TextView titleTextView = new TextView(ctx);
            titleTextView.setText(txt);

            TextView actionTextView = new TextView(ctx);
            actionTextView.setText(action);

            // The download uses the shared Volley instance for the current app. If there is none,
            // the load fails as a render failure.
            mSingleton = VolleySingleton.getInstance(UserApp.curApp());
            if (mSingleton == null) {
                notifyRequestAdFail(-999, "onRenderFail");
                return;
            }

            // The bitmap is requested at 15% of DisplayUtils.getScreenSize in both width and
            // height, in RGB_565 and scaled with FIT_XY. For example, a value of 1080 gives 162 by
            // 162.
            mMediaRequest = new BizImageRequest(imageUrl, new Response.Listener<Bitmap>() {
                @Override
                public void onResponse(Bitmap bitmap) {
                    log(" onResponse " + bitmap);
                    // The timeout, the activity and the campaign are checked again because the
                    // download finishes asynchronously, after onAdLoaded has returned.
                    if (isTimeOut || ctx == null || ((Activity) ctx).isFinishing() || bitmap == null ||
                            campaign == null) {
                        notifyRequestAdFail(-999, " error ");
                        return;
                    }

                    ImageView iconImageView = new ImageView(ctx);
                    iconImageView.setScaleType(ImageView.ScaleType.FIT_XY);
                    iconImageView.setImageBitmap(bitmap);

                    MBAdChoice adChoice = new MBAdChoice(ctx);
                    adChoice.setCampaign(campaign);

                    // The description view stays null when the campaign has no description.
                    TextView textView = null;
                    if (!TextUtils.isEmpty(desc)) {
                        textView = new TextView(ctx);
                        textView.setText(desc);
                    }

                    RelativeLayout nativeAdLayout = new RelativeLayout(ctx);
                    natGameAdContainer = new NativeAdContainer.NativeAdContainerBuilder()
                            .setNativeAdLayout(nativeAdLayout)
                            .setTitleView(titleTextView)
                            .setImageView(iconImageView)
                            .setDescView(textView)
                            .setActionView(actionTextView)
                            .setDelayAddCloseButton(true)
                            .build();
                    // Request success is signalled only once the bitmap is in hand and the
                    // container has been built.
                    notifyRequestAdSuccess();
                }
            }, (int) (DisplayUtils.getScreenSize(ctx) * 0.15), (int) (DisplayUtils.getScreenSize(ctx) * 0.15),
                    ImageView.ScaleType.FIT_XY,
                    Bitmap.Config.RGB_565,
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            log(" error " + error);
                            notifyRequestAdFail(-999, "onRenderFail");
                        }
                    }) {
                @Override
                public String getBizName() {
                    return "";
                }
            };

            // The request is queued on the shared Volley queue, and mMediaRequest keeps it so it
            // can be cancelled.
            mSingleton.addToRequestQueue(mMediaRequest);
        }

        @Override
        public void onAdLoadError(String errorMsg) {
            log("onAdLoadError: " + errorMsg);
            notifyRequestAdFail(-999, errorMsg);
        }

        @Override
        public void onAdClick(Campaign campaign) {
            log("onAdClick");
            notifyClickAd();
        }

        @Override
        public void onAdFramesLoaded(List<Frame> list) {
            log("onAdFramesLoaded");
        }

        @Override
        public void onLoggingImpression(int i) {
            log("onLoggingImpression");
            // The ad is reported as shown from the SDK's impression callback, not from render
            // success.
            notifyShowAd();
        }
    };

    @Override
    public void startShowAd(final NativeAdContainer.AdShowParams showParams) {
        log(" startShowAd ");
        if (ctx == null || ((Activity) ctx).isFinishing()) {
            return;
        }
        ((Activity) ctx).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // All three must be set, so a show call before a complete load does nothing.
                if (mMBNativeHandler == null || campaign == null || natGameAdContainer == null) {
                    return;
                }
                natGameAdContainer.render((Activity) ctx, showParams,
                        new NativeAdContainer.NativeRenderListener() {
                            @Override
                            public void onRenderSuccess(NativeAdContainer.NativeAdContainerBuilder builder) {
                                // The handler is registered with the rendered layout and the
                                // stored campaign only after rendering succeeds.
                                mMBNativeHandler.registerView(natGameAdContainer.builder.getNativeAdLayout(),
                                        campaign);
                            }

                            @Override
                            public void onRenderFailure() {
                                log(" onRenderFailure ");
                                notifyShowAdError(-999, " onRenderFailure ");
                            }

                            @Override
                            public void close() {
                                log(" close ");
                                // Closing tears down the handler and the image request before
                                // reporting the close.
                                onFinishClearCache();
                                notifyCloseAd();
                            }
                        }, rootView);
            }
        });
    }
}
