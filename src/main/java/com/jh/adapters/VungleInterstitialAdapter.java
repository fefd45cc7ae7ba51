/*
 * Adapts the Vungle SDK to the host's interstitial adapter contract. startRequestAd reads the app
 * id and placement id, has the shared VungleManager initialise the SDK, then loads the placement
 * one second later on the UI thread. startShowAd plays the placement when the SDK reports it
 * playable. Load and play callbacks are matched against the stored placementId before they become
 * host notifications. allowShow links the two paths, so a show is notified at most once per
 * successful load.
 */
package com.jh.adapters;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.jh.config.DAUAdPlatDistribConfig;
import com.jh.config.DAUInterstitialConfig;
import com.jh.listenser.DAUInterstitialCoreListener;
import com.jh.utils.DAULogger;
import com.vungle.warren.LoadAdCallback;
import com.vungle.warren.PlayAdCallback;
import com.vungle.warren.Vungle;

/**
 * Vungle的插屏
 *
 */
public class VungleInterstitialAdapter extends DAUInterstitialAdapter{

    /**插屏广告*/
    //广告商标识id
    public static final int ADPLAT_ID = 111;

    /**
     * Overwritten by each startRequestAd and read by every callback, isLoaded and startShowAd. It
     * stays null until a request gets past the id-count check.
     */
    private String placementId=null;
    /**
     * Cleared at the start of each request, set by a matching onAdLoad, and cleared again by the
     * first matching onAdStart. Repeated start callbacks after one load therefore notify at most
     * once.
     */
    private boolean allowShow = false;//是否允许展示

    public VungleInterstitialAdapter(Context ctx, DAUInterstitialConfig adPlatConfig, DAUAdPlatDistribConfig platCfg,DAUInterstitialCoreListener listener) {
        super(ctx, adPlatConfig,platCfg, listener);
    }

    @Override
    public boolean startRequestAd() {
        // "abc,123" gives app id "abc" and placement "123", and extra entries are ignored. "abc,"
        // yields one element because split drops trailing empty strings, so the request returns
        // false.
        String adIds[] =adPlatConfig.adIdVals.split(",");

        if(adIds.length<2){
            return false;
        }

        final String appKey=adIds[0];
        placementId=adIds[1];

        log("广告开始 appId："+appKey + " placementId:"+placementId);

        if(TextUtils.isEmpty(appKey)||TextUtils.isEmpty(placementId)){
            log("ID 填写异常");
            return false;
        }

        if( ctx==null||((Activity) ctx).isFinishing()){

            return false;
        }

        allowShow = false;
        
        // getInstance may start SDK initialisation. While the SDK is not initialised, the method
        // still returns true but reports failure through the listener, so the request counts as
        // started and failed.
        if(!VungleManager.getInstance(appKey).isInit()){
        	notifyRequestAdFail("SDK 未初始化");
        	 return true;
        }

        ((Activity) ctx).runOnUiThread(new Runnable() {
            @Override
            public void run() {

                //延迟1秒后load
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Vungle.loadAd(placementId, new LoadAdCallback() {
                            @Override
                            public void onAdLoad(String placementReferenceId) {
                                // Callbacks carry a placement id; those for any other placement
                                // are ignored.
                                if(placementId.equals(placementReferenceId)){
                                    log("onAdLoad:"+placementReferenceId);
                                    allowShow = true;
                                    notifyRequestAdSuccess();
                                }
                            }

                            @Override
                            public void onError(String placementReferenceId, Throwable throwable) {

                                if(placementId.equals(placementReferenceId)){
                                    log("onError:"+ placementReferenceId + " "+throwable.getLocalizedMessage());
                                    notifyRequestAdFail(throwable.getLocalizedMessage());
                                }
                            }
                        });
                    }
                },1000);

            }
        });

        return true;
    }

    @Override
    public void startShowAd() {
        log(" startShowAd");

        if(ctx==null||((Activity)ctx).isFinishing()){
            return;
        }

        // When the placement is not playable, nothing is played and no listener is notified.
        if(Vungle.canPlayAd(placementId)){
            Vungle.playAd(placementId, null, new PlayAdCallback() {
                @Override
                public void onAdStart(String placementReferenceId) {

                    if(placementId.equals(placementReferenceId)&& allowShow){
                        log("onAdStart:"+placementReferenceId);
                        notifyShowAd();
                        allowShow = false;
                    }
                }

                @Override
                public void onAdEnd(String placementReferenceId, boolean completed, boolean isCTAClicked) {

                    if(placementId.equals(placementReferenceId)){
                        log("onAdEnd:"+placementReferenceId);

                        // The click is notified before the close, so the listener sees it while
                        // the ad is still open.
                        if(isCTAClicked){
                            notifyClickAd();
                        }

                        notifyCloseAd();
                    }
                }

                @Override
                public void onError(String placementReferenceId, Throwable throwable) {
                    if(placementId.equals(placementReferenceId)){
                        log("onError:"+placementReferenceId);
                        // A playback error is reported as a close, so a failed play ends the same
                        // way as a dismissed ad.
                        notifyCloseAd();
                    }
                }
            });
        }

    }

    @Override
    public boolean isLoaded() {
        // Reads the SDK's playable state for the last requested placement, independent of
        // allowShow.
        return Vungle.canPlayAd(placementId);
    }

    @Override
    public void onFinishClearCache() {
        log("onFinishClearCache");
    }

    @Override
    public void requestTimeOut() {
        log("requestTimeOut");
    }
    //打印日志
    private void log(String msg){
        DAULogger.LogDByDebug(adPlatConfig.platId+ "------Vungle Interstitial " + msg);
    }
}
