/*
 * Plugs BidMachine into AdMob's mediation for waterfall lines: initialize starts BidMachine with a
 * seller id taken from the lines' parameters, and each load method merges a line's server
 * parameters and extras, lets that format's factory build a BidMachine request, then creates the
 * BidMachine ad, attaches a wrapper as its listener and loads it. When BidMachine reports a load,
 * the wrapper passes the request's auction result to the shared handler, and only the handler's
 * success callback hands the wrapper to AdMob. The callback AdMob returns is kept in the wrapper,
 * and later impression, click, show, close and reward events are forwarded to it.
 */
package com.google.ads.mediation.bidmachine.waterfall;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

import com.ads.utils.LogUtil;
import com.google.ads.mediation.bidmachine.common.auction.AuctionResultHandler;
import com.google.ads.mediation.bidmachine.waterfall.auction.WaterfallAuctionResultHandler;
import com.google.ads.mediation.bidmachine.waterfall.request.BannerAdRequestBuilderFactory;
import com.google.ads.mediation.bidmachine.waterfall.request.InterstitialAdRequestBuilderFactory;
import com.google.ads.mediation.bidmachine.waterfall.request.RewardedAdRequestBuilderFactory;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.VersionInfo;
import com.google.android.gms.ads.mediation.Adapter;
import com.google.android.gms.ads.mediation.InitializationCompleteCallback;
import com.google.android.gms.ads.mediation.MediationAdConfiguration;
import com.google.android.gms.ads.mediation.MediationAdLoadCallback;
import com.google.android.gms.ads.mediation.MediationBannerAd;
import com.google.android.gms.ads.mediation.MediationBannerAdCallback;
import com.google.android.gms.ads.mediation.MediationBannerAdConfiguration;
import com.google.android.gms.ads.mediation.MediationConfiguration;
import com.google.android.gms.ads.mediation.MediationInterstitialAd;
import com.google.android.gms.ads.mediation.MediationInterstitialAdCallback;
import com.google.android.gms.ads.mediation.MediationInterstitialAdConfiguration;
import com.google.android.gms.ads.mediation.MediationRewardedAd;
import com.google.android.gms.ads.mediation.MediationRewardedAdCallback;
import com.google.android.gms.ads.mediation.MediationRewardedAdConfiguration;

import java.util.List;

import io.bidmachine.AdFullScreenListener;
import io.bidmachine.AdListener;
import io.bidmachine.AdRewardedListener;
import io.bidmachine.BidMachine;
import io.bidmachine.banner.BannerRequest;
import io.bidmachine.banner.BannerView;
import io.bidmachine.interstitial.InterstitialAd;
import io.bidmachine.interstitial.InterstitialRequest;
import io.bidmachine.rewarded.RewardedAd;
import io.bidmachine.rewarded.RewardedRequest;
import io.bidmachine.utils.BMError;

/**
 * BidMachine's AdMob adapter for waterfall lines. A line's "parameter" is "sellerId,slot": the seller
 * id initializes BidMachine, the format's request builder factory makes the placement from both.
 * The ad loads the request, and WaterfallAuctionResultHandler hands AdMob only an ad whose price
 * reaches its deal price.
 */
@Keep
public class BidMachineWaterfallAdapter extends Adapter {
    /**
     * Error domain of every AdError built from a BidMachine error.
     */
    private static final String ERROR_DOMAIN = "io.bidmachine";

    /**
     * One handler for all banners, interstitials and rewarded ads this adapter instance loads; it
     * decides whether a loaded ad goes to AdMob's success or failure callback.
     */
    private final AuctionResultHandler auctionResultHandler = new WaterfallAuctionResultHandler();

    @NonNull
    @Override
    public VersionInfo getSDKVersionInfo() {
        // Both the SDK version and the adapter version are reported as BidMachine's own version.
        return versionInfo(BidMachine.VERSION);
    }

    @NonNull
    @Override
    public VersionInfo getVersionInfo() {
        return versionInfo(BidMachine.VERSION);
    }

    private static VersionInfo versionInfo(String version) {
        String[] parts = version.split("\\.");
        if (parts.length >= 3) {
            return new VersionInfo(Integer.parseInt(parts[0]), Integer.parseInt(parts[1]), Integer.parseInt(parts[2]));
        }
        return new VersionInfo(0, 0, 0);
    }

    @Override
    public void initialize(@NonNull Context context,
                           @NonNull InitializationCompleteCallback initializationCompleteCallback,
                           @NonNull List<MediationConfiguration> list) {
        // Stays empty unless some line has a parameter; the first configuration with a non-empty
        // "parameter" wins and later ones are not read.
        String sellerId = "";
        for (MediationConfiguration configuration : list) {
            String parameter = configuration.getServerParameters().getString("parameter");
            if (!TextUtils.isEmpty(parameter)) {
                // Text before the first comma: "12,banner_a" gives "12"; a parameter with no comma
                // is used whole.
                sellerId = parameter.split(",")[0];
                break;
            }
        }
        log("initialize sellerId " + sellerId);
        // With no seller id AdMob is told initialization failed and BidMachine is not started.
        if (TextUtils.isEmpty(sellerId)) {
            initializationCompleteCallback.onInitializationFailed("no seller id");
            return;
        }
        // AdMob's success is reported from BidMachine's initialization callback through the method
        // reference, not when this method returns.
        BidMachine.initialize(context, sellerId, initializationCompleteCallback::onInitializationSucceeded);
    }

    /** The line's server parameters and the request's extras, in one bundle for the factories. */
    private static Bundle parameters(MediationAdConfiguration configuration) {
        // Starts from a copy of the server parameters; putAll then overwrites any key also present
        // in the extras, so an extra wins over a server parameter of the same name.
        Bundle bundle = new Bundle(configuration.getServerParameters());
        bundle.putAll(configuration.getMediationExtras());
        return bundle;
    }

    private static AdError adError(BMError error) {
        // Carries the BidMachine error's values into AdMob's error, tagged with this adapter's
        // domain.
        return new AdError(error.ntn(), error.Jprh(), ERROR_DOMAIN);
    }

    @Override
    public void loadBannerAd(@NonNull MediationBannerAdConfiguration configuration,
                             @NonNull MediationAdLoadCallback<MediationBannerAd, MediationBannerAdCallback> callback) {
        // The ad is created only when the factory hands over its request; the wrapper is set as
        // listener before load so the load result reaches it.
        new BannerAdRequestBuilderFactory().create(configuration, parameters(configuration), request -> {
            BannerView bannerView = new BannerView(configuration.getContext());
            bannerView.setListener(new Banner(bannerView, request, callback));
            bannerView.load(request);
        });
    }

    @Override
    public void loadInterstitialAd(@NonNull MediationInterstitialAdConfiguration configuration,
                                   @NonNull MediationAdLoadCallback<MediationInterstitialAd, MediationInterstitialAdCallback> callback) {
        // Same flow as for banners: create the ad from the built request, attach the wrapper, then
        // load.
        new InterstitialAdRequestBuilderFactory().create(configuration, parameters(configuration), request -> {
            InterstitialAd interstitialAd = new InterstitialAd(configuration.getContext());
            interstitialAd.setListener(new Interstitial(interstitialAd, request, callback));
            interstitialAd.load(request);
        });
    }

    @Override
    public void loadRewardedAd(@NonNull MediationRewardedAdConfiguration configuration,
                               @NonNull MediationAdLoadCallback<MediationRewardedAd, MediationRewardedAdCallback> callback) {
        // Same flow again; the wrapper here also implements the reward listener.
        new RewardedAdRequestBuilderFactory().create(configuration, parameters(configuration), request -> {
            RewardedAd rewardedAd = new RewardedAd(configuration.getContext());
            rewardedAd.setListener(new Rewarded(rewardedAd, request, callback));
            rewardedAd.load(request);
        });
    }

    /**
     * Every message is prefixed with the class name and goes to the AdMob debug log.
     */
    private void log(String out) {
        LogUtil.LogDByAdMobDebug("BidMachineWaterfallAdapter " + out);
    }

    /** A banner: AdMob gets it once its price passed the deal check. */
    private final class Banner implements MediationBannerAd, AdListener<BannerView> {
        private final BannerView bannerView;
        private final BannerRequest request;
        private final MediationAdLoadCallback<MediationBannerAd, MediationBannerAdCallback> loadCallback;
        /**
         * Stays null until AdMob accepts the banner; AdMob's onSuccess returns it, and the
         * impression and click reports go through it.
         */
        private MediationBannerAdCallback adCallback;

        Banner(BannerView bannerView, BannerRequest request,
               MediationAdLoadCallback<MediationBannerAd, MediationBannerAdCallback> loadCallback) {
            this.bannerView = bannerView;
            this.request = request;
            this.loadCallback = loadCallback;
        }

        @NonNull
        @Override
        public View getView() {
            return bannerView;
        }

        @Override
        public void onAdLoaded(BannerView ad) {
            // A BidMachine load is not yet an AdMob load: the request's auction result decides,
            // and a rejected result fails the AdMob load although BidMachine holds the ad.
            auctionResultHandler.onHandle(this, request.getAuctionResult(),
                    banner -> adCallback = loadCallback.onSuccess(banner),
                    error -> loadCallback.onFailure(adError(error)));
        }

        @Override
        public void onAdLoadFailed(BannerView ad, BMError error) {
            loadCallback.onFailure(adError(error));
        }

        @Override
        public void onAdImpression(BannerView ad) {
            // Events arriving before AdMob accepted the banner, or after a rejected result, are
            // dropped here.
            if (adCallback != null) {
                adCallback.reportAdImpression();
            }
        }

        @Override
        public void onAdClicked(BannerView ad) {
            if (adCallback != null) {
                adCallback.reportAdClicked();
            }
        }

        @Override
        public void onAdExpired(BannerView ad) {
            // Expiry and show failure of a banner are only logged; AdMob's callback is not told.
            log("banner expired");
        }

        @Override
        public void onAdShowFailed(BannerView ad, BMError error) {
            log("banner show failed " + error);
        }
    }

    /** An interstitial: AdMob gets it once its price passed the deal check, and shows it. */
    private final class Interstitial implements MediationInterstitialAd, AdListener<InterstitialAd>,
            AdFullScreenListener<InterstitialAd> {
        private final InterstitialAd interstitialAd;
        private final InterstitialRequest request;
        private final MediationAdLoadCallback<MediationInterstitialAd, MediationInterstitialAdCallback> loadCallback;
        /**
         * Set from AdMob's onSuccess once the price check passes; the event methods below forward
         * to it.
         */
        private MediationInterstitialAdCallback adCallback;

        Interstitial(InterstitialAd interstitialAd, InterstitialRequest request,
                     MediationAdLoadCallback<MediationInterstitialAd, MediationInterstitialAdCallback> loadCallback) {
            this.interstitialAd = interstitialAd;
            this.request = request;
            this.loadCallback = loadCallback;
        }

        @Override
        public void showAd(@NonNull Context context) {
            // AdMob's Context is not used; the BidMachine ad shows itself.
            interstitialAd.show();
        }

        @Override
        public void onAdLoaded(InterstitialAd ad) {
            // Same price check as for banners; the interstitial reaches AdMob only through the
            // success callback.
            auctionResultHandler.onHandle(this, request.getAuctionResult(),
                    interstitial -> adCallback = loadCallback.onSuccess(interstitial),
                    error -> loadCallback.onFailure(adError(error)));
        }

        @Override
        public void onAdLoadFailed(InterstitialAd ad, BMError error) {
            loadCallback.onFailure(adError(error));
        }

        @Override
        public void onAdImpression(InterstitialAd ad) {
            // An impression is reported to AdMob as the ad opening, followed by the impression.
            adCallback.onAdOpened();
            adCallback.reportAdImpression();
        }

        @Override
        public void onAdClicked(InterstitialAd ad) {
            adCallback.reportAdClicked();
        }

        @Override
        public void onAdExpired(InterstitialAd ad) {
            log("interstitial expired");
        }

        @Override
        public void onAdShowFailed(InterstitialAd ad, BMError error) {
            // A show failure goes to AdMob as a failed show carrying the converted BidMachine
            // error.
            adCallback.onAdFailedToShow(adError(error));
        }

        @Override
        public void onAdClosed(InterstitialAd ad, boolean finished) {
            // AdMob hears of the close whether or not the ad finished; the flag is not passed on.
            adCallback.onAdClosed();
        }
    }

    /** A rewarded ad: AdMob gets it once its price passed the deal check, shows it and rewards. */
    private final class Rewarded implements MediationRewardedAd, AdListener<RewardedAd>,
            AdFullScreenListener<RewardedAd>, AdRewardedListener<RewardedAd> {
        private final RewardedAd rewardedAd;
        private final RewardedRequest request;
        private final MediationAdLoadCallback<MediationRewardedAd, MediationRewardedAdCallback> loadCallback;
        /**
         * Set from AdMob's onSuccess once the price check passes, as for interstitials.
         */
        private MediationRewardedAdCallback adCallback;

        Rewarded(RewardedAd rewardedAd, RewardedRequest request,
                 MediationAdLoadCallback<MediationRewardedAd, MediationRewardedAdCallback> loadCallback) {
            this.rewardedAd = rewardedAd;
            this.request = request;
            this.loadCallback = loadCallback;
        }

        @Override
        public void showAd(@NonNull Context context) {
            rewardedAd.show();
        }

        @Override
        public void onAdLoaded(RewardedAd ad) {
            // Same price check as the other formats before AdMob receives the rewarded ad.
            auctionResultHandler.onHandle(this, request.getAuctionResult(),
                    rewarded -> adCallback = loadCallback.onSuccess(rewarded),
                    error -> loadCallback.onFailure(adError(error)));
        }

        @Override
        public void onAdLoadFailed(RewardedAd ad, BMError error) {
            loadCallback.onFailure(adError(error));
        }

        @Override
        public void onAdImpression(RewardedAd ad) {
            // As for interstitials, an impression is reported as opened, then as an impression.
            adCallback.onAdOpened();
            adCallback.reportAdImpression();
        }

        @Override
        public void onAdClicked(RewardedAd ad) {
            adCallback.reportAdClicked();
        }

        @Override
        public void onAdExpired(RewardedAd ad) {
            log("rewarded expired");
        }

        @Override
        public void onAdShowFailed(RewardedAd ad, BMError error) {
            adCallback.onAdFailedToShow(adError(error));
        }

        @Override
        public void onAdRewarded(RewardedAd ad) {
            // BidMachine's reward event becomes AdMob's earned reward; no reward type or amount is
            // passed.
            adCallback.onUserEarnedReward();
        }

        @Override
        public void onAdClosed(RewardedAd ad, boolean finished) {
            // The finished flag is ignored; AdMob is told of the close either way.
            adCallback.onAdClosed();
        }
    }
}
