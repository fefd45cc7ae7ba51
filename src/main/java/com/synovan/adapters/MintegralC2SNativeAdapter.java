/*
 * Runs a client-side bid and then a load for one native ad through the MBridge SDK classes, and
 * builds the views that the host's NativeAdContainer renders. preLoadBid takes the unit id from
 * adIdVals and starts a BidManager bid. The price comes back later through notifyBidPrice, and the
 * BidResponsed is kept in responsed. receiveBidResult sends the win or loss notice on that same
 * response. startRequestAd creates an MBBidNativeHandler on the UI thread and loads it with the
 * response's bid token. The load listener then fetches the campaign image with Volley and
 * assembles natGameAdContainer, which startShowAd renders and registers with the handler.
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
import com.ads.utils.LogUtil;
import com.jh.view.NativeAdContainer;
import com.mbridge.msdk.mbbid.out.BidListennning;
import com.mbridge.msdk.mbbid.out.BidLossCode;
import com.mbridge.msdk.mbbid.out.BidManager;
import com.mbridge.msdk.mbbid.out.BidResponsed;
import com.mbridge.msdk.out.Campaign;
import com.mbridge.msdk.out.Frame;
import com.mbridge.msdk.out.MBBidNativeHandler;
import com.mbridge.msdk.out.NativeListener;
import com.mbridge.msdk.widget.MBAdChoice;
import com.jh.view.NativeAdContainer.AdShowParams;
import com.jh.view.NativeAdContainer.NativeAdContainerBuilder;
import com.jh.view.NativeAdContainer.NativeRenderListener;
import bidding.BidRequest;
import lorveno.AdPlatDistribConfig;
import lorveno.ShowRefreshAdzConfig;

import java.util.List;
import java.util.Map;

public class MintegralC2SNativeAdapter extends NativeAdapterBase {
    public final static int ADPLAT_C2S_ID = 327;//平台id
    /**
     * Set by preLoadBid from the third config value; startRequestAd parses its own local unitId
     * and does not read this field.
     */
    String unitId ;
    /**
     * First campaign of the latest load; the image callback and startShowAd both need it non-null.
     */
    private Campaign campaign = null;
    /**
     * Pending image request, kept so onFinishClearCache can cancel it.
     */
    private ImageRequest mMediaRequest ;
    private VolleySingleton mSingleton ;
    /**
     * Created anew on each startRequestAd run, which replaces any earlier handler; bidRelease in
     * onFinishClearCache ends it.
     */
    private MBBidNativeHandler mMBNativeHandler;
    /**
     * Response from the last successful bid, or null after a failed or incomplete one; its token
     * drives bidLoad and its notices report the auction result.
     */
    private BidResponsed responsed;

    /**
     * Built only inside the image callback, so it stays null until the image has loaded;
     * startShowAd does nothing while it is null.
     */
    private NativeAdContainer natGameAdContainer = null;
    private void log(String msg) {
        LogUtil.LogDByDebug(adPlatConfig.platId + "------Mintegral C2S Native ad " + msg);
    }
    public MintegralC2SNativeAdapter(RelativeLayout nativeRootView, Context ctx, ShowRefreshAdzConfig cache , AdPlatDistribConfig cfg, NativeAdStrategy runtime) {
        super(nativeRootView,ctx,  cache, cfg,runtime);
    }

    @Override
    protected boolean isPreLoadBid() {
        return true;
    }

    @Override
    public void onFinishClearCache() {
        log("onFinishClearCache");
        // ctx is cast to Activity here and at every other entry point, so the adapter must be
        // built with an Activity context.
        if (ctx == null || ((Activity) ctx).isFinishing()) {
            return;
        }
        ((Activity) ctx).runOnUiThread(
                new Runnable() {

                    @Override
                    public void run() {
                        if (mMediaRequest != null) {
                            mMediaRequest.cancel();
                        }
                        // Releasing the bid and detaching the listener stops later SDK callbacks
                        // from reaching this adapter.
                        if (mMBNativeHandler != null) {
                            mMBNativeHandler.bidRelease();
                            mMBNativeHandler.setAdListener(null);
                        }
                    }
                });
    }

    @Override
    protected BidRequest preLoadBid(){
        log(" preLoadBid");
        // adIdVals must hold at least three comma-separated values; index 2 is the unit id, so
        // "a,b,c" gives unitId "c", while "a,b" returns null and no bid is made.
        String[] ss = adPlatConfig.adIdVals.split(",");
        if (ss.length <3){
            return null;
        }
        unitId = ss[2];

        if (TextUtils.isEmpty(unitId)) {
            return null;
        }
        if (ctx == null || ((Activity) ctx).isFinishing()) {//中止掉相关逻辑
            return null;
        }
        // While the SDK is not initialised, this call only starts initialisation and returns null,
        // so bidding begins on a later call.
        if (!MintegralSdkManager.getInstance().isInit()) {
            MintegralSdkManager.getInstance().initSDK(ctx, adPlatConfig.adIdVals, null);
            return null;
        }
        BidManager bidManager = new BidManager("", unitId);
        // The listener reports the price asynchronously; preLoadBid returns before any price is
        // known.
        bidManager.setBidListener(new BidListennning() {
            @Override
            public void onFailed(String msg) {
                log("onFailed msg "+msg);
                responsed = null;
                notifyBidPrice(0);
            }

            @Override
            public void onSuccessed(BidResponsed bidResponsed) {
                log("onSuccessed bidResponsed "+bidResponsed);
                // A response counts only if both the bid token and the price string are non-empty;
                // otherwise the else branch reports a price of 0.
                if (bidResponsed != null && !TextUtils.isEmpty(bidResponsed.getBidToken()) && !TextUtils.isEmpty(bidResponsed.getPrice())) {
                    // parseDouble throws NumberFormatException on a non-numeric price string. The
                    // value is divided by 1000 before it is reported, so "2.5" is reported as
                    // 0.0025.
                    double price = Double.parseDouble(bidResponsed.getPrice());
                    responsed = bidResponsed;
                    price = price/1000;
                    notifyBidPrice(price);
                }else {
                    // Clearing responsed here makes receiveBidResult skip its notices and
                    // startRequestAd skip bidLoad.
                    responsed = null;
                    notifyBidPrice(0);
                }
            }
        });
        bidManager.bid();

        // The returned BidRequest carries no fields; the actual bid runs through bidManager above.
        return new BidRequest();
    }

    @Override
    public void receiveBidResult(boolean isWinner, double winnerPrice, String userId, Map<String, Object> extra) {
        super.receiveBidResult(isWinner, winnerPrice, userId, extra);

        // Without a stored response (failed or incomplete bid) no win or loss notice is sent.
        if (responsed == null) {
            return;
        }

        if (isWinner) {
            responsed.sendWinNotice(ctx);
        }else {
            // Every loss is reported with the not-highest-price code, whatever the winnerPrice.
            responsed.sendLossNotice(ctx, BidLossCode.bidPriceNotHighest());
        }
    }

    @Override
    public boolean startRequestAd() {
        log(" 广告开始");
        String appId;
        // App id (index 0) and unit id (index 2) must both be non-empty, or the request is refused
        // with false.
        String[] ss = adPlatConfig.adIdVals.split(",");
        if (ss.length <3){
            return false;
        }
        appId = ss[0];
        String unitId = ss[2];
        log(" unitid: "  + unitId);
        if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(unitId)) {
            return false;
        }

        if (ctx == null || ((Activity) ctx).isFinishing()) {//中止掉相关逻辑
            return false;
        }
        ((Activity) ctx).runOnUiThread(
                new Runnable() {

                    @Override
                    public void run() {
                        // Runs on the UI thread after startRequestAd has already returned true;
                        // ad_num 1 asks for a single campaign and videoSupport enables video.
                        Map<String, Object> props = MBBidNativeHandler.getNativeProperties("", unitId);
                        props.put("ad_num", 1);
                        props.put("videoSupport" , true);
                        mMBNativeHandler = new MBBidNativeHandler(props , ctx);
                        mMBNativeHandler.setAdListener(mNativeAdListener);
                        // bidLoad runs only with a stored bid response; without one, the handler
                        // is created but no load is started here, so no load callback follows from
                        // this call.
                        if (mMBNativeHandler != null && responsed != null) {
                            mMBNativeHandler.bidLoad(responsed.getBidToken());
                        }
                    }
                });
        return true;
    }

    @Override
    public void startShowAd(AdShowParams showParams) {
        log(" startShowAd ");
        if (ctx == null || ((Activity) ctx).isFinishing()) {//中止掉相关逻辑
            return ;
        }
        ((Activity) ctx).runOnUiThread(
                new Runnable() {

                    @Override
                    public void run() {
                        // A loaded campaign and a built container are both required; otherwise the
                        // show call does nothing and reports nothing.
                        if (mMBNativeHandler == null || campaign == null) {
                            return;
                        }
                        if (natGameAdContainer == null) {
                            return;
                        }
                        natGameAdContainer.render((Activity) ctx, showParams, new NativeRenderListener() {
                            @Override
                            public void close() {
                                log(" close ");
                                //关闭广告
                                onFinishClearCache();
                                notifyCloseAd();

                            }

                            @Override
                            public void onRenderFailure() {
                                log(" onRenderFailure ");
                                notifyShowAdError(-999, " onRenderFailure ");
                            }

                            @Override
                            public void onRenderSuccess(NativeAdContainerBuilder builder) {
                                // This reads the container's own builder field rather than the
                                // builder argument, and registers that layout with the current
                                // campaign.
                                mMBNativeHandler.registerView(natGameAdContainer.builder.getNativeAdLayout(), campaign);
                            }
                        }, rootView);
                    }
                });

    }
    /**
     * Receives the results of the bidLoad started in startRequestAd.
     */
    private NativeListener.NativeAdListener mNativeAdListener = new NativeListener.NativeAdListener() {
        @Override
        public void onAdLoadError(String message) {
            log("onAdLoadError: " + message);
            notifyRequestAdFail(-999,message);
        }

        @Override
        public void onAdLoaded(List<Campaign> campaigns, int template) {
            log("onAdLoaded");
            if (!(campaigns == null || campaigns.isEmpty())) {
                // If the inherited isTimeOut flag is already set, a late result is reported as a
                // failure instead of being used.
                if (isTimeOut){ //超时返回了
                    log("素材加载错误");
                    notifyRequestAdFail(-999,"素材加载错误");
                    return;
                }

                // Only the first campaign is used, matching the ad_num of 1 requested.
                campaign = campaigns.get(0);
                // The title comes from the app name and the image from the image URL, so a
                // campaign that lacks either one fails the request.
                if (campaign == null || TextUtils.isEmpty(campaign.getAppName())) {
                    log("素材加载错误");
                    notifyRequestAdFail(-999,"素材加载错误");
                    return;
                }
                if (TextUtils.isEmpty(campaign.getImageUrl())) {
                    notifyRequestAdFail(-999,"url is null");
                    return ;
                }

                String title = campaign.getAppName();
                String desc = campaign.getAppDesc();
                String call = campaign.getAdCall();
                // A missing call-to-action text falls back to "look" for the action view.
                if (call == null) {
                    call = "look";
                }

                // The creative id is recorded as soon as the load succeeds, before the image is
                // fetched.
                if (mMBNativeHandler != null) {
                    String creativeId = mMBNativeHandler.getCreativeIdWithUnitId();
                    log("creativeId:"+creativeId);
                    setCreativeId(creativeId);
                }
                if (ctx == null || ((Activity) ctx).isFinishing()) {
                    return;
                }
                TextView titleView = new TextView(ctx);
                titleView.setText(title);

                TextView actionView = new TextView(ctx);
                actionView.setText(call);
                // The Volley singleton is created from the application object, not from ctx; when
                // it is null, the request fails with onRenderFail.
                mSingleton = VolleySingleton.getInstance(UserApp.curApp());

                if (mSingleton != null) {
                    // The image is requested at 15% of the screen width in both dimensions, so a
                    // 1080 px wide screen gives a 162 x 162 bitmap, decoded as RGB_565 and scaled
                    // FIT_XY. The anonymous subclass supplies getBizName.
                    mMediaRequest = new BizImageRequest(campaign.getImageUrl(), new Response.Listener<Bitmap>() {
                        @Override
                        public void onResponse(Bitmap response) {
                            log(" onResponse " + response);
                            // These checks are repeated because the callback runs after a network
                            // fetch: a timeout, a finishing activity or missing data found at that
                            // point is reported as a request failure.
                            if(isTimeOut){
                                notifyRequestAdFail(-999," error ");
                                return;
                            }
                            if (ctx == null || ((Activity) ctx).isFinishing()) {
                                notifyRequestAdFail(-999," error ");
                                return;
                            }
                            if (response == null || campaign == null) {
                                notifyRequestAdFail(-999," error ");
                                return;
                            }
                            ImageView imageView = new ImageView(ctx);

                            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                            imageView.setImageBitmap(response);

                            MBAdChoice adChoice = new MBAdChoice(ctx);
                            adChoice.setCampaign(campaign);

                            TextView descView = null;
                            // The description view is created only for a non-empty description;
                            // otherwise null goes to the builder.
                            if (!TextUtils.isEmpty(desc)) {
                                descView = new TextView(ctx);
                                descView.setText(desc);
                            }

                            RelativeLayout nativeAdLayout = new RelativeLayout(ctx);

                            natGameAdContainer = new NativeAdContainerBuilder().setNativeAdLayout(nativeAdLayout)
                                    .setTitleView(titleView)
                                    .setImageView(imageView)
                                    .setDescView(descView)
                                    .setActionView(actionView)
                                    .setDelayAddCloseButton(true)
                                    .build();
                            // Success is reported only after the container exists, so a
                            // startShowAd that follows it finds natGameAdContainer set.
                            notifyRequestAdSuccess();

                        }
                    }, (int) (DisplayUtils.getScreenWidth(ctx) * 0.15), (int) (DisplayUtils.getScreenWidth(ctx) * 0.15), ImageView.ScaleType.FIT_XY, Bitmap.Config.RGB_565, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            log(" error " + error);
                            // An image download error is reported as a request failure, not as a
                            // show error.
                            notifyRequestAdFail(-999,"onRenderFail");
                        }
                    }) {
                        @Override
                        public String getBizName() {
                            return "";
                        }
                    };
                    mSingleton.addToRequestQueue(mMediaRequest);
                } else {
                    notifyRequestAdFail(-999,"onRenderFail");
                }
            } else {
                log("素材加载错误");
                notifyRequestAdFail(-999,"素材加载错误");
            }


        }


        @Override
        public void onAdFramesLoaded(List<Frame> list) {
            log("onAdFramesLoaded");
        }

        @Override
        public void onLoggingImpression(int impressionType) {
            log("onLoggingImpression");
            //广告展示
            notifyShowAd();
        }

        @Override
        public void onAdClick(Campaign campaign) {
            log("onAdClick");
            notifyClickAd();
        }
    };
}
