/*
 * Runs one interstitial request through the AppLovin MAX SDK and reports each stage back to the
 * base adapter. startRequestAd clears per-request report data, takes the first configured id and
 * starts the SDK; after a successful init, loadAd wires the load, review and revenue listeners and
 * starts the load. A successful load sets the price, network name, child placement and
 * second-price data, then notifies the waterfall. Each paid revenue event reports the price at
 * once and fills a revenue record that reportMaxValue sends two seconds later. The ad instance is
 * reused while the id stays the same, and onFinishClearCache drops it.
 */
package com.synovan.adapters;

import adlistener.AdContext;
import lorveno.AdPlatDistribConfig;
import lorveno.InterstitialAdzConfig;
import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.adv.core.AdsManager;
import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxAdReviewListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.ads.MaxInterstitialAd;
import com.common.common.utils.PriceFormatter;
import com.jh.bean.MaxPriceBean;
import com.jh.report.ReportManager2;
import com.jh.sdk.DauShowAdsManager;
import com.ads.utils.AdRevenueReporter;
import com.ads.utils.AdsUtil;
import com.ads.utils.MaxBiddingHelper;
import com.ads.utils.MaxNetworkUtils;

import sdk.bridge.MaxAdFetcherBridge;
import lorveno.AdzInfo;

import java.util.HashMap;
import java.util.UUID;

public class MaxInterstitialAdapter3 extends InterstitialAdapterBase {
	public final static int ADPLAT_ID = 760;//Max 聚合

	private MaxInterstitialAd interstitialAd;
	private String mPid;
	private AdzInfo mVirIds = null;

	/**
	 * Price of the loaded ad, taken from the MAX revenue; loadAd resets it to 0, isErrorMetaPrice
	 * may raise it to the floor, and getSDKPrice returns it.
	 */
	private double ecpm = 0;
	//播放广告平台
	private String adNetWorkName = "";
	//请求到数据的广告平台
	private String loadNetWorkName = "";

	private String childPlacementId;

	/**
	 * Cleared at the start of every request and filled only when the winning network is the MAX
	 * exchange, so its keys never carry over to the next request.
	 */
	private volatile HashMap<String, Object> extraReportParameter = new HashMap<>();

	/**
	 * A new random value is made on every load and passed to the SDK as the "mediation_unique_id"
	 * local extra.
	 */
	private String mediationUniqueId;

	public MaxInterstitialAdapter3(Context context, InterstitialAdzConfig cfg, AdPlatDistribConfig ad, AdContext platCallback) {
		super(context, cfg, ad, platCallback);
	}

	/**
	 * The floor is the MAX floor from the extra params when they exist, otherwise
	 * adPlatConfig.price. Only a "Facebook" fill (case ignored) below that floor is changed: ecpm
	 * 0.5 against floor 1.2 becomes 1.2 and true is returned. Any other network, or a price at or
	 * above the floor, leaves ecpm alone and returns false.
	 */
	private boolean isErrorMetaPrice(String networkName){
		double v;
		if(getPlatExtraParam() == null){
			v = adPlatConfig.price;
		}else{
			//取设置的底价
			v = getPlatExtraParam().getMaxFloorPrice();
		}
		//Facebook 填充价格低于底价时，按底价计算
		if (ecpm < v && "Facebook".equalsIgnoreCase(networkName)) {
			ecpm = v;
			return true;
		}
		return false;
	}

	private void loadAd(final String mPid) {
		// A new SDK object is made only on the first load or when the id changes, and it is then
		// passed to the helper singleton; the same id reuses the existing object.
		if (interstitialAd == null || !mPid.equals(this.mPid)) {
			interstitialAd = new MaxInterstitialAd(mPid);
			AmazonAdapterHelper.getInstance().addMaxAmazonInterstitial(ctx, adzConfig ,interstitialAd);
		}
		this.mPid = mPid;
		// Price and timeout-success flag are reset here so that nothing from the previous load
		// leaks into this one.
		ecpm = 0;
		isTimeOutSuccess = false;
		interstitialAd.setListener(new MaxAdListener() {

			@Override
			public void onAdClicked(MaxAd ad) {
				log(" onAdClicked ");
				MaxAdFetcherBridge.getInstance().registerAd(ad);
				notifyClickAd();
			}

			@Override
			public void onAdDisplayFailed(MaxAd ad, MaxError error) {
				MaxAdFetcherBridge.getInstance().registerAd(ad);
				String errorStr = error.getMessage();
				log(" onAdDisplayFailed :" + errorStr);
				setShowFailMainPlat(MaxNetworkUtils.isMaxApplovin(ad.getNetworkName()) || MaxNetworkUtils.isMaxApplovinExchange(ad.getNetworkName()));
				notifyShowAdError(error.getCode(), errorStr);

			}

			@Override
			public void onAdDisplayed(MaxAd ad) {
				log(" onAdDisplayed ");
				MaxAdFetcherBridge.getInstance().registerAd(ad);
				notifyShowAd();
			}

			@Override
			public void onAdHidden(MaxAd ad) {
				log(" onAdHidden ");
				MaxAdFetcherBridge.getInstance().registerAd(ad);
				notifyCloseAd();
			}

			@Override
			public void onAdLoadFailed(String s, MaxError error) {
				String errorStr = error.getMessage();
				log(" onAdLoadFailed : " + errorStr);
				// A failure that arrives after the request timed out or after the Activity began
				// finishing is dropped without reporting.
				if (isTimeOut || ctx == null || ((Activity) ctx).isFinishing()) {
					return;
				}
				reportRequestAd();
				notifyRequestAdFail(error.getCode(), errorStr);
			}

			@Override
			public void onAdLoaded(final MaxAd ad) {
				log(" onAdLoaded");
				MaxAdFetcherBridge.getInstance().registerAd(ad);
				final Handler handler = new Handler(Looper.getMainLooper());
				// Result handling runs on the main looper 200 ms after the callback, so the
				// timeout and Activity checks are made again when it actually runs.
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						if (isTimeOut || ctx == null || ((Activity) ctx).isFinishing()) {
							return;
						}
						// This local shadows the field of the same name; the field is written only
						// inside the branch below.
						String adNetWorkName = "";
						if (ad.getNetworkName() != null) {
							adNetWorkName = ad.getNetworkName();
							loadNetWorkName = ad.getNetworkName();
						}
						log(" Inter Loaded name : " + adNetWorkName + " pid " + ad.getNetworkPlacement());
						// The child placement id is worked out from the winning network and its
						// placement, and then used to look up the matching AdzInfo returned by
						// getAdNetworkConfig.
						childPlacementId = MaxBiddingHelper.getInstance().getMaxBiddingReportPid(adNetWorkName, ad.getNetworkPlacement(), adzConfig, MaxInterstitialAdapter3.this.mPid, isBidding());
						mVirIds = MaxBiddingHelper.getInstance().getMaxVirIdsByUnitid(childPlacementId, MaxInterstitialAdapter3.this.mPid);
						ecpm = ad.getRevenue();
						// isErrorMetaPrice runs first and may raise ecpm, so the ecpm <= 0 check
						// sees the adjusted value; the filled-value report still uses the raw SDK
						// revenue.
						if (isErrorMetaPrice(adNetWorkName) || ecpm <= 0) {
							reportFilledValueEvent(adNetWorkName, childPlacementId, ad.getRevenue());
							MaxInterstitialAdapter3.this.adNetWorkName = adNetWorkName;
						}
						// The report flag and platform data must be settled before the success
						// notice, because setWFPlatformId also sends the request report for MAX
						// networks.
						setWFPlatformId(adNetWorkName);
                        notifyWFRequestAdSuccessWithTimeOut();
						// Second-price and winning-platform data come from the loaded ad together
						// with the bidding state and the AdzInfo found above.
						MaxPriceBean maxPriceBean = AdsUtil.getInstance().getMaxPriceBean(ad, adzConfig,isBidding(), getMaxPricePlatId(mVirIds), getMaxPriceAdzPlat(mVirIds), ad.getRevenue());
						setMaxPriceSuccessPlat(maxPriceBean.getMaxPriceSuccessPlat());
						setSecondPriceMax(maxPriceBean.getSecondBidPrice(),maxPriceBean.getSecondBidPriceBackUp(),maxPriceBean.getPriceAdzPlat());
						reportMaxBidPriceRequestSuccess(maxPriceBean.getMaxPriceSuccessPlat(), childPlacementId, MaxInterstitialAdapter3.this.mPid);
					}
				},  200);
			}
		});
		interstitialAd.setAdReviewListener(new MaxAdReviewListener() {
			@Override
			public void onCreativeIdGenerated(@NonNull String creativeId, @NonNull MaxAd maxAd) {
				log("creativeId:" + creativeId);
				setCreativeId(creativeId);
			}
		});

		interstitialAd.setRevenueListener(new MaxAdRevenueListener() {
			@Override
			public void onAdRevenuePaid(MaxAd maxAd) {
				MaxAdFetcherBridge.getInstance().registerAd(maxAd);
				log("onAdRevenuePaid " + maxAd);
				if(maxAd != null){
					double revenue = maxAd.getRevenue();
					log("onAdRevenuePaid  singleShowPrice："+revenue);
					// The user value group price is saved only when this adapter is not bidding.
					if(!isBidding()){
						saveUserValueGroupPrice(revenue);
					}
					AdsManager.getInstance().ecpmCallBack(adzConfig.adzType,maxAd.getRevenue());
					String networkName = maxAd.getNetworkName();
					boolean isMaxMainNetWorkName  = MaxNetworkUtils.isMaxMainNetWorkName(networkName);
					//判断是否可以上报价格到聚合
					boolean canReportCommonData = AdsUtil.canReportPurchase(maxAd.getRevenue(), AdsUtil.getAdzPlatByName(networkName), adzConfig.priceFilterMap);
					// A price is sent to the aggregate only if the filter map allows it and the
					// revenue is above zero; it is the revenue times one million, so 0.0025
					// becomes 2500 before formatting. MAX's own networks use reportAdvPrice, while
					// other networks report under the child platform id.
					String childPlatId = MaxReportPid.getReportPid(maxAd, adzConfig, isBidding());
					if(canReportCommonData && maxAd.getRevenue() > 0){
						String price = PriceFormatter.formatPrice(maxAd.getRevenue() * 1000000);
						if(isMaxMainNetWorkName){
							reportAdvPrice(price, 1);
						}else{
							ReportManager2.getInstance().reportPrice(childPlatId, price, MaxInterstitialAdapter3.this.mPid, creativeId);
						}
						reportUnionAdvPrice(price);
					}
					// The revenue record is built for every non-null paid ad, whether or not the
					// price passed the filter; that filter result is passed along with it.
					AdRevenueReporter.AdsRevenueBean adsRevenueBean = new AdRevenueReporter.AdsRevenueBean(maxAd.getRevenue(), adPlatConfig.platId, adzConfig.adzCode,networkName);
					adsRevenueBean.setPrecisionTypeStr(maxAd.getRevenuePrecision());
					adsRevenueBean.setJhAdzCode(DauShowAdsManager.getInstance().getCurrentShowAdsCode(adzConfig.adzCode));
					String currentCreativeId = maxAd.getCreativeId();
					if(currentCreativeId != null){
						adsRevenueBean.setCreativeId(currentCreativeId);
					}
					fillAdQualityReportContext(adsRevenueBean);
					reportMaxValue(adsRevenueBean, isMaxMainNetWorkName, childPlatId, canReportCommonData);
				}

			}
		});

		setAutoRetry();
		backFloorPriceToMax(interstitialAd);
		// The unique id is set after the listeners and floor price and before loadAd so the SDK
		// has it for this load.
		mediationUniqueId = UUID.randomUUID().toString();
		interstitialAd.setLocalExtraParameter("mediation_unique_id", mediationUniqueId);
		interstitialAd.loadAd();
		// The request time and union request report are recorded right after the load has been
		// started.
		setRotaRequestTime();
		reportUnionRequest();
	}

	private void log(String msg) {
	}

	private void setAutoRetry() {
		if(interstitialAd != null){
			InterstitialConfigUtils.setInterstitialAutoRetry(adzConfig.reqOpzRule, adzConfig.customParams,
					interstitialAd, adPlatConfig, adzConfig.adzCode);
		}

	}
	/**
	 * 设置上报聚合的平台id
	 */
	private void setWFPlatformId(String name) {
		// Only the two MAX networks turn on data reporting and send the request report; the
		// exchange also records its platform id, a sub-platform flag of 3 and this adapter's
		// platId as parent, and any other network turns reporting off.
		if (MaxNetworkUtils.isMaxApplovin(name)) {
			canReportData = true;
			reportRequestAd();
		} else if(MaxNetworkUtils.isMaxApplovinExchange(name)){
			canReportData = true;
			extraReportParameter.put("platformId", getMaxExchangePlatId());
			extraReportParameter.put("isSubPlat", 3);
			extraReportParameter.put("pPlatId", adPlatConfig.platId);
			reportRequestAd();
		}else{
			canReportData = false;
		}
	}

	public void backFloorPriceToMax(MaxInterstitialAd ad){
		if(getPlatExtraParam() != null){
			log(" 设置底价 "+getPlatExtraParam().getMaxFloorPrice());
			InterstitialConfigUtils.setIntBackFloorPriceToMax(ad, getPlatExtraParam().getMaxFloorPrice());
		}else{
			// Without extra params, a floor is pushed only when the custom param "SetMaxIdPrice"
			// is "1", and a missing value is read as "0".
			String type = PriceFormatter.getStringOrDefault(adzConfig.customParams.get("SetMaxIdPrice"),"0");
			if(TextUtils.equals(type,"1")){
				InterstitialConfigUtils.setIntBackFloorPriceToMax(ad, getBidOrWfFloorPrice());
			}
		}

	}

	@Override
	protected AdzInfo getAdNetworkConfig() {
		return mVirIds;
	}

	@Override
	protected String getAdNetworkName() {
		return adNetWorkName;
	}

	@Override
	public HashMap<String, Object> getExtraCreativeInfo(int recordId) {
		HashMap<String, Object> creativeMap = new HashMap<>();
		MaxAdFetcherBridge.getInstance().putCreativeInfo(creativeMap,mPid,recordId);
		// Returns null rather than an empty map when the bridge added no creative info for this id
		// and record.
		return creativeMap.isEmpty()?null:creativeMap;
	}

	@Override
	public HashMap<String, Object> getExtraReportParameter() {
		return extraReportParameter;
	}

	@Override
	public String getLoadNetWorkName() {
		return loadNetWorkName;
	}

	@Override
	public Integer getMaxExchangePlatId() {
		return 805;
	}

	@Override
	protected int getMediationType() {
		return 3;
	}

	@Override
	public double getSDKPrice() {
		return ecpm;
	}

	@Override
	public boolean isCacheRequest() {
		return false;
	}

	@Override
	public boolean isCanReportWFUserValueGroup() {
		return false;
	}

	@Override
	public boolean isLoaded() {
		if (interstitialAd != null && interstitialAd.isReady()) {
			log(" isInterstitialReady true : ");
			return true;
		} else {
			return false;
		}
	}

	@Override
	public void onFinishClearCache() {
		log("onFinishClearCache");
		if (interstitialAd != null) {
			// The listener is cleared and the instance dropped, so the next loadAd builds a fresh
			// SDK object.
			interstitialAd.setListener(null);
			interstitialAd = null;
		}
	}

	@Override
	public void requestTimeOut() {
		log(" requestTimeOut");
		finish();
	}

	@Override
	public boolean startRequestAd() {
		if (extraReportParameter.size() > 0) {
			extraReportParameter.clear();
		}
		// Only the first comma-separated id is used; an empty adIdVals splits into one empty
		// string, which the empty check below rejects.
		final String[] adIds = adPlatConfig.adIdVals.split(",");
		if (adIds.length < 1) {
			return false;
		}
		String pid = adIds[0];
		log("广告开始 pid : " + pid);
		if (TextUtils.isEmpty(pid)) {
			return false;
		}
		if (ctx == null || ((Activity) ctx).isFinishing()) return false;
		setCreativeId("");
		// The request stops here if AdInitManager does not allow initialisation at request time.
		if (!AdInitManager.getInstance().InitAtRequest()) {
			return false;
		}
		adNetWorkName = "";
		AdInitManager.getInstance().setMediationProvider("max");
		final String finalPid = pid;
		// true only means the request was started; the load result, or an init failure with code
		// 0, arrives later through the notify calls.
		AdInitManager.getInstance().initSDK(ctx, "", new BaseInitManager.SdkInitListener() {
			@Override
			public void onInitSucceed(Object o) {
				if (ctx == null || ((Activity) ctx).isFinishing()) return;
				log("onInitSucceed");
				loadAd(finalPid);
			}

			@Override
			public void onInitFail(Object o) {
				notifyRequestAdFail(0, "init fail " + o);
			}
		});

		return true;
	}

	@Override
	public void startShowAd() {
		log("startShowAd");
		if (ctx == null || ((Activity) ctx).isFinishing()) return;
		// The bidding price is saved under the child placement before the show is posted.
		ReportManager2.getInstance().saveBiddingPrice(childPlacementId, getAdPrice(),getLosePrice(),getLosePlat());
		((Activity) ctx).runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// If the ad is no longer ready when the UI thread runs this, nothing is shown and
				// no error is raised.
				if(interstitialAd != null && interstitialAd.isReady()){
					interstitialAd.showAd((Activity) ctx);
				}
			}
		});
	}

	private void reportMaxValue(final AdRevenueReporter.AdsRevenueBean adsRevenueBean, final boolean isMaxMainNetWorkName, final String childPlatId, final boolean canReportData){
		final Handler handler = new Handler(Looper.getMainLooper());
		// The record is filled in two seconds after the paid event, so it picks up the creativeId
		// field as it stands at that point instead of when the event arrived.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				adsRevenueBean.setCreativeIdPrimary(creativeId);
				adsRevenueBean.setRotaMessage(adzConfig.setId, adzConfig.flowGroupId, adzConfig.rotaId);
				adsRevenueBean.setSecond_price_max(getMaxSecondPrice());
				adsRevenueBean.setSecond_price_backup(getMaxSecondPriceBackUp());
				// MAX's own networks use the adapter's creative id; other networks use the one
				// stored by ReportManager2 under the child platform id.
				if(isMaxMainNetWorkName){
					adsRevenueBean.setCreativeIdSdk(creativeId);
				}else{
					String creativeIdWithUnitId = ReportManager2.getInstance().getCreativeId(childPlatId);
					adsRevenueBean.setCreativeIdSdk(creativeIdWithUnitId);
				}
				adsRevenueBean.setShowType(
						InterstitialConfigUtils.getShowType(adzConfig.reqOpzRule, reLoadTime,
								isTimeOutSuccess));
				AdRevenueReporter.getInstance().reportMaxAppPurchase(adsRevenueBean, canReportData);
			}
		}, 2000);
	}
}
