/*
 * Handle for a loaded template ad. It exposes material type, validity time, bid price and
 * readiness, and it reports bidding win or loss. It can be shown inline in a given container, as a
 * reward video, or as an interstitial. Each display mode has its own listener setter and listener
 * type: AdListener for inline, and RewardAdListener or InteractionAdListener, both built on
 * BaseAdListener, which adds video start, end and error callbacks. destroy is declared separately
 * from the show methods.
 */
package com.alsatro.sdk.ads.interfaces.ad;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

public interface BXTemplateAd {

    /**
     * 广告物料类型
     */
    int getMaterialType();

    /**
     * 广告有效时间
     */
    long getAdValidTime();

    /**
     * 广告竞价成功
     *
     * @param ecpm
     */
    void biddingSuccess(double ecpm);

    /**
     * 广告竞价失败
     *
     * @param winEcpm
     * @param lossReason
     */
    void biddingFailed(double winEcpm, int lossReason);

    /**
     * 获取竞价价格
     */
    double getBidPrice();

    /**
     * 模板广告 View
     */
    View getTemplateView();

    /**
     * 是否准备好
     */
    boolean isReady();

    /**
     * Callbacks for inline template ads; it has the same three methods as BaseAdListener but is
     * not its parent and has no video events.
     */
    interface AdListener {
        void onAdShow();

        void onAdClose();

        void onAdClick();
    }

    /**
     * Shared callback set for full-screen video ads, adding video start, end and error to show,
     * close and click.
     */
    interface BaseAdListener {
        void onAdShow();

        void onAdClose();

        void onAdClick();

        void onVideoError();

        void onAdVideoStart();

        void onAdVideoEnd();
    }

    /**
     * Adds the reward callback on top of BaseAdListener for ads shown with showRewardVideoAd.
     */
    interface RewardAdListener extends BaseAdListener {

        /**
         * 激励到达
         */
        void onRewardArrived(boolean verified, Bundle bundleSkipped);

    }

    /**
     * Adds no methods; it exists so setInteractionAdListener takes its own type while sharing
     * BaseAdListener's callbacks.
     */
    interface InteractionAdListener extends BaseAdListener {

    }

    // 模板.展示在提供的布局中
    void show(Activity activity, ViewGroup layoutContainer);

    // 通过新页面展示激励
    void showRewardVideoAd(Activity activity);

    // 展示插屏
    void showInteractionAd(Activity activity);

    void destroy();

    /**
     * 设置交互
     *
     * @param listener
     */
    void setTemplateAdListener(AdListener listener);

    /**
     * 设置交互
     *
     * @param listener
     */
    void setRewardAdListener(RewardAdListener listener);

    /**
     * 设置交互
     *
     * @param listener
     */
    void setInteractionAdListener(InteractionAdListener listener);




}
