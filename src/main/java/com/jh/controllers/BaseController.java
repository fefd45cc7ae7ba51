package com.jh.controllers;

import android.content.Context;

import com.ads.utils.AdsUtil;
import com.synovan.adapters.BaseAdapter;
import com.utils.AdsBidType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import lorveno.AdPlatDistribConfig;
import lorveno.AdzBaseConfig;

/**
 * A slot controller that asks every platform of the config at once, keeps what fills, and shows
 * the dearest ad it holds (equal prices: the higher priority). A platform that fails is asked
 * again after the slot's request interval; a shown one is asked again when it closes. Bidders of
 * the slot bid alongside (DAUClusterBidController).
 * <p>
 * With oneAfterAnother the platforms are asked one after another in priority order until one
 * fills instead, and the slot goes round again (after the request interval) when all of them
 * failed, or when the shown ad closed.
 */
public class BaseController extends DAUClusterBidController {
    protected final Map<Integer, BaseAdapter> platAdapters = new HashMap<>();
    private volatile boolean isRequestAds = false;
    protected boolean oneAfterAnother = false;
    private int next = 0;

    public interface AdShowCallback {
        void onAdSuccessShow(double price);

        void onAdFailedToShow(String msg);
    }

    @Override
    public void init(Context context) {
        super.init(context);
    }

    @Override
    public void reSetConfig(AdzBaseConfig config) {
        super.reSetConfig(config);
        setAdapters();
        if (isRequestAds) {
            requestAdapters();
        }
    }

    public void load() {
        isRequestAds = true;
        setAdapters();
        requestAdapters();
    }

    @Override
    public boolean isRequestAds() {
        return isRequestAds;
    }

    /**
     * Makes an adapter for each platform of the config (waterfall and floor entries), keeps the
     * ones already made, and stops those the config no longer names.
     */
    protected void setAdapters() {
        List<AdPlatDistribConfig> configs = new ArrayList<>();
        if (config != null) {
            configs.addAll(config.adPlatDistribConfigs);
            configs.addAll(config.outAdPlatDistribConfigs);
        }
        List<Integer> keys = new ArrayList<>();
        for (AdPlatDistribConfig platConfig : configs) {
            int key = AdsUtil.getAdmobKVExecutionKey(platConfig);
            keys.add(key);
            BaseAdapter adapter = platAdapters.get(key);
            if (adapter != null) {
                adapter.reSetConfig(config, platConfig);
                continue;
            }
            Class<?> cls = getAdapterClass(platConfig.platId);
            adapter = cls == null ? null : newDAUAdsdapter(cls, platConfig);
            if (adapter != null) {
                adapter.setReqOutTime((int) (Math.max(config.reqOutTime, 1) * 1000));
                platAdapters.put(key, adapter);
            }
        }
        Iterator<Map.Entry<Integer, BaseAdapter>> iterator = platAdapters.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<Integer, BaseAdapter> entry = iterator.next();
            if (!keys.contains(entry.getKey())) {
                entry.getValue().stopLoad();
                cacheAdapters.remove(entry.getKey());
                iterator.remove();
            }
        }
        setBidConfig();
    }

    /**
     * Asks every idle platform (oneAfterAnother: the first in priority order), then the bidders.
     */
    protected void requestAdapters() {
        if (oneAfterAnother) {
            next = 0;
            requestNext();
        } else {
            for (BaseAdapter adapter : new ArrayList<>(platAdapters.values())) {
                requestAdapter(adapter);
            }
        }
        setRequestBid();
    }

    private List<BaseAdapter> inPriorityOrder() {
        List<BaseAdapter> list = new ArrayList<>(platAdapters.values());
        Collections.sort(list, new Comparator<BaseAdapter>() {
            @Override
            public int compare(BaseAdapter a, BaseAdapter b) {
                return Integer.compare(a.getAdPriority(), b.getAdPriority());
            }
        });
        return list;
    }

    private void requestNext() {
        List<BaseAdapter> list = inPriorityOrder();
        while (next < list.size()) {
            BaseAdapter adapter = list.get(next++);
            if (adapter.getStateSuccess() || adapter.getStateRequest()) {
                return;
            }
            if (requestAdapter(adapter)) {
                return;
            }
        }
        next = list.size() + 1;
    }

    protected boolean requestAdapter(BaseAdapter adapter) {
        if (adapter == null || adapter.getStateRequest() || adapter.getStateSuccess() || adapter == mShowAdapter
                || !canRequestApiAds(adapter.getAdPlatId(), adapter.getAdzConfig(), adapter)) {
            return false;
        }
        adapter.handle(0);
        return true;
    }

    public boolean isLoaded() {
        return selectShowAdapter(false) != null;
    }

    /**
     * The dearest loaded ad of the cache; ads that are no longer loaded leave the cache.
     */
    private BaseAdapter selectShowAdapter(boolean dropStale) {
        BaseAdapter best = null;
        Iterator<Map.Entry<Integer, BaseAdapter>> iterator = cacheAdapters.entrySet().iterator();
        while (iterator.hasNext()) {
            BaseAdapter adapter = iterator.next().getValue();
            if (adapter == null || !adapter.isLoaded()) {
                if (dropStale) {
                    iterator.remove();
                }
                continue;
            }
            if (best == null || adapter.getAdPrice() > best.getAdPrice()
                    || (adapter.getAdPrice().doubleValue() == best.getAdPrice().doubleValue() && adapter.getAdPriority() < best.getAdPriority())) {
                best = adapter;
            }
        }
        return best;
    }

    @Override
    public BaseAdapter selectAdapter() {
        return selectShowAdapter(false);
    }

    public void show(AdShowCallback callback) {
        BaseAdapter adapter = selectShowAdapter(true);
        if (adapter == null) {
            callback.onAdFailedToShow("no ad loaded");
            return;
        }
        mShowAdapter = adapter;
        cacheAdapters.remove(AdsUtil.getAdmobKVExecutionKey(adapter));
        if (cacheAdapters.isEmpty()) {
            setVideoStateCallBack();
        }
        callback.onAdSuccessShow(adapter.getAdPrice());
        adapter.addFullScreenView();
        checkApiParameter(adapter);
        adapter.startShowAd();
    }

    /**
     * The slot's cache ran empty: a video slot refreshes its button state.
     */
    protected void setVideoStateCallBack() {
    }

    public Double getBestCachePrice() {
        BaseAdapter adapter = selectShowAdapter(false);
        return adapter == null ? 0d : adapter.getAdPrice();
    }

    public void onAdLoaded(BaseAdapter adapter) {
        cacheAdapters.put(AdsUtil.getAdmobKVExecutionKey(adapter), adapter);
        if (adapter.getBiddingType() != AdsBidType.WTF) {
            notifyBidLoadComplete(adapter, true);
        }
    }

    /**
     * A waterfall platform that failed is asked again after the slot's request interval
     * (oneAfterAnother: the next one is asked, and after the last the round starts again).
     */
    public void onAdFailedToLoad(final BaseAdapter adapter) {
        if (adapter.getBiddingType() != AdsBidType.WTF) {
            notifyBidLoadComplete(adapter, false);
            return;
        }
        if (oneAfterAnother && next < platAdapters.size()) {
            requestNext();
            if (next <= platAdapters.size()) {
                return;
            }
        }
        long delay = (long) (Math.max(config == null ? 0 : config.reqInterTime, 1) * 1000);
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (oneAfterAnother) {
                    if (isRequestAds() && !isLoaded()) {
                        requestAdapters();
                    }
                } else if (isRequestAds && platAdapters.containsValue(adapter)) {
                    requestAdapter(adapter);
                }
            }
        }, delay);
    }

    public void onAdBidPrice(BaseAdapter adapter) {
        notifyBidSuccess(adapter);
    }

    public void onAdStarted(BaseAdapter adapter) {
    }

    public void onAdClosed(BaseAdapter adapter) {
        mShowAdapter = null;
        closeBid(adapter);
        if (oneAfterAnother) {
            if (isRequestAds() && !isLoaded()) {
                requestAdapters();
            }
        } else if (!adapter.isBidding() && isRequestAds) {
            requestAdapter(adapter);
        }
    }

    public void onBackPressed() {
    }

    @Override
    public int getRequestAdsCount() {
        int count = requestPlatIdAdapters.size();
        for (BaseAdapter adapter : new ArrayList<>(platAdapters.values())) {
            if (adapter.getStateRequest()) {
                count++;
            }
        }
        return count;
    }
}
