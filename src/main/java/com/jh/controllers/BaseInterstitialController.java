package com.jh.controllers;

import com.synovan.adapters.BaseAdapter;
import com.utils.AdsBidType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * A slot controller that asks its platforms one after another in priority order until one fills,
 * and goes round again (after the slot's request interval) when all of them failed, or when the
 * shown ad closed.
 */
public class BaseInterstitialController extends BaseController {
    private int next = 0;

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

    @Override
    protected void requestAdapters() {
        next = 0;
        requestNext();
        setRequestBid();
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
    }

    @Override
    public void onAdFailedToLoad(BaseAdapter adapter) {
        if (adapter.getBiddingType() != AdsBidType.WTF) {
            super.onAdFailedToLoad(adapter);
            return;
        }
        if (next < platAdapters.size()) {
            requestNext();
            return;
        }
        long delay = (long) (Math.max(config == null ? 0 : config.reqInterTime, 1) * 1000);
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (isRequestAds() && !isLoaded()) {
                    requestAdapters();
                }
            }
        }, delay);
    }

    @Override
    public void onAdClosed(BaseAdapter adapter) {
        mShowAdapter = null;
        closeBid(adapter);
        if (isRequestAds() && !isLoaded()) {
            requestAdapters();
        }
    }
}
